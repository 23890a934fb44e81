/*
 * Supplies the navigator's edit actions by wrapping a workbench EditActionGroup whose delete
 * action is replaced, by reflection, with one that also selects the diagram files of selected .map
 * and .proc files. init builds the group, and every other ActionGroup method forwards to it, so
 * init must run first. When openDeleteWizard returns true for the widened selection, open editors
 * on any of those files are then closed without saving; otherwise the superclass delete runs.
 */
package com.zenriza.ui.custom.out.navigator;

import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.custom.out.Messages;
import com.drarara.xdi.designer.core.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.internal.ide.actions.LTKLauncher;
import org.eclipse.ui.internal.navigator.resources.actions.EditActionGroup;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

public class EditActionProvider extends CommonActionProvider {

    /**
     * Created in init; dispose, fillActionBars, fillContextMenu, setContext and updateActionBars
     * all dereference it.
     */
    private EditActionGroup editGroup;
    private ICommonActionExtensionSite site;

    /**
     * Creates the edit action group, replacing its delete action with a
     * CustomDeleteResourceAction that also deletes the diagram files of the
     * selected resources.
     */
    public void init(ICommonActionExtensionSite anActionSite) {
        // Assigned before the group is built, because makeActions reads it through
        // EditActionProvider.this to get the shell.
        this.site = anActionSite;
        editGroup = new EditActionGroup(site.getViewSite().getShell()) {

            @Override
            protected void makeActions() {
                // The superclass builds its own actions first; the delete action made here then
                // overwrites the group's deleteAction field.
                super.makeActions();
                ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
                DeleteResourceAction deleteAction = new CustomDeleteResourceAction(EditActionProvider.this.site.getViewSite().getShell());
                deleteAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
                deleteAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
                // Binds the action to the workbench Edit Delete command, so key bindings for that
                // command reach it.
                deleteAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_DELETE);
                try {
                    // getDeclaredField throws rather than returning null when the field is absent;
                    // that exception is logged by the catch below and the group keeps its own
                    // delete action.
                    Field f = EditActionGroup.class.getDeclaredField("deleteAction"); //$NON-NLS-1$
                    if (f != null) {
                        // Accessibility is restored afterwards only when this code changed it.
                        boolean oldAccess = f.isAccessible();
                        if (!oldAccess) {
                            f.setAccessible(true);
                        }
                        f.set(this, deleteAction);
                        if (!oldAccess) {
                            f.setAccessible(oldAccess);
                        }
                    }
                } catch (Throwable t) {
                    // Any failure, security errors included, is logged to the plug-in log and not
                    // rethrown, so the view still gets the superclass actions.
                    Activator.getDefault().getLog().log(
                            new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", Messages.EditActionProvider_0 + t.getMessage(), t));
                }
            }

        };

    }

    /**
     * @see org.eclipse.ui.actions.ActionGroup#dispose()
     */
    public void dispose() {
        editGroup.dispose();

    }

    /**
     * @see org.eclipse.ui.actions.ActionGroup#fillActionBars(org.eclipse.ui.IActionBars)
     */
    public void fillActionBars(IActionBars actionBars) {
        editGroup.fillActionBars(actionBars);

    }

    /**
     * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
     */
    public void fillContextMenu(IMenuManager menu) {
        editGroup.fillContextMenu(menu);
    }

    /**
     * @see org.eclipse.ui.actions.ActionGroup#setContext(org.eclipse.ui.actions.ActionContext)
     */
    public void setContext(ActionContext context) {
        editGroup.setContext(context);
    }

    /**
     * @see org.eclipse.ui.actions.ActionGroup#updateActionBars()
     */
    public void updateActionBars() {
        editGroup.updateActionBars();
    }

    /**
     * Delete action that also deletes the diagram files of the selected
     * map and proc resources.
     */
    private class CustomDeleteResourceAction extends DeleteResourceAction {

        /**
         * Constructor for DeleteResourceAction.
         * 
         * @param provider
         *            the shell provider
         */
        public CustomDeleteResourceAction(IShellProvider provider) {
            super(provider);
        }

        /**
         * Constructor for DeleteResourceAction.
         * 
         * @param shell
         *            the shell for any dialogs
         */
        private CustomDeleteResourceAction(Shell shell) {
            super(shell);
        }

