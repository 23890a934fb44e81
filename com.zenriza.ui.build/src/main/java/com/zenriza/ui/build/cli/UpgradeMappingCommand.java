package com.zenriza.ui.build.cli;

import com.zenriza.shell.parser.CommandAnalyzer;
import com.zenriza.shell.parser.ShellCommand;
import com.zenriza.shell.parser.ShellCommandParameter;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IModelUpgrader;
import com.drarara.xdi.designer.core.utils.URIUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import org.apache.felix.shell.Command;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * a felix shell command to force the rewriter of mapping files in order to
 * update schema to latest version. Hints can be added to improve the indexing
 * of instructions.
 */
@ShellCommand
@Component(service = Command.class, property = { "osgi.command.scope=stb",
		"osgi.command.function=upgradeMapping" })
public class UpgradeMappingCommand implements Command {

	private final Logger logger = LogManager.getLogger(getClass());

	/**
	 * a commutator to trace all the step in the console (really verbose!)
	 */
	@ShellCommandParameter(commutator = "trace")
	private boolean trace;

	// Set by bind and cleared by unbind; null while no upgrader matching (type=map) is bound.
	IModelUpgrader mapUpgrader;

	@Reference
	private IWorkspace wksp;

	// Dynamic reference: the upgrader can be replaced at runtime without restarting this command.
	@Reference(policy = ReferencePolicy.DYNAMIC, target = "(type=map)")
	public void bind(IModelUpgrader mapUpgrader) {
		this.mapUpgrader = mapUpgrader;
	}

	public void unbind(IModelUpgrader mapUpgrader) {
		// Clears only when the departing service is the one held, so an unbind that arrives after
		// a rebind keeps the new upgrader.
		if (this.mapUpgrader == mapUpgrader) {
			this.mapUpgrader = null;
		}
	}

	private void parseLine(String line) throws Exception {

		/* Parse line into the parameters of this command */
		CommandAnalyzer helper = new CommandAnalyzer();
		// Fills the annotated fields, such as trace, from the parameter text.
		helper.prepare(this, line);
	}

