/*
 * Builds a checkbox tree for picking .proc process files from the workspace, with a debounced
 * search box and a toggle that shows only checked files. createControl must run first, since
 * getViewer returns null until then. createControl fills processResources from the cache service
 * and then sets the workspace root as input. The content provider lists .proc files flat when
 * listLayout is set, or walks containers otherwise. One ViewerFilter decides visibility from
 * processResources, check state, onlyShowSelected and search, and the text box updates search
 * through a shared Timer and the UI thread.
 */
package com.zenriza.ui.build.launchers.ui.tabs;

import com.zenriza.ui.build.launchers.Messages;
import com.zenriza.ui.custom.out.Util;
import com.drarara.xdi.designer.core.services.ICacheService;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class LaunchViewer {
	/**
	 * Placeholder for the empty search box. The gray frColor foreground, not this text, marks the
	 * box as showing the placeholder.
	 */
	private final static String SEARCH_TEXT = "type filter text";
	
	public static Image treeImage;
	public static Image listImage;

	public static Image projectImage;
	public static Image folderImage;
	public static Image procImage;

	private final static Color bgColor = new Color(null, 255, 255, 255);
	/**
	 * Placeholder color, also used as a marker: focusGained and needRefresh treat a gray
	 * foreground as meaning no search has been entered.
	 */
	private final static Color frColor = new Color(null, 128, 128, 128);

	/**
	 * Workspace files of non-template processes, filled by createControl before the input is set.
	 * The filter hides any file that is not in this set.
	 */
	public Set<IResource> processResources = new HashSet<>();
	static {
		// Each icon loads in its own try block, so one missing plugin leaves only that image null
		// while the others still load.
		try {
			treeImage = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.environment/icons/full/menu16x16/tree.gif")).createImage(); //$NON-NLS-1$
			listImage = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.environment/icons/full/menu16x16/list.gif")).createImage(); //$NON-NLS-1$
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			projectImage = ImageDescriptor.createFromURL(new URL("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/prj_obj.png")).createImage(); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			folderImage = ImageDescriptor.createFromURL(new URL("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/folder.png")).createImage(); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			procImage = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.process.editor/icons/full/obj16/ProcModelFile.png")).createImage(); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Collects every .proc file under the visited resource. It does not descend into closed
	 * projects or into folders named indy.build or indy.diagram.
	 */
	private static class Visitor implements IResourceVisitor {
		public List<IResource> launcheable = new ArrayList<>();
		@Override
		public boolean visit(IResource resource) throws CoreException {
			if (resource.getType() == IResource.PROJECT && !((IProject) resource).isOpen()) {
				return false;
			}
			if (resource.getType() == IResource.FOLDER && ("indy.build".equals(resource.getName()) || "indy.diagram".equals(resource.getName()))) { //$NON-NLS-1$
				return false;
			}
			if(resource.getType() == IResource.FILE) {
				if("proc".equals(resource.getFileExtension())) { //$NON-NLS-1$
					launcheable.add(resource);
				}
			}
			return true;
		}
	}
	
	/**
	 * Feeds the viewer either a flat list of all .proc files under the input (listLayout) or the
	 * direct members of each container.
	 */
	private class ResourceContentProvider implements ITreeContentProvider {
		Visitor visitor = null;
		@Override
		public void dispose() {
		}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		@Override
		public Object[] getElements(Object inputElement) {
			if(LaunchViewer.this.listLayout) {
				// The visitor walk runs once per provider, and its result is reused on each later
				// refresh.
				if(visitor == null) {
					visitor = new Visitor();
					try {
						((IResource)inputElement).accept(visitor);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
				return visitor.launcheable.toArray(new Object[visitor.launcheable.size()]);
			} else {
				try {
					return ((IContainer)inputElement).members();
				} catch (CoreException e) {
					e.printStackTrace();
					return new Object[0];
				}
			}
		}
		@Override
		public Object[] getChildren(Object parentElement) {
			try {
				return ((IContainer)parentElement).members();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public Object getParent(Object element) {
			return ((IResource)element).getParent();
		}
		@Override
		public boolean hasChildren(Object element) {
			if(element instanceof IContainer) {
				try {
					// A container with any members counts as expandable, even if the filter later
					// hides all of them.
					if(((IContainer)element).members().length > 0)
						return true;
					else
						return false;
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	private boolean listLayout = true;
	private boolean updatingItemState = false;
	/**
	 * The current search string. Null means the placeholder is shown, and only needRefresh assigns
	 * it.
	 */
	private String search = null;
	private CheckboxTreeViewer viewer;

	private boolean onlyShowSelected = true;
	/**
	 * While this is true, the filter accepts every element.
	 */
	private boolean initializingContent = false;

	public Control createControl(final Composite parent) {
		final Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(2, false));

		Composite filterComposite = new Composite(main, SWT.NONE);
		filterComposite.setLayout(new GridLayout(2, false));
		filterComposite.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false, 2, 1));
		
		((GridLayout)filterComposite.getLayout()).marginLeft = 0;
		((GridLayout)filterComposite.getLayout()).marginRight = 0;


		final Text textFilter = new Text(main, SWT.BORDER);
		textFilter.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));
		textFilter.setText(SEARCH_TEXT);
		textFilter.setForeground(frColor);

		textFilter.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				Text text = (Text) e.widget;
				if(text.getText().trim().isEmpty()) {
					text.setForeground(frColor);
					text.setText(SEARCH_TEXT);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				Text text = (Text) e.widget;

				// Only placeholder text, recognized by its gray color, is cleared on focus. Text
				// the user typed, even if it equals SEARCH_TEXT, stays and still filters.
				if(frColor.equals(text.getForeground())) {
					text.setForeground(null);
					text.setText(""); //$NON-NLS-1$
				}
			}});

		textFilter.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Text text = (Text) e.widget;
				text.selectAll();
			}
		});

		textFilter.addModifyListener(new ModifyListener() {
			// This initial task exists only so the first cancel() has a target. It is replaced
			// before it is ever scheduled.
			volatile TimerTask task = new TimerTask() {
				@Override
				public void run() {
					viewer.refresh();
				}
			};
			@Override
			public void modifyText(ModifyEvent e) {
				// Cancelling before replacing keeps at most one pending refresh task per text box.
				task.cancel();
				task = new TimerTask() {
					@Override
					public void run() {
						// The timer thread must not touch widgets, so the task only posts work to
						// the display thread. Disposal is checked again there because the dialog
						// may close during the delay.
						if(e.display.isDisposed())
							return;
						e.display.asyncExec(new Runnable() {
							@Override
							public void run() {
								if(e.widget.isDisposed() || viewer.getControl().isDisposed())
									return;
								if(needRefresh(e)) {
									viewer.refresh();
								}
							}
						});
					}
				};
				timer.schedule(task, 300);// delay so that fast typing triggers a single refresh
			}

			// Reads the box into search and reports whether the filter changed. Example: focusing
			// sets the text to empty, so search goes from null to the empty string and returns
			// false. Typing ab differs and returns true, and deleting it back to empty returns
			// true. Losing focus then restores the gray placeholder, sets search to null and
			// returns false, because the old value was blank.
			boolean needRefresh(ModifyEvent e) {
				String oldSearch = search;
				if(frColor.equals(((Text) e.widget).getForeground())) {
					search = null;
					if(oldSearch==null || oldSearch.trim().isEmpty())
						return false;
				} else {
					search = ((Text) e.widget).getText();
					if(oldSearch!=null) {
						if(!search.equals(oldSearch))
							return true;
						else
							return false;
					} else {
						if(search.trim().isEmpty())
							return false;
					}
				}
				return true;
			}
		});
		
		viewer = new CheckboxTreeViewer(main, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		viewer.setContentProvider(new ResourceContentProvider());
		viewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				// The list layout shows full paths, so files with the same name in different
				// folders stay distinguishable.
				if(listLayout)
					return ((org.eclipse.core.resources.IResource)element).getFullPath().toString();
				else
					return ((org.eclipse.core.resources.IResource)element).getName();
			}

			@Override
			public Image getImage(Object element) {
				// Any element that is neither a project nor a folder is drawn as a process file.
				if(element instanceof IProject) {
					return projectImage;
				} else if(element instanceof IFolder) {
					return folderImage;
				} else {
					return procImage;
				}
			}
			
		});

		ShowSelected = new Button(main, SWT.CHECK);
		ShowSelected.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false, 2, 1));
		ShowSelected.setText(Messages.LaunchViewer_11);
		ShowSelected.setSelection(onlyShowSelected);
		ShowSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refreshes so the filter is evaluated again with the new flag.
				onlyShowSelected = ((Button) e.widget).getSelection();
				viewer.refresh();
			}
		});
		
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if(initializingContent) return true;
				// A file is shown only if it is in processResources, is checked whenever
				// onlyShowSelected is set, has the proc extension and matches the search.
				if(element instanceof IFile) {
					if(!processResources.contains(element))
						return false;
					
					if(onlyShowSelected && !LaunchViewer.this.viewer.getChecked(element))
						return false;
					
					if(!"proc".equals(((IFile) element).getFileExtension())) //$NON-NLS-1$
						return false;
					if(search!=null && !search.isEmpty()) {
						org.eclipse.core.runtime.IPath val = (null == element) ? null : ((IResource) element).getFullPath();
						// Pattern.quote wraps the lowered search in \Q...\E, and each * becomes
						// \E.*\Q, which ends the literal run, inserts a wildcard and reopens the
						// run. For a*b the regex is .*\Qa\E.*\Qb\E.*, which matches any
						// lower-cased path that contains a and later b.
						String s = val.toString();
						// '*' is a wildcard, everything else is matched literally
						if(s.toLowerCase().matches(".*"+Pattern.quote(search.toLowerCase()).replace("*", "\\E.*\\Q")+".*")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							return true;
						else
							return false;
					} else {
						return true;
					}
				} else if(element instanceof IProject && !((IProject) element).isOpen()) {
					return false;
				} else if(element instanceof IContainer) {
					// In the tree layout, a container appears only when containsProc finds a .proc
					// file below it.
					if(containsProc((IContainer) element))
						return true;
					else
						return false;
				}
				return true;
			}

			// Walks members depth first. A subfolder that yields true ends the walk. When a search
			// is set, the first direct .proc file reached also ends it, by matching the
			// container's own path, not the file's. Neither processResources nor check state is
			// consulted, and read errors give false.
			private boolean containsProc(IResource element) {
				if(element.getType() == IResource.FOLDER && (element.getName().equals("indy.build") || element.getName().equals("indy.diagram"))) { //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
				try {
					for(IResource r : ((IContainer)element).members()) {
						if(r.getType() == IResource.FILE) {
							if("proc".equals(r.getFileExtension())) {//$NON-NLS-1$
								if(search != null && !search.isEmpty()) {
									org.eclipse.core.runtime.IPath val = (null == element) ? null : element.getFullPath();
									String s = val.toString();
									if(s.toLowerCase().matches(".*"+Pattern.quote(search.toLowerCase()).replace("*", "\\E.*\\Q")+".*")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										return true;
									} else {
										return false;
									}
								} else {
									return true;
								}
							}
						} else {
							if(containsProc((IContainer)r))
								return true;
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});

		// Filled before setInput so the first filter pass already sees the known process files.
		ICacheService cacheService = PlatformUI.getWorkbench().getService(ICacheService.class);
		for (URI uri : cacheService.listNonTemplatesProcesses()) {
			// Handle only platform resources, i.e. workspace ones.
			if (uri.isPlatformResource()) {
				processResources.add(Util.convertEMFURIToFile(uri));
			}
		}
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		return main;
	}

	public CheckboxTreeViewer getViewer() {
		return viewer;
	}

	private Button ShowSelected;
	/**
	 * One timer thread, shared by all instances, runs every debounce task.
	 */
	private static final Timer timer = new Timer("SearchBar Timer"); //$NON-NLS-1$

	/**
	 * Before createControl runs, only the flag is stored, and createControl later copies it into
	 * the checkbox. After that, the checkbox and the view change only when the value actually
	 * differs.
	 */
	public void setSelectedOnly(final boolean selectedOnly) {
		initializingContent = true;
		initializingContent = false;
		onlyShowSelected = selectedOnly;
		if (ShowSelected!=null && ShowSelected.getSelection() != onlyShowSelected) {
			ShowSelected.setSelection(selectedOnly);
			viewer.refresh();
		}
	}

	public boolean isSelectedOnly() {
		return onlyShowSelected;
	}
}