        /**
         * For each selected .proc or .map file, adds its diagram file when that file exists in the
         * workspace and is not already selected. Diagrams are gathered in a separate list and
         * appended after the loop, so the list being iterated is never changed during iteration.
         */
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected List getSelectedResources() {
            // Copied into a new list so appending diagrams leaves the list returned by the
            // superclass untouched.
            List l = new ArrayList(super.getSelectedResources());
            List diagramToAdd = new ArrayList();
            for (Object o : l) {
                if (o instanceof IFile) {
                    // get the file extension
                    boolean isProc = "proc".equals(((IFile) o).getFileExtension());
                    boolean isMap = "map".equals(((IFile) o).getFileExtension());

                    if (isProc || isMap) {
                        IPath diagramPath = getDiagramPath((IFile) o);
                        // Compares full paths against every selected file so a diagram the user
                        // already selected is not added a second time.
                        boolean diagramIncluded = false;
                        for (Object other : l) {
                            if (other instanceof IFile) {
                                IPath p = ((IFile) other).getFullPath();
                                if (p.equals(diagramPath)) {
                                    diagramIncluded = true;
                                    break;
                                }
                            }
                        }
                        if (!diagramIncluded) {
                            // findMember returns null when nothing exists at the path, so a source
                            // file without a diagram adds nothing.
                            IResource diagram = ResourcesPlugin.getWorkspace().getRoot().findMember(diagramPath);
                            if (diagram != null && diagram.exists()) {
                                diagramToAdd.add(diagram);
                            }
                        }
                    }
                }
            }
            l.addAll(diagramToAdd);
            return l;
        }

        @Override
        public void run() {
            // In testing mode the stock delete runs, with no diagram widening and no editor
            // closing.
            if (!fTestingMode) {
                // Computed once, so the wizard and the editor-closing pass below see the same
                // widened list, diagrams included.
                List selectedResource = getSelectedResources();
                if (LTKLauncher.openDeleteWizard(new StructuredSelection(selectedResource))) {
                    List<IEditorReference> toClose = new ArrayList<IEditorReference>();
                    // close editors that remains opened.
                    for (IEditorReference ref : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .getEditorReferences()) {
                        // Each editor reference is handled on its own: if reading its input
                        // throws, the error is logged and the loop moves on to the remaining
                        // editors.
                        try {
                            IEditorInput input = ref.getEditorInput();
                            if (input != null) {
                                // Only editors whose input adapts to a workspace file are matched,
                                // by full path, against each selected resource.
                                IResource r = input.getAdapter(IResource.class);
                                if (r instanceof IFile) {
                                    for (Object o : selectedResource) {
                                        if (o instanceof IResource) {
                                            if (r.getFullPath().equals(((IResource) o).getFullPath())) {
                                                toClose.add(ref);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Activator.getDefault().getLog().log(
                                    new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", Messages.EditActionProvider_2 + ex.getMessage(), ex));
                            continue;
                        }
                    }
                    // Closing with save set to false discards unsaved changes in editors of the
                    // deleted files instead of prompting.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .closeEditors(toClose.toArray(new IEditorReference[toClose.size()]), false);
                } else {
                    // When openDeleteWizard returns false, the standard delete of the superclass
                    // runs instead.
                    super.run();
                }
            } else
                super.run();
        }

        /**
         * Callers pass only .map or .proc files; the extension must be non-null, since equals is
         * called on it. The extension picks the per-type diagram subdirectory.
         */
        private IPath getDiagramPath(IFile o) {
            String extension = o.getFileExtension();
            String diagramDirectory = null;
            if (extension.equals("map")) {
                diagramDirectory = Constants.indyMapDiagramDirectory;
            } else if (extension.equals("proc")) {
                diagramDirectory = Constants.indyProcDiagramDirectory;
            }

            // Example: /proj/src/a.proc gives /proj/src/W/P/a.proc_diagram, where W is the work
            // diagram directory name and P the proc diagram directory; IPath.append treats the
            // embedded slashes as segment separators.
            return o.getFullPath().removeLastSegments(1)
                    .append("/" + Constants.indyWorkDiagramDirectoryName + "/" + diagramDirectory + "/")
                    .append(o.getName() + "_diagram");
        }

    }
}
