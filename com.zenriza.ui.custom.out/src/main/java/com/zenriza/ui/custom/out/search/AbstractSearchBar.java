/*
 * Builds a search panel with a magnifier icon and a text field above a navigator tree viewer, and
 * a row of mode controls from the subclass between them. Typing is debounced. Each edit cancels
 * the pending task on one shared timer thread and schedules a new one that, 300 ms later, posts a
 * viewer refresh to the UI thread, where the single filter from createViewerFilter is applied.
 * createControl must run before init, clear, refreshViewer or customizeViewer, since they use the
 * viewer it creates. dispose deactivates the viewer's navigator extensions and drops the viewer,
 * so queued refreshes do nothing.
 */
package com.zenriza.ui.custom.out.search;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.navigator.CommonViewer;

public abstract class AbstractSearchBar {

    public static Image IMG_SEARCH = null;
    public static ImageDescriptor DESC_SEARCH = null;

    private Text text;

    private CommonViewer viewer;
    
    static {
    	// Loaded once per class. If the URL or image creation throws, the trace is printed and
    	// IMG_SEARCH and DESC_SEARCH stay null, leaving the label and the outline's search action
    	// without an icon.
    	try {
    		DESC_SEARCH = ImageDescriptor.createFromURL(new URL("platform:plugin/com.zenriza.gmf.map.edit/icons/full/obj16x16/magnifier.png")); //$NON-NLS-1$
	    	IMG_SEARCH = DESC_SEARCH.createImage();
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }


    private URIEditorInput editorInput;

    private String navigatorViewerId;

    private String[] extensionIds;

    /**
     * One static timer, and so one background thread, serves every search bar instance. Its tasks
     * run off the UI thread, which is why the scheduled task hands the refresh to
     * Display.asyncExec.
     */
    private static final Timer timer = new Timer("SearchBar Timer"); //$NON-NLS-1$

    private ModifyListener textListener = new ModifyListener() {

        // Gives the first modifyText call a task to cancel; this one is never scheduled.
        volatile TimerTask task = new TimerTask() {
            @Override
            public void run() {
                viewer.refresh();
            }
        };

        @Override
        public void modifyText(ModifyEvent e) {
            // Cancelling the previous task means a burst of keystrokes yields one refresh. Typing
            // "abc" with 100 ms gaps schedules three tasks, and only the last runs, 300 ms after
            // "c".
            task.cancel();
            task = new TimerTask() {
                @Override
                public void run() {
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            // Reads the field when the runnable runs, so a refresh queued before
                            // dispose nulls the viewer is skipped.
                            CommonViewer current = viewer;
                            if(current != null) {
                                current.refresh();
                            }
                        }
                    });
                }
            };

            timer.schedule(task, 300);
        }
    };


    public AbstractSearchBar(URIEditorInput editorInput, String navigatorViewerId, String[] extensionIds) {
        this.editorInput = editorInput;
        this.navigatorViewerId = navigatorViewerId;
        this.extensionIds = extensionIds;
    }

    protected abstract ViewerFilter createViewerFilter();

    public Control createControl(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        main.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).equalWidth(false).create());

        CLabel l = new CLabel(main, SWT.NONE);
        l.setImage(IMG_SEARCH);
        l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

        text = new Text(main, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
        // Escape empties the field and restores the default text colour. The key arrives while the
        // field has focus, so the modify listener is attached and the empty text triggers the
        // debounced refresh.
        text.addListener(SWT.KeyDown, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if(event.keyCode == SWT.ESC) {
                    text.setText(""); //$NON-NLS-1$
                    text.setForeground(null); //reinitialize the forground color to the normal one 
                    text.selectAll();
                }
            }
        });

        // The modify listener is attached only while the field has focus, so text set
        // programmatically while unfocused schedules no refresh.
        text.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                text.removeModifyListener(textListener);
            }

            @Override
            public void focusGained(FocusEvent e) {
                text.addModifyListener(textListener);
            }
        });

        // Row spanning both grid columns, with four columns of its own, filled by
        // createSearchModeComposite.
        Composite modeComposite = new Composite(main, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(modeComposite);
        GridDataFactory.swtDefaults().align(SWT.FILL, GridData.CENTER).grab(true, false).span(2, 1).applyTo(modeComposite);

        createSearchModeComposite(modeComposite);

        // Created after the mode row so it sits below it, spans both columns and takes the
        // remaining vertical space.
        viewer = new CommonViewer(navigatorViewerId, main, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);

        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // The given navigator extensions are activated for this viewer; dispose deactivates the
        // same ids.
        viewer.getNavigatorContentService().getActivationService().activateExtensions(extensionIds, true);
        customizeViewer();
        return main;
    }

    protected abstract void createSearchModeComposite(Composite composite);

    protected abstract void handleSelectionChanged(SelectionChangedEvent event);

    /**
     * Routes selection changes to the subclass, sorts by label text and installs exactly one
     * filter, replacing any set earlier.
     */
    protected void customizeViewer() {
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event);
            }
        });

        viewer.setSorter(new ViewerSorter() {

            public int compare(Viewer viewer, Object e1, Object e2) {
                String sa = ((ILabelProvider) ((CommonViewer) viewer).getLabelProvider()).getText(e1);
                String sb = ((ILabelProvider) ((CommonViewer) viewer).getLabelProvider()).getText(e2);
                // Plain String.compareTo, so ordering is case-sensitive: "Zeta" sorts before
                // "alpha".
                return sa.compareTo(sb);
            }
        });

        viewer.setFilters(new ViewerFilter[] { createViewerFilter() });
    }

    protected CommonViewer getViewer() {
        return viewer;
    }

    /**
     * The argument is ignored; the input is always the editor input's URI. setInput is skipped
     * when that URI is already the input, so the tree is not rebuilt needlessly.
     */
    public void init(Object input) {
        URI processURI = editorInput.getURI();
        if(viewer.getInput() == null || !processURI.equals(viewer.getInput())) {
            viewer.setInput(processURI);
        }
    }

    public void dispose() {
        if(viewer != null) {
            try {
                // Exceptions here are printed, not rethrown, so the viewer reference is still
                // cleared.
                viewer.getNavigatorContentService().getActivationService().deactivateExtensions(extensionIds, false);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            viewer = null;
        }
    }

    /**
     * Returns an empty string before createControl or after the field is disposed.
     */
    protected String getFilterText() {
        if(text != null && !text.isDisposed()) {
            return text.getText();
        }
        return ""; //$NON-NLS-1$
    }

    protected void refreshViewer() {
        viewer.refresh();
    }

    public void setFocus() {
        if(text != null && !text.isDisposed()) {
            text.setFocus();
        }
    }

    /**
     * A null input also makes the next init call set the URI again, because init treats a null
     * input as changed.
     */
    public void clear() {
        viewer.setInput(null);
    }
}
