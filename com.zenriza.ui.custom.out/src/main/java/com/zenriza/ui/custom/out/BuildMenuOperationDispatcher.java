/*
 * Turns build-menu commands into build, run, publish and documentation requests for a set of model
 * URIs. A command string is mapped to an OperationKey, and performOperation handles each URI
 * according to that key. For most keys it asks the generation service to build and passes one of
 * the static callbacks below; each callback receives the build status and output path. The session
 * callbacks share the global EngineVariable session id: they reset it to "-1" and then store the
 * id the runtime returns. The deliveries folder is worked out once and cached in a static field.
 */
package com.zenriza.ui.custom.out;

import com.zenriza.osgihook.utils.JavaProps;
import com.zenriza.ui.custom.out.services.IConfigurationAuthenticator;
import com.zenriza.ui.custom.out.services.IEngineConnection;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.services.IRuntimeService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.URIUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.statushandlers.StatusManager;

public class BuildMenuOperationDispatcher  {
	
	/**
	 * Shared by all calls so the last chosen documentation folder is offered again the next time.
	 */
	private static final DocumentationHelper docHelper = new DocumentationHelper();
	/**
	 * Stays null until the first lookup, then keeps that result, so later changes to the property
	 * are not picked up.
	 */
	private static String deliveriesBuildFolder = null;

	/**
	 * Uses the environment property, or its default when the property is unset. A relative value
	 * is resolved against the Eclipse install folder; for example, "deliveries" with the install
	 * at /opt/app gives /opt/app/deliveries. If that resolution throws, the error is logged and
	 * the relative path is cached unchanged.
	 */
	private static String getDeliveriesBuildFolder() {
		if (deliveriesBuildFolder == null) {
			EnvironmentInfo environmentInfo = E4InjectorHelper.getService(EnvironmentInfo.class);
			String deliveryOutputFolder = environmentInfo.getProperty(JavaProps.BUILD_DELIVERY_FOLDER.label());
			if (deliveryOutputFolder == null) {
				deliveryOutputFolder = JavaProps.BUILD_DELIVERY_FOLDER.getDefault();
			}
			Path deliverOutputFolderPath = Path.of(deliveryOutputFolder);
			if (!deliverOutputFolderPath.isAbsolute()) {
				/* relative to eclipse install folder */
				Location installLocation = E4InjectorHelper.getService(Location.class, Location.ECLIPSE_HOME_FILTER);
				try {
					deliverOutputFolderPath = Path.of(URIUtil.toURI(installLocation.getURL())).resolve(deliverOutputFolderPath);
				} catch (Exception ex) {
					LogManager.getLogger(BuildMenuOperationDispatcher.class).error("Failed to resolve Path", ex);
				}
			}
			deliveriesBuildFolder = deliverOutputFolderPath.toString();
		}
		return deliveriesBuildFolder;
	}

	/*
	 * An identifier passed to the perform operation method to determine which type of operation 
	 * is expected; resolved from one of its keys.
	 */
	public enum OperationKey {
		PREPARE(new String[] {
			"OpenPrepareProc",
			"PrepareProc",
			"prepareProcess",
			"delivery.prepareProcess",
		}, true, true),
		DELIVERY(new String[] {
			"delivery.procToDeliv",
		}, false, false),
		RUN(new String [] {
			"ExecuteProc", 
			"OpenExecuteProc",
		}, true, true),
		OPEN(new String [] { 
			"OpenProc" }, true, false),
		REBUILD_REF(new String [] { 
			"RebuildRef" }, false, false),
		PACKAGE(new String [] { 
			"package.full.create"
		}, false, false),
		PACKAGE_WITH_DOC(new String [] { 
			"package.full.create.doc"
		}, false, false),
		DELIVERY_TO_TEXT(new String [] {
			"compare.delivery.to.text"
		}, false, false),
		PUBLISH(new String [] { 
			"publication.publishDelivery"
		}, false, true),
		PUBLISH_WS(new String [] { 
			"publication.publishAsAService"
		}, false, true),
		RUN_LAST(new String [] { 
			"delivery.executeD"
		}, true, true),
		PREPARE_LAST(new String [] { 
			"delivery.prepareD"
		}, true, true),
		DOCUMENTATION(new String [] { 
			"documentation.procToHtml"
		}, false, false);
		

