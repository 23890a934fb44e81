/*
 * OSGi component that offers to upgrade outdated .map and .md models in the workspace. It acts
 * once the workbench lifecycle activate event has arrived and the model cache has been indexed.
 * handleEvent either asks at once or registers as a cache listener so handleCacheInitialized asks
 * later. askForUpgrade unregisters and disables the component before anything else, so the prompt
 * is offered at most once per activation. On consent, both upgraders run in a workspace operation
 * under a progress dialog, writing to the "Upgrade Models" console and collecting one status per
 * model kind.
 */
package com.zenriza.ui.custom.out;

import com.zenriza.osgihook.utils.TorrimexEnvironmentPropertyReader;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IModelUpgrader;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.console.MessageConsole;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

@Component(service = EventHandler.class, property = { "event.topics=org/eclipse/e4/ui/LifeCycle/activate" })
public class AutoUpgradeHandler implements ICacheService.ICacheServiceListener, EventHandler {
    
    // Property that controls whether the startup prompt may appear; see askForUpgrade.
    private static final String PROP = "xdi.designer.models.upgrade.startup.dialog";
    
    @Reference(service = EnvironmentInfo.class)
    EnvironmentInfo info;
    
    @Reference
    ICacheService cacheService;
    
    // Outdated workspace URIs split by kind; the components take metadata URIs first and mapping
    // URIs second, and isEmpty is true only when both lists are empty.
    record OperationDetails(List<URI> mdModelsURI, List<URI>mappingModelsURI) {
        boolean isEmpty() {
            if (mdModelsURI().isEmpty() && mappingModelsURI().isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
    }

    Logger logger = LogManager.getLogger(AutoUpgradeHandler.class);
    
    
    // Written by the cache callback and read in handleEvent; volatile makes that write visible
    // across threads.
    volatile boolean indexationDone = false;

    // Saved in activate and used by askForUpgrade to disable this component.
    ComponentContext context;
    
    @Activate
    public void activate(ComponentContext ctx) {
        this.context = ctx;
    }


    @Override
    public void handleCacheInitialized() {
        indexationDone = true;
        askForUpgrade();
    }

    @Override
    public void handleCacheInitializing() {
    
    }

    private OperationDetails getModelsToUpgrade() {
        List<URI> mappingToupgrade = new ArrayList<>();
        List<URI> mdToupgrade = new ArrayList<>();
        
        // Only platform-resource URIs ending in map or md are kept, e.g.
        // platform:/resource/p/a.map goes to the mapping list, while a file: URI or a .proc file
        // is dropped.
        cacheService.getCacheState().getOutdatedResources()
                .forEach(
                        uri -> {
                            if (
                                    "map".equals(uri.fileExtension()) && uri.isPlatformResource()) {
                                mappingToupgrade.add(uri);
                            } else if ("md".equals(uri.fileExtension()) && uri.isPlatformResource()) {
                                mdToupgrade.add(uri);
                            }
                        });
        return new OperationDetails(mdToupgrade, mappingToupgrade);
    }

    private WorkspaceModifyOperation createOperation(OperationDetails details) {
        IModelUpgrader mapUpgrader = E4InjectorHelper
                .getService(IModelUpgrader.class, "(type=map)");
        IModelUpgrader mdUpgrader = E4InjectorHelper
                .getService(IModelUpgrader.class, "(type=md)");
        // The console is found and cleared when the operation is built, before the progress dialog
        // starts it.
        MessageConsole console = Util.findConsole("Upgrade Models");
        console.clearConsole();
        MultiStatus ms = new MultiStatus(AutoUpgradeHandler.class, 0, "Model upgraded");
        return new WorkspaceModifyOperation() {
            
            @Override
            protected void execute(IProgressMonitor monitor)
                    throws CoreException, InvocationTargetException, InterruptedException {
                // Two work units, one for each upgrader.
                monitor.beginTask("Upgrading models", 2);
                try (PrintWriter writer = new PrintWriter(console.newMessageStream())) {
                    monitor.setTaskName("Upgrade mappings");
                    // Each upgrader has its own try, so a mapping failure is recorded as an ERROR
                    // status and the metadata upgrade still runs.
                    try {
                        mapUpgrader.upgradeModels(details.mappingModelsURI(), new HashMap<>(), writer,
                                true);
                        ms.add(new Status(IStatus.OK, AutoUpgradeHandler.class, "Upgraded Mappings"));
                    } catch (Exception ex) {
                        ms.add(new Status(IStatus.ERROR, AutoUpgradeHandler.class, "Failed to upgrade Mappings", ex));
                    }
                    monitor.worked(1);
                    monitor.setTaskName("Upgrade Metadata");
                    try {
                        mdUpgrader.upgradeModels(details.mdModelsURI(), new HashMap<>(), writer, true);
                        ms.add(new Status(IStatus.OK, AutoUpgradeHandler.class, "Upgraded Metadata"));
                    } catch (Exception ex) {
                        ms.add(new Status(IStatus.ERROR, AutoUpgradeHandler.class, "Failed to upgrade Metadata", ex));
                    }
                    monitor.worked(1);
                }
                // Any ERROR child fails the whole run; WorkspaceModifyOperation wraps this
                // CoreException in the InvocationTargetException caught in askForUpgrade.
                if (ms.matches(IStatus.ERROR)) {
                    throw new CoreException(ms);
                }
            }
        };
    }
    
    private void askForUpgrade() {
        // Unregistering and disabling come first, so declining, returning early or failing below
        // still leaves the prompt offered only once.
        cacheService.removeCacheServiceListener(this);
        context.disableComponent(AutoUpgradeHandler.class.getName());
      
        // Boolean.valueOf is true only for "true" in any letter case, so the method goes on for
        // "TRUE" but returns for "yes" or null.
        if (Boolean.FALSE.equals(Boolean.valueOf(TorrimexEnvironmentPropertyReader.readProperty(PROP,info))) ) {
        	return;
        }
        OperationDetails details = getModelsToUpgrade();
        if (details.isEmpty()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Models Upgrade", null, "This workspace contains outdated Metadata, Mappings, or Processes files. Do you want the Designer to upgrade them?", MessageDialog.QUESTION, 0, new String[] { "Upgrade Models", "Remind me later"});
        // Index 0 is "Upgrade Models"; "Remind me later" or closing the dialog does nothing more.
        if (dialog.open() == 0) {
            try {
                // Runs the operation in a forked thread with no cancel button.
                new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run(true, false, createOperation(details));
            } catch (InvocationTargetException | InterruptedException e) {
                // Restores the thread's interrupt flag before the failure is logged and shown.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                
                logger.error("Error during model upgrade", e);
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Models Upgrade", "Model upgrade failed. See the log for details.");
            }
        }
    }
    
    @Override
    public void handleEvent(Event event) {
        // While indexing is still running, wait for handleCacheInitialized; otherwise the cache is
        // ready and the prompt is offered now.
        if (!indexationDone && !cacheService.isInit()) {
            cacheService.addCacheServiceListener(this);
        } else {
            askForUpgrade();
        }
    }
}
