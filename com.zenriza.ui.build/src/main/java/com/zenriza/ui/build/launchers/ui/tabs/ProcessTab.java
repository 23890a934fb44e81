/*
 * Keeps a set of workspace .map and .proc files and a free-text description for a launch
 * configuration. The add button walks the workspace with a Visitor the first time it is pressed
 * and keeps the collected files for later presses. It then opens a ResourceSelectionDialog that
 * lists those files, filtered by text and by file type, and adds the checked ones to the set.
 * initializeFrom rebuilds the set from stored source ids, or from a legacy path list when no id is
 * found, and performApply writes it back as ids. isValid rejects a set in which two files share a
 * base name.
 */
package com.zenriza.ui.build.launchers.ui.tabs;

import com.zenriza.ui.build.Activator;
import com.zenriza.ui.build.launchers.Messages;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.custom.out.common.properties.AbstractUnboundedControl;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

@SuppressWarnings("restriction")
public class ProcessTab extends AbstractLaunchConfigurationTab {
	/**
	 * Keys into the dialog's instance-scope preference node; createToolbar reads the two show
	 * flags by literal strings, so renaming a key means changing both places.
	 */
	private static final String PREF_SHOW_MAP = "processTab.showMap";
	private static final String PREF_SHOW_PROC = "processTab.showProc";
	private static final String PREF_WIDTH = "processTab.width";
	private static final String PREF_HEIGHT = "processTab.height";
	 
	/**
	 * Shared icons, created once when the class loads; an icon stays null if its URL is malformed.
	 */
	static Image checkAll ;
	static Image uncheckAll ;
	static Image mapping ;
	static Image process ;
	