	/**
	 * The exact, case-sensitive command ids that select this constant.
	 */
	String[] keys;
	/**
	 * Nothing in this class reads it; it is only exposed through applyOpenProcessPolicy().
	 */
	boolean applyOpenProcessPolicy;
	/**
	 * When true, performOperation checks the engine connection before handling any URI.
	 */
	boolean runtimeConnectionRequired;

	OperationKey(String[] keys, boolean applyOpenProcessPolicy, boolean runtimeConnectionRequired) {
		this.keys = keys;
		this.applyOpenProcessPolicy = applyOpenProcessPolicy;
		this.runtimeConnectionRequired = runtimeConnectionRequired;
	}
	
	public boolean runtimeConnectionRequired() {
		return runtimeConnectionRequired;
	}
	
	public boolean applyOpenProcessPolicy() {
		return applyOpenProcessPolicy;
	}
	
	/**
	 * Checks the constants in declaration order and returns the first whose keys contain an exact
	 * match. An unknown or null key yields null.
	 */
	public static OperationKey of(String key) {
		return Arrays.stream(values())
			.filter(op -> Arrays.stream(op.keys).anyMatch(k -> k.equals(key)))
			.findFirst()
			.orElse(null);
	}
	}

	/**
	 * Returns true if at least one URI led to a request. That reports only that a request was
	 * issued, not its outcome, because callback statuses never reach res. An empty collection,
	 * OPEN, a cancelled folder prompt and failed credential checks all leave it false.
	 */
	public static boolean performOperation(OperationKey operation, Collection<URI> modelURI) {
		
		// The lambda yields true only when no IEngineConnection service exists and the user
		// answers No, which aborts the whole call. A null result is treated as "go on".
		if (operation.runtimeConnectionRequired()){
			/* verify connectivity */
			if (Boolean.TRUE.equals(
				E4InjectorHelper.consumeServiceWithResult(IEngineConnection.class,
					e-> e==null && !
					MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
					Messages.BuildMenuOperationDispatcher_notConnectedToRuntimePopupTitle,
					Messages.BuildMenuOperationDispatcher_notConnectedToRuntimePopupQuestion))))
						return false;
		}
		
		// An AtomicReference lets the dialog lambda hand the folder back. syncExec blocks until
		// the dialog closes, so the value is set before the loop reads it.
		AtomicReference<String> dir = new AtomicReference<>();
		if (operation == OperationKey.DOCUMENTATION) {
		    Display.getDefault().syncExec(()->docHelper.promptForDocumentationLocation(dir));
		}
		boolean res = false;

	    // Each URI is handled on its own. For RUN and RUN_LAST the credential check is repeated
	    // for every URI.
	    for (URI processURI : modelURI) {
			switch (operation) {
				// The delivery is built first; prepareSession then receives the build status and
				// the path of the new delivery.
				case PREPARE: {
					E4InjectorHelper.getService(IGenerationService.class).
						buildDelivery(processURI, BuildMenuOperationDispatcher::prepareSession);
					res = true;
				}
					break;
				case DELIVERY: {
					// A null callback means the delivery is only built and nothing runs
					// afterwards.
					E4InjectorHelper.getService(IGenerationService.class).
						buildDelivery(processURI, null);
					res = true;
				}
				break;
				case RUN: {
					// If validation fails, this URI is skipped without setting res.
					if (E4InjectorHelper.getService(IConfigurationAuthenticator.class).
						validateCurrentConfigurationCredentials(IConfigurationAuthenticator.Mode.GENERATION)) {
						
						E4InjectorHelper.getService(IGenerationService.class).
							buildDelivery(processURI, BuildMenuOperationDispatcher::runSession);					
						res = true;
					}
				}
				break;
				case OPEN: {
					// not handled here
				}
				break;
				case PACKAGE: {
					// false builds the package without documentation; PACKAGE_WITH_DOC passes
					// true.
					E4InjectorHelper.getService(IGenerationService.class)
							.buildPackage(processURI,false);
					res = true;
					// generate package
				}
				break;
				case PACKAGE_WITH_DOC: {
					E4InjectorHelper.getService(IGenerationService.class)
							.buildPackage(processURI,true);
					res = true;
				}
				break;
				case DELIVERY_TO_TEXT: {
					E4InjectorHelper.getService(IGenerationService.class)
							.convertDeliveryToText(processURI);
					res = true;
				}
				break;
				// The same build-then-callback flow as PREPARE; the flag picks a plain publish or
				// a publish as a web service.
				case PUBLISH: {
					E4InjectorHelper.getService(IGenerationService.class).
						buildDelivery(processURI, (s,p)->publishDelivery(s, p, false));
					res = true;
				}
				break;
				case PUBLISH_WS: {
					E4InjectorHelper.getService(IGenerationService.class).
					buildDelivery(processURI, (s,p)->publishDelivery(s, p, true));
					res = true;
				}
				break;
				// Nothing is rebuilt; the .deliv already in the deliveries folder is run.
				case RUN_LAST: {
					if (E4InjectorHelper.getService(IConfigurationAuthenticator.class).
							validateCurrentConfigurationCredentials(IConfigurationAuthenticator.Mode.GENERATION)) {
							runLastSession(processURI);
							res = true;
						}

				}
				break;
				
				// Unlike RUN_LAST, no credential check is made before preparing.
				case PREPARE_LAST: {
					prepareLastSession(processURI);
					res = true;
				}
			    break;

				case DOCUMENTATION: {
					// The value is null when the folder dialog was cancelled, and then every URI
					// is skipped.
					if (dir.get() != null) {
						// For example, /proj/models/Order.proc becomes "/proj/models/Order", and
						// the supplier keeps only "Order", which names the target subfolder.
						String modelName = processURI.trimFileExtension().toPlatformString(true);
						E4InjectorHelper.getService(IGenerationService.class).
							buildDocumentation(processURI, (s,path)-> 
								handleDocumentationGeneration(s, ()->modelName.substring(modelName.lastIndexOf("/") +1), path, dir.get()));
						res = true;
					}
				}
				break;
				default: {
					// do not handle operation
				}
			}
		}