	/**
	 * Upgrades all mapping files of the workspace, with autobuild disabled
	 * during the upgrade
	 * 
	 * @param line
	 */
	public void execute(String line, PrintStream out, PrintStream err) {

		// Autoflush is on, so lines written from the job thread reach the console at once.
		PrintWriter writer = new PrintWriter(out, true);
		// parse line
		try {
			// Drops the command name so only parameters are parsed, e.g. "upgradeMapping -trace"
			// leaves " -trace"; the line must start with getName().
			parseLine(line.trim().substring(getName().length()));
		} catch (Exception ex) {
			ex.printStackTrace(err);

			writer.println("ERROR - Command Parsing - " + ex.getMessage());
			return;
		}

		/**
		 * disable autobuild
		 */

		boolean autobuildEnabled = wksp.getDescription().isAutoBuilding();

		// Autobuild is switched back on later only if it was on here, which keeps the user's
		// setting.
		if (autobuildEnabled) {
			IWorkspaceDescription description = wksp.getDescription();
			description.setAutoBuilding(false);
			try {
				wksp.setDescription(description);
			} catch (Exception ex) {

				ex.printStackTrace(err);

				writer.println("ERROR - Failed to disable autoBuild - " + ex.getMessage());
				// Nothing was changed yet, so returning leaves the workspace as it was.
				return;
			}

		}

		// scan the workspace for mapping files and upgrade them in a job
		// holding the workspace root rule
		Job job = new WorkspaceJob("Updating Mappings") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					UpgradeMappingCommand.Visitor v = new UpgradeMappingCommand.Visitor();
					wksp.getRoot().accept(v);
					// The writer is shared with the shell thread; trace makes the upgrader
					// verbose.
					mapUpgrader.upgradeModels(v.mappingFiles, null, writer, trace);
				} catch (Exception ex) {
					return new Status(IStatus.ERROR, "com.zenriza.gmf.map", "Failed ", ex);
				}
				return Status.OK_STATUS;
			}
		};
		// The workspace root rule keeps other resource-modifying jobs out while the files are
		// rewritten.
		job.setRule(wksp.getRoot());
		job.schedule();
		// wait for the end of the upgrade
		try {
			// Blocks the shell thread until the job ends; the result is only read after that.
			job.join();
			IStatus s = job.getResult();
			if (!s.isOK()) {
				if (s.getException() != null) {
					s.getException().printStackTrace(err);
				}

				writer.println("ERROR - Failed to upgrade mappings - "
						+ (s.getException() != null ? s.getException().getMessage() : s.getMessage()));
			} else {

				writer.println("SUCCESS - Mapping prepared for indexations");

			}
		} catch (InterruptedException ex) {
			// On interrupt no result is reported, but autobuild is still restored below.
			logger.debug("interrupted", ex);
			Thread.currentThread().interrupt();
		}

		// Re-enabling autobuild lets the rewritten files be built.
		if (autobuildEnabled) {
			IWorkspaceDescription description = wksp.getDescription();
			description.setAutoBuilding(true);
			try {
				wksp.setDescription(description);
			} catch (Exception ex) {

				ex.printStackTrace(err);

				writer.println("ERROR - Failed to enable autoBuild - " + ex.getMessage());
				return;
			}

		}

		/**
		 * wait the end of autobuild, mapping build and cache jobs
		 */
		try {
			// Families are joined one after another, so a job of an earlier family scheduled after
			// its join returned is not awaited.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, new NullProgressMonitor());
			Job.getJobManager().join("MAPPING_BUILD_JOB_FAMILY", new NullProgressMonitor());
			Job.getJobManager().join(ICacheService.class, new NullProgressMonitor());
		} catch (OperationCanceledException e) {
			logger.warn("Canceled", e);
		} catch (InterruptedException e) {
			logger.debug("Interrupted", e);
			Thread.currentThread().interrupt();
		}

	}

	@Override
	public String getName() {
		return "upgradeMapping";
	}

	@Override
	public String getShortDescription() {
		return "force save Mapping [usefull to update a Mapping from older versions to add hints for mapping coming from migration tools to improve indexation]";
	}

	/**
	 * generate usage for all parameters
	 */
	@Override
	public String getUsage() {
		// Lists only the command name; the parameters are not described.
		StringBuilder b = new StringBuilder();
		b.append(getName());
		return b.toString();
	}

	/**
	 * 
	 * @param params    the parameters
	 */
	public void upgradeMapping(String... params) {

		// Rebuilds a command line so execute and the shell parser can read the arguments.
		StringBuilder b = new StringBuilder();
		b.append(getName() + " ");

		// force enclosing all element except commutators
		for (String s : params) {

			// Commutators pass as-is and the rest is quoted so spaces survive, e.g. ("-trace", "my
			// hint") gives upgradeMapping -trace "my hint".
			if (s.startsWith("-")) {
				b.append(s + " ");
			} else {

				b.append("\"" + s + "\" ");

			}
		}

		execute(b.toString(), System.out, System.err);

	}

	// Collects the URIs of every .map file reachable through open projects.
	private class Visitor implements IResourceVisitor {

		/**
		 * A set, so each mapping file is upgraded once.
		 */
		Set<org.eclipse.emf.common.util.URI> mappingFiles = new HashSet<org.eclipse.emf.common.util.URI>();

		@Override
		public boolean visit(IResource resource) throws CoreException {

			if (resource.getType() == IResource.PROJECT) {
				// check if project exists and is open, otherwise don't search
				// inside any child !
				if (!resource.getProject().exists() || !resource.getProject().isOpen()) {
					// Returning false skips all children of a missing or closed project.
					return false;
				}

			} else if (resource.getType() == IResource.FOLDER) {

				// These folders are skipped together with all their content.
				if (resource.getName().equals("indy.build") || resource.getName().equals("indy.diagram")) {
					// avoid inspecting those folder
					return false;
				}
			} else if (resource.getType() == IResource.FILE) {

				if ("map".equals(resource.getFileExtension())) {

					// collect the mapping file for a later upgrade
					try {
						mappingFiles.add(URIUtils.convertIPathToEMFURI2(resource.getFullPath()));
					} catch (Exception ex) {
						// Any conversion failure aborts the whole visit; the job then reports an
						// error status.
						throw new CoreException(new Status(IStatus.ERROR, "com.zenriza.gmf.map",
								"Failed to save resource " + resource.getFullPath(), ex));
					}

				}

			}

			return true;
		}

	}

}