	static{
		try {
			checkAll = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.map.diagram/icons/obj16/checkAll.png")).createImage();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			uncheckAll = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.map.diagram/icons/obj16/uncheckall.png")).createImage();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			mapping = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.map.diagram/icons/obj16/map.png")).createImage();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			process = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.process.diagram.non_rcp/icons/obj16/ProcDiagramFile.png")).createImage();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Table of the chosen files; its input is the checkedProcesses set itself, so a refresh shows
	 * any change to that set.
	 */
	private TableViewer viewer;

	@Override
	public Image getImage() {
		return LaunchViewer.procImage;
	}

	@Override
	public void createControl(Composite parent) {
		// Lays out, top to bottom, the add/remove toolbar, the table of chosen files, and the
		// description text.
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		comp.setLayout(new GridLayout());
		ToolBar tb = new ToolBar(comp , SWT.NONE);
		tb.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		ToolItem add = new ToolItem(tb , SWT.PUSH);
		add.setImage(AbstractUnboundedControl.addIcon);
		add.setToolTipText(Messages.ProcessTab_8);
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ResourceSelectionDialog des = new ResourceSelectionDialog(viewer.getControl().getShell());
				// The workspace is walked only on the first add; later clicks reuse the visitor's
				// collected set, so files created after that walk do not appear.
				if(visitor == null){
					visitor = new Visitor();
					try {
						// fork=true runs the walk off the UI thread, and cancelable=false means
						// the modal progress dialog offers no cancel button; any failure of the
						// run is swallowed.
						new ProgressMonitorDialog(viewer.getControl().getShell()).run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									ResourcesPlugin.getWorkspace().getRoot().accept(visitor);
								} catch (CoreException e) {
									e.printStackTrace();
								}				
							}
						});
					} catch (Exception ex) {
					}
				} 	
					// The dialog sets selected only on OK; adding to the HashSet ignores files
					// that are already chosen.
					if(des.open() == ResourceSelectionDialog.OK){
					checkedProcesses.addAll(des.selected);
					viewer.refresh();
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		ToolItem del = new ToolItem(tb , SWT.PUSH);
		del.setImage(AbstractUnboundedControl.delIcon);
		del.setToolTipText(Messages.ProcessTab_9);
		del.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// removeAll returns true only when at least one selected row was in the set, so
				// the table is refreshed and marked dirty only then.
				if(checkedProcesses.removeAll(((IStructuredSelection)viewer.getSelection()).toList())){
					viewer.refresh();
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		viewer = new TableViewer(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL );
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new ArrayContentProvider());
		// Rows show the full workspace path instead of the plain name.
		viewer.setLabelProvider(new WorkbenchLabelProvider(){
			protected String decorateText(String input, Object element) {
				return super.decorateText(((IResource)element).getFullPath().toString(), element);
			}
			protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
				// A chosen file that no longer exists gets the platform delete icon, which makes
				// stale entries visible.
				if(!((IFile)element).exists()){
					return Activator.imageDescriptorFromPlugin("org.eclipse.ui", "/icons/full/obj16/delete_obj.png");
				} 
				return super.decorateImage(input, element);
			}
		});
		// Both this table and the dialog sort case-insensitively by full path.
		viewer.setSorter(new ResourceSorter());
		
		((GridData)viewer.getControl().getLayoutData()).minimumHeight = 150;
		
		Label l = new Label(comp, SWT.NONE);
		l.setLayoutData(new GridData());
		l.setText(Messages.ProcessTab_10);
		
		// Any edit marks the tab dirty, including the setText that initializeFrom performs, which
		// is why initializeFrom resets the dirty flag afterwards.
		description = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
		description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		description.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		});
		((GridData)description.getLayoutData()).minimumHeight = 150;
		
	}


	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clears earlier messages so a fixed error does not linger.
		setErrorMessage(null);
		setMessage(null);
		List<String> fileNames = new ArrayList<String>();
		boolean multipleFilesWithSameName = false;
		// Compares base names without extension, so /a/x.proc and /b/x.map both give "x" and fail;
		// once a duplicate is found, the remaining files are skipped.
		for (Object o : checkedProcesses) {
			if(!(o instanceof IFile)){
				continue;
			} else if(multipleFilesWithSameName){
				continue;
			}
			if(fileNames.contains(((IFile)o).getFullPath().removeFileExtension().lastSegment())){
				multipleFilesWithSameName = true;
			} else {
				fileNames.add(((IFile)o).getFullPath().removeFileExtension().lastSegment());
			}
		}
		if(multipleFilesWithSameName){
			setErrorMessage(Messages.ProcessTab_11);
			return false;
		}
		return true;
	}
	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Defaults: selectedOnly is off and hasDocumentation is on.
		configuration.setAttribute("com.zenriza.launchers.attributes.selectedOnly", false);
		configuration.setAttribute("com.zenriza.launchers.attributes.hasDocumentation", true);
		
		// If Project Explorer is open in the active page, its current selection seeds the new
		// configuration.
		IViewPart p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer");
		if(p != null){
			List<String> l = new ArrayList<String>();
			IStructuredSelection ss = (IStructuredSelection)p.getViewSite().getSelectionProvider().getSelection();
			for (Object o : ss.toList()) {
				// Only .proc files count; the first one found names the configuration after its
				// base name, and each one adds its cache source id.
				if(o instanceof IFile && "proc".equals(((IFile)o).getFileExtension())){
					if(l.isEmpty()){
						configuration.rename(((IFile)o).getProjectRelativePath().removeFileExtension().lastSegment());
					}
					l.add(E4InjectorHelper.getService(ICacheService.class).getSourceId(Util.convertIFileToEMFURI((IFile)o)));
				}
			}
			// The id list is written only when at least one .proc file was selected.
			if(!l.isEmpty()){
				configuration.setAttribute("com.zenriza.launchers.attributes.processListId", l);
			}
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Clears the set first so it reflects only this configuration.
		checkedProcesses.clear();
		try {
			boolean foundListId = false;
			for (String s : (List<String>) (List) configuration.getAttribute("com.zenriza.launchers.attributes.processListId", Collections.EMPTY_LIST)) {
				foundListId = true;
				// Strips the "-proc" marker that performApply appends to the ids of .map files, so
				// the cache lookup gets the plain source id.
				if(s.endsWith("-proc")){
					s = s.replace("-proc", "");
				}
				URI uri = E4InjectorHelper.getService(ICacheService.class).findResourceURIByFileId(s);
				// Ids that the cache cannot resolve, or files that no longer exist, are dropped
				// without notice.
				if(uri != null){
					IFile file = Util.convertEMFURIToFile(uri);
					if(file != null && file.exists()){
						checkedProcesses.add(file);
					}
				}
			}
			// foundListId is set only inside the loop, so an empty stored id list also falls back
			// to the path list.
			if ( ! foundListId){// fall back to the legacy path list
				for (String s : (List<String>) (List) configuration.getAttribute("com.zenriza.launchers.attributes.processList", Collections.EMPTY_LIST)) {
					// paths inside indy.build are mapped back to the source .map file
					IPath p = new Path(s);
					// Example: /proj/indy.build/sub/x.ext keeps every segment except index 1 and
					// the last, giving proj/sub, then appends x.map, giving proj/sub/x.map.
					if("indy.build".equals(p.segment(1))){
						IPath srcPath = new Path("");
						for (int i = 0; i < p.segmentCount() -1; i++) {
							if(i != 1){
								srcPath = srcPath.append(p.segment(i));
							}
						}
						srcPath = srcPath.append(p.removeFileExtension().lastSegment() + ".map");
						p = srcPath;
					}
					// Each segment is URL-decoded as UTF-8, so an encoded space such as %20
					// becomes a real space before the workspace lookup.
					IPath resourcePath = new Path("");
					for (int i = 0; i < p.segmentCount() ; i++) {
						try {
							resourcePath = resourcePath.append(URLDecoder.decode(p.segment(i), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Unlike the id branch, this branch does not check whether the file exists, so
					// a missing file stays in the list and is shown with the delete icon.
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(resourcePath);
					if(file != null){
						checkedProcesses.add(file);
					}
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		try {
			this.description.setText(configuration.getAttribute("com.zenriza.launchers.attributes.description", ""));
		} catch (Exception ex){
			ex.printStackTrace();
		}
		// The set itself becomes the input, so later add and remove calls only need a refresh.
		viewer.setInput(checkedProcesses);
		// Must come after setText, whose modify listener has already set the dirty flag.
		setDirty(false);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Skips writing when neither the working copy nor this tab has changes.
		if( ! configuration.isDirty() && ! isDirty()){
			return;
		}
		configuration.setAttribute("com.zenriza.launchers.attributes.description", description.getText());
		List<String> l = new ArrayList<String>();
		for (IFile f : checkedProcesses) {
			// A file whose source id is null is left out of the id list but still mapped as a
			// resource below.
			String modelid = E4InjectorHelper.getService(ICacheService.class).getSourceId(Util.convertIFileToEMFURI(f));
			if(modelid != null){
				// A .map file's id gets a "-proc" suffix, for example "abc" becomes "abc-proc";
				// initializeFrom strips it again.
				if("map".equals(f.getFileExtension())){
					modelid = modelid + "-proc";
				}
				l.add(modelid);
			}
		}
		configuration.setMappedResources(checkedProcesses.toArray(new IResource[checkedProcesses.size()]));
		configuration.setAttribute("com.zenriza.launchers.attributes.processListId", l);
		// Removes the legacy path list so the next initializeFrom reads the id list instead.
		configuration.setAttribute("com.zenriza.launchers.attributes.processList", (List) null);// clear the legacy path list
	}

	@Override
	public String getName() {
		return Messages.ProcessTab_22;
	}
	
	/**
	 * Shared by the main table, the add and remove handlers, and the dialog filter, which hides
	 * files already in it.
	 */
	private Set<IFile> checkedProcesses = new HashSet<IFile>();
	private Text description;
	
	/**
	 * Orders by full path in lower case, so "/A/b" and "/a/B" compare equal; it assumes every
	 * element is an IFile.
	 */
	private class ResourceSorter extends ViewerSorter{
		public int compare(Viewer viewer, Object e1, Object e2) {
			IPath p1 = ((IFile)e1).getFullPath();
			IPath p2 = ((IFile)e2).getFullPath();
			return p1.toString().toLowerCase().compareTo(p2.toString().toLowerCase());
		}
	}
	
	/**
	 * Collects .map and .proc files, skipping closed projects and the contents of any folder named
	 * indy.build or indy.diagram.
	 */
	private class Visitor implements IResourceVisitor{
		Set<IFile> resources = new HashSet<IFile>();
		public boolean visit(IResource resource) throws CoreException {
			if(resource.getType() == IResource.PROJECT){
				if( ! resource.getProject().isOpen()){
					return false;
				}
			} else if(resource.getType() == IResource.FOLDER){
				if(resource.getName().equals("indy.build") || resource.getName().equals("indy.diagram")){ //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			} else if(resource.getType() == IResource.FILE){
				String ext = resource.getFileExtension();
				if("map".equals(ext) || "proc".equals(ext)){ //$NON-NLS-1$ //$NON-NLS-2$
					resources.add((IFile)resource);
					return true;
				}
				return false;
			}
			return true;
		}
	}
	/**
	 * Stays null until the first add click; the dialog reads its resources set when it opens.
	 */
	private Visitor visitor = null;
	
	/**
	 * Modal, resizable dialog that offers the collected files not yet chosen and returns the
	 * checked ones through selected.
	 */
	private class ResourceSelectionDialog extends Dialog{
		
		/**
		 * Holds the text filter and the two type toggles; the toggles are saved to preferences
		 * each time they change.
		 */
		private class Filter{
			private String filter = null;
			private boolean showMap;
			private boolean showProc;
			
			private Filter() {
				// Without saved preferences, .map files are hidden and .proc files are shown.
				showMap = preferences.getBoolean(PREF_SHOW_MAP, false);
				showProc = preferences.getBoolean(PREF_SHOW_PROC, true);
			}

			void setFilter(String f){
				// Blank text clears the filter, and a refresh happens only when a filter was
				// actually active.
				if(f.trim().isEmpty()){
					if(filter != null){
						filter = null;
						refreshContent();
					}
				} else if( ! f.equalsIgnoreCase(filter)){
					filter = f.toLowerCase();
					refreshContent();
				}
			}
			
			void showOrHideMap(){
				showMap = ! showMap;
				preferences.putBoolean(PREF_SHOW_MAP, showMap);
				refreshContent();
			}
			
			void showOrHideProc(){
				showProc = ! showProc;
				preferences.putBoolean(PREF_SHOW_PROC, showProc);
				refreshContent();
			}

			/**
			 * Debounces refreshes: each change cancels the pending job and reschedules it 200 ms
			 * later, so fast typing refreshes once after a pause.
			 */
			private void refreshContent() {
				refreshJob.cancel();
				refreshJob.schedule(200);
			}
			
			/**
			 * A plain substring test; a null or empty filter lets everything through.
			 */
			public boolean match(String s) {
				if(filter == null || filter.isEmpty()){
					return true;
				}
				return s.contains(filter);
			}
		}
		
		/**
		 * Preference node holding the toggles and the dialog size; close flushes it.
		 */
		Preferences preferences = InstanceScope.INSTANCE.getNode("com.zenriza.ui.build");
		Filter filter = null;
		private Job refreshJob;
		CheckboxTableViewer resourceViewer;
		
		protected ResourceSelectionDialog(Shell parentShell) {
			super(parentShell);
			filter = new Filter();
			setShellStyle(getShellStyle() | SWT.RESIZE);
			// Refreshes on the display thread as a system job, so it does not show in the progress
			// view.
			refreshJob = new UIJob(parentShell.getDisplay(), Messages.ProcessTab_6) {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					resourceViewer.refresh();
					return Status.OK_STATUS;
				}
			};
			refreshJob.setSystem(true);
		}
		
		@Override
		protected void configureShell(Shell newShell) {
			newShell.setText(Messages.ProcessTab_0);
			super.configureShell(newShell);
			// Restores the last size, 500 by 400 by default, and opens one pixel below and to the
			// right of the cursor.
			newShell.setSize(preferences.getInt(PREF_WIDTH, 500), preferences.getInt(PREF_HEIGHT, 400));
			Point p = newShell.getDisplay().getCursorLocation();
			newShell.setLocation(p.x + 1, p.y + 1);
		}
		
		/**
		 * Checked elements captured on OK; stays null on cancel, and the add handler reads it only
		 * after OK.
		 */
		List selected = null;
		
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// OK starts disabled and follows the number of checked rows from then on.
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
		
		@Override
		public boolean close() {
			// Saves the current size before the shell is disposed by super.close.
			preferences.putInt(PREF_WIDTH, getShell().getSize().x);
			preferences.putInt(PREF_HEIGHT, getShell().getSize().y);
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
			return super.close();
		}
	
		protected Control createDialogArea(Composite parent) {
			createToolbar(parent).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			resourceViewer = CheckboxTableViewer.newCheckList(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL  );
			resourceViewer.setContentProvider(new ArrayContentProvider());
			resourceViewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()){
				// Caches each resource's full path, since the filter asks for the label of every
				// element on each refresh.
				Map<IResource, String> labels = new HashMap<IResource, String>(); 
				public String getText(Object element) {
					String s = labels.get(element);
					if(s == null){
						labels.put((IResource)element, s = ((IResource)element).getFullPath().toString());
					}
					return s;
				}
			});
			resourceViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
			resourceViewer.addCheckStateListener(new ICheckStateListener() {
				
				@Override
				public void checkStateChanged(CheckStateChangedEvent event) {
					getButton(IDialogConstants.OK_ID).setEnabled(resourceViewer.getCheckedElements().length > 0);
				}
			});
			resourceViewer.getTable().addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Selecting several rows checks all of them; a single click outside the
					// checkbox toggles that row, while a click on the box (detail CHECK) is left
					// to the viewer.
					if( resourceViewer.getTable().getSelection().length > 1){
						for (TableItem item : resourceViewer.getTable().getSelection()) {
							item.setChecked(true);
						}
						getButton(IDialogConstants.OK_ID).setEnabled(resourceViewer.getCheckedElements().length > 0);
					}else if(e.detail != SWT.CHECK){
						Object element = ((TableItem)e.item).getData();
						boolean currentState = resourceViewer.getChecked(element);
						resourceViewer.setChecked(element, ! currentState);
						getButton(IDialogConstants.OK_ID).setEnabled(resourceViewer.getCheckedElements().length > 0);
					} 
				}
			});
			resourceViewer.setSorter(new ResourceSorter());
			resourceViewer.addFilter(new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					// Already chosen files are always hidden; the rest pass the type toggles, then
					// a substring match on the lower-cased full path.
					if(! checkedProcesses.contains(element)){
						if( ! filter.showMap && "map".equals(((IResource)element).getFileExtension())){
							return false;
						} else if( ! filter.showProc &&  "proc".equals(((IResource)element).getFileExtension())){
							return false;
						} else if(filter == null){
							return true;
						} else{
							String s = ((ILabelProvider)resourceViewer.getLabelProvider()).getText(element);
							return filter.match(s.toLowerCase());
						}
					}
					return false;
				}
			});
			return resourceViewer.getControl();
		}
		
		private Composite createToolbar(Composite parent) {
			Composite main = new Composite(parent, SWT.NONE);
			main.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			GridLayout gl = null;
			// Two columns: the filter text takes the spare width and the toolbar sits at the
			// right.
			main.setLayout(gl = new GridLayout(2, false));
			gl.horizontalSpacing = 0;
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			
			Text t = new Text(main, SWT.BORDER);
			t.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			t.setToolTipText(Messages.ProcessTab_3);
			t.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					filter.setFilter(((Text)e.widget).getText());
				}
			});
			ToolBar tb = new ToolBar(main , SWT.HORIZONTAL | SWT.FLAT);
			tb.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			tb.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
			ToolItem it = new ToolItem(tb, SWT.CHECK);
			it.setToolTipText(Messages.ProcessTab_13);
			it.setImage(process);
			it.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					filter.showOrHideProc();
				}
			});
			// Toggle states are read from the same preference keys that the Filter constructor
			// uses, so the buttons match the filter.
			it.setSelection(preferences.getBoolean("processTab.showProc", true));
			it = new ToolItem(tb, SWT.CHECK);
			it.setToolTipText(Messages.ProcessTab_14);
			it.setImage(mapping);
			it.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					filter.showOrHideMap();
				}
			});
			it.setSelection(preferences.getBoolean("processTab.showMap", false));
			new ToolItem(tb, SWT.SEPARATOR);
			it = new ToolItem(tb, SWT.PUSH);
			it.setImage(checkAll);
			it.setToolTipText(Messages.ProcessTab_15);
			it.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					resourceViewer.setAllChecked(true);
					getButton(IDialogConstants.OK_ID).setEnabled(resourceViewer.getCheckedElements().length > 0);
				}
			});
			it = new ToolItem(tb, SWT.PUSH);
			it.setImage(uncheckAll);
			it.setToolTipText(Messages.ProcessTab_16);
			it.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					resourceViewer.setAllChecked(false);
					getButton(IDialogConstants.OK_ID).setEnabled(resourceViewer.getCheckedElements().length > 0);
				}
			});
			return main;
		}
		
		@Override
		protected void initializeBounds() {
			super.initializeBounds();
			// The input is set when the bounds are initialized, after the viewer exists; it needs
			// the visitor that the add handler creates before it opens the dialog.
			resourceViewer.setInput(visitor.resources);
		}
		
		@Override
		protected void okPressed() {
			// Captures the checked elements before super.okPressed closes the dialog and disposes
			// the viewer.
			selected = Arrays.asList(resourceViewer.getCheckedElements());
			super.okPressed();
		}
	}
}