		return res;
	}
	
	/**
	 * Does nothing if the build failed. A runtime failure is logged and shown in a blocking
	 * dialog, with the exception's cause attached.
	 */
	private static void publishDelivery(IStatus s, String deliveryPath, boolean asWebService) {
		if (!s.isOK()) return;
		try {
			E4InjectorHelper.getService(IRuntimeService.class).publish(Paths.get(deliveryPath).toUri(), asWebService);
		} catch (IRuntimeService.RuntimeServiceException ex) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, BuildMenuOperationDispatcher.class, "Failed to publish delivery", ex.getCause()), StatusManager.LOG|StatusManager.BLOCK);
		}
	}
	
	private static void prepareLastSession(URI processURI) {
		// Resetting first means a failed call leaves "-1" rather than a stale id from an earlier
		// session.
		EngineVariable.INSTANCE.setSessionId("-1"); //$NON-NLS-1$	

		try {
			String sessionId = E4InjectorHelper.getService(IRuntimeService.class)
				.prepareSession(Paths.get(getDeliveriesBuildFolder(), URIUtils.toPath(processURI.trimFileExtension()).lastSegment() + ".deliv").toUri());
			EngineVariable.INSTANCE.setSessionId(sessionId);
		} catch (IRuntimeService.RuntimeServiceException ex) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, BuildMenuOperationDispatcher.class, "Failed to prepare last session", ex.getCause()), StatusManager.LOG|StatusManager.BLOCK);
		}
	}
	
	/**
	 * Same steps as prepareLastSession, but it asks the runtime to run the delivery.
	 */
	private static void runLastSession(URI processURI) {
		EngineVariable.INSTANCE.setSessionId("-1"); //$NON-NLS-1$	

		try {
			String sessionId = E4InjectorHelper.getService(IRuntimeService.class)
				.runSession(Paths.get(getDeliveriesBuildFolder(), URIUtils.toPath(processURI.trimFileExtension()).lastSegment() + ".deliv").toUri());
			EngineVariable.INSTANCE.setSessionId(sessionId);
		} catch (IRuntimeService.RuntimeServiceException ex) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, BuildMenuOperationDispatcher.class, "Failed to run last session", ex.getCause()), StatusManager.LOG|StatusManager.BLOCK);
		}
	}

	/**
	 * Callback for buildDelivery. It works on the path the build reported, not on the cached
	 * deliveries folder.
	 */
	private static void prepareSession(IStatus s, String deliveryPath) {
		if (!s.isOK()) return;
		EngineVariable.INSTANCE.setSessionId("-1"); //$NON-NLS-1$	

		try {
			String sessionId = E4InjectorHelper.getService(IRuntimeService.class).prepareSession(Paths.get(deliveryPath).toUri());
			EngineVariable.INSTANCE.setSessionId(sessionId);
		} catch (IRuntimeService.RuntimeServiceException ex) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, BuildMenuOperationDispatcher.class, "Failed to prepare session", ex.getCause()), StatusManager.LOG|StatusManager.BLOCK);
		}
	}
	
	/**
	 * Callback for buildDelivery that runs the freshly built delivery, with the same session-id
	 * reset as prepareSession.
	 */
	private static void runSession(IStatus s, String deliveryPath) {
		if (!s.isOK()) return;
		EngineVariable.INSTANCE.setSessionId("-1"); //$NON-NLS-1$	

		try {
			String sessionId = E4InjectorHelper.getService(IRuntimeService.class).runSession(Paths.get(deliveryPath).toUri());
			EngineVariable.INSTANCE.setSessionId(sessionId);
		} catch (IRuntimeService.RuntimeServiceException ex) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, BuildMenuOperationDispatcher.class, "Failed to prepare session", ex.getCause()), StatusManager.LOG|StatusManager.BLOCK);
		}
	}
	
	/**
	 * A failed status is logged and shown. Otherwise the target subfolder's contents are replaced
	 * with the generated files and its index.html is opened.
	 */
	private static void handleDocumentationGeneration(IStatus s, Supplier<String> processName, String generatedDocLocation, String targetDocLocationFolder) {
			
		if (!s.isOK()) {
			StatusManager.getManager().handle(s, StatusManager.LOG|StatusManager.SHOW);
			return;
		}
		
		// Backslashes are turned into forward slashes before the path is parsed.
		Path src = Paths.get(generatedDocLocation.replace("\\", "/"));
		Path dest = Paths.get(targetDocLocationFolder, processName.get());
		
		// delete the previous documentation, deepest entries first
		try (Stream<File> walk = Files.walk(dest).sorted(Comparator.reverseOrder()).map(Path::toFile)){
			walk.forEach(File::delete);
		} catch (IOException ex) {
			Activator.getDefault().getLog().error("Failed to delete folder " + dest, ex); //$NON-NLS-1$
		}
		
		// Only regular files are copied, and each one creates its own parent folders. A failed
		// copy is logged and the other files are still copied.
		try (Stream<Path> walk = Files.walk(src).filter(Files::isRegularFile)){
			walk.forEach(source -> {
				Path srcRelative= src.relativize(source);
				Path trg = dest.resolve(srcRelative);
				try {
					Files.createDirectories(trg.getParent());
					Files.copy(source, trg, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException ex) {
					Activator.getDefault().getLog().error("Failed to copy documentation file", ex); //$NON-NLS-1$
				}
			});
		} catch (IOException ex) {
			Activator.getDefault().getLog().error("Failed to generate documentation", ex); //$NON-NLS-1$
		}
		
		URL url;
		try {
			// Built and opened even when copying failed.
			url = Paths.get(dest.toString(), "index.html").toUri().toURL();  //$NON-NLS-1$
			// The browser is opened on the UI thread without waiting for it.
			Display.getDefault().asyncExec(()->docHelper.openWebBrowser(url));
		} catch (MalformedURLException ex) {
			Activator.getDefault().getLog().error("Failed to generate documentation", ex); //$NON-NLS-1$
		}

	 }
	
	private static class DocumentationHelper {
		/* not thread safe - use on SWT thread only */
		String lastDocumentainPath;
		/**
		 * Returns the chosen folder, or null on cancel. Only a non-null choice replaces the
		 * remembered path, so cancelling keeps the earlier default.
		 */
		String promptForDocumentationLocation(AtomicReference<String> dirRef) {
			DirectoryDialog dd = new DirectoryDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		    if (lastDocumentainPath != null) {
		    	dd.setFilterPath(lastDocumentainPath);
		    } 
		    dirRef.set(dd.open());
		    if (dirRef.get() != null) {
		    	lastDocumentainPath = dirRef.get();
		    }
			return dirRef.get();
		}
		
		/**
		 * Errors opening the browser are logged, not shown to the user.
		 */
		void openWebBrowser(URL url) {
				try {
					IWebBrowser wb = PlatformUI.getWorkbench().getBrowserSupport()
							.createBrowser(6, null, null, null);
					wb.openURL(url);
				} catch (PartInitException ex) {
					Activator.getDefault().getLog().error("Failed to open documentation", ex); //$NON-NLS-1$
				}
		}
	}
}
