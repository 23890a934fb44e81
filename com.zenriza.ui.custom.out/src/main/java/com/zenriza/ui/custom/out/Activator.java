/*
 * Plugin activator that keeps a shared instance, caches SWT colors by RGB and reads and writes
 * runtime environment properties. It also unloads navigator content when Project Explorer nodes
 * collapse. Once handleWorkbenchStarted registers the window listener, each newly opened window
 * gets the part listener, which attaches the tree listener when Project Explorer is activated and
 * detaches it on deactivation. Collapsing a .proc, .map or .md file, or a node above such expanded
 * files, lets Unloadable content providers unload the file's children, which are then removed from
 * the viewer on the UI thread.
 */
package com.zenriza.ui.custom.out;

import com.zenriza.osgihook.utils.JavaProps;
import com.zenriza.osgihook.utils.TorrimexEnvironmentPropertyReader;
import com.zenriza.ui.custom.out.common.Unloadable;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.extensions.NavigatorContentExtension;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	
	/**
	 * Shared by all instances and created lazily by the first getColor call with
	 * Display.getCurrent(), so it is bound to the display of the thread making that first call.
	 */
	private static ColorRegistry colorRegistry;
	
	public Color getColor(RGB rgb) {
		return getColor(rgb.red, rgb.green, rgb.blue);
	}
	
	public Color getColor(int red, int green, int blue) {
		if (colorRegistry == null) {
			colorRegistry = new ColorRegistry(Display.getCurrent(), true);
		}
		
		// The key joins the three components with '#', e.g. (255, 128, 0) becomes "255#128#0"; on
		// a miss the RGB is stored and read back so the registry creates the Color, and since it
		// was built with cleanOnDisplayDisposal true it disposes it with the display.
		StringBuffer buf = new StringBuffer();
		buf.append(red);
		buf.append("#");
		buf.append(green);
		buf.append("#");
		buf.append(blue);
		
		String colorName = buf.toString();
		Color c = colorRegistry.get(colorName);
		
		if (c == null) {
			colorRegistry.put(colorName, new RGB(red, green, blue));
			c = colorRegistry.get(colorName);
		}
		
		return c;
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		
		// The window listener is added only in handleWorkbenchStarted, so removal is attempted
		// only once that flag has been set.
		if (isWorkbenchStarted) {
			// Remove window listener
			getWorkbench().removeWindowListener(windowListener);
		}
		
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static final String PLUGIN_ID = "com.zenriza.ui.custom.out";
	
	private static final String HIDDEN_ACTIVITY_ID= "com.zenriza.ui.custom.out.hiddenActivity";
	
	private static final String PROJECT_EXPLORER_VIEW_ID= "org.eclipse.ui.navigator.ProjectExplorer";
	/**
	 * Assigned in start and cleared in stop; getDefault returns null outside that span.
	 */
	private static Activator plugin;
	
	private IWindowListener windowListener;
	private IPartListener partListener;
	
	/**
	 * Looks up the content extensions triggered by the file's first child, lets each one whose
	 * provider is Unloadable unload all the children, then removes them from the viewer and
	 * forgets their contributions; returns at once if the file has no children.
	 */
	private void releaseResource(IFile f, CommonViewer v) {
		ITreeContentProvider p = (ITreeContentProvider) v.getContentProvider();
		Object[] c = p.getChildren(f);
		
		if (c.length==0) return;
		
		Set set = v.getNavigatorContentService().findContentExtensionsByTriggerPoint(c[0]);
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (((NavigatorContentExtension)o).getContentProvider() instanceof Unloadable) {
				((Unloadable)((NavigatorContentExtension)o).getContentProvider()).unload(c);
			}
		}
		
		// The viewer and content service updates are queued on the UI thread and run after the
		// unload calls above have returned.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				v.remove(c);
				
				// The activation service can be null, in which case that step is skipped.
				if (v.getNavigatorContentService().getActivationService()!=null) {
					v.getNavigatorContentService().getActivationService().activateExtensions(new String[] {"dummy"}, false);
				}
				
				for (Object o : c) {
					((NavigatorContentService)v.getNavigatorContentService()).forgetContribution(o);
				}
			}
		});
	}
	
	private ITreeViewerListener projectExplorerTreeListener = new ITreeViewerListener(){
		@Override
		public void treeExpanded(TreeExpansionEvent event) {
		}
		
		@Override
		public void treeCollapsed(TreeExpansionEvent event) {
			CommonViewer v = (CommonViewer)event.getSource();
			// Children can only be listed through a tree content provider, so any other viewer is
			// ignored.
			if (!(v.getContentProvider() instanceof ITreeContentProvider)) return;
			
			// A collapsed non-file node releases each expanded file beneath it: a path qualifies
			// when one of its segments is the collapsed element and it ends in an IFile other than
			// that element, e.g. collapsing folder src with src/a.map expanded releases a.map.
			if (!(event.getElement() instanceof IFile)) {
				TreePath[] expandedTreePaths = v.getExpandedTreePaths();
				for (TreePath o : expandedTreePaths) {
					for(int i1=0; i1<o.getSegmentCount();i1++){
					     if (o.getLastSegment()!=event.getElement() && o.getSegment(i1)==event.getElement() && o.getLastSegment() instanceof IFile) {
					        	IFile f = (IFile)o.getLastSegment();
								// Files without an extension, or with one other than proc, map or
								// md, are skipped.
								if (f.getFileExtension()==null) continue;
								if (!f.getFileExtension().equals("proc") && !f.getFileExtension().equals("map") && !f.getFileExtension().equals("md")) continue;
								releaseResource(f, v);
					     }
					} 
				}
				return;
			}
			
			IFile f = (IFile)event.getElement();
			if (f.getFileExtension()==null) return;
			if (!f.getFileExtension().equals("proc") && !f.getFileExtension().equals("map") && !f.getFileExtension().equals("md")) return;
			
			// A collapsed file with a proc, map or md extension is released directly.
			releaseResource(f, v);
		}
	};
	
	
	public Activator() {
		// Both listeners are created once here, so stop and the window callbacks can remove the
		// same instances that were added.
		partListener = new IPartListener() {
			
			@Override
			public void partOpened(IWorkbenchPart part) {
			}
			
			@Override
			public void partDeactivated(IWorkbenchPart part) {
				// Mirrors the attach in partActivated, so collapses are watched only while Project
				// Explorer is the active part.
				if (part.getSite().getId().equals(PROJECT_EXPLORER_VIEW_ID)) {
					
					if (((ProjectExplorer)part).getCommonViewer()!=null) {
						((ProjectExplorer)part).getCommonViewer().removeTreeListener(projectExplorerTreeListener);
					}
				}
			}
			
			@Override
			public void partClosed(IWorkbenchPart part) {
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}
			
			@Override
			public void partActivated(final IWorkbenchPart part) {
				IWorkbenchActivitySupport as = getWorkbench().getActivitySupport();
				as.getActivityManager();
				
				if (PROJECT_EXPLORER_VIEW_ID.equals(part.getSite().getId())) {
					if (((ProjectExplorer)part).getCommonViewer()!=null) {
						((ProjectExplorer)part).getCommonViewer().addTreeListener(projectExplorerTreeListener);
					}
				}
			}
		};
		
		windowListener = new IWindowListener() {
			
			@Override
			public void windowOpened(IWorkbenchWindow window) {
				// Only windows opened after handleWorkbenchStarted get the part listener here; the
				// window already active at that point is handled there.
				window.getActivePage().addPartListener(partListener);
			}
			
			@Override
			public void windowDeactivated(IWorkbenchWindow window) {
			}
			
			@Override
			public void windowClosed(IWorkbenchWindow window) {
				// Guards against a missing window, page or listener, since a closing window may no
				// longer have an active page.
				if (window!=null && window.getActivePage()!=null && partListener!=null) {
					window.getActivePage().removePartListener(partListener);
				}
			}
			
			@Override
			public void windowActivated(IWorkbenchWindow window) {
			}
		};
	}
	private boolean isWorkbenchStarted= false;
	public void handleWorkbenchStarted() {
		try {
			getWorkbench().addWindowListener(windowListener);
			// Attaches the part listener to the window that is already active, because
			// windowOpened fires only for windows opened later.
			if (partListener!=null && getWorkbench().getActiveWorkbenchWindow()!=null && getWorkbench().getActiveWorkbenchWindow().getActivePage()!=null)
				getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(partListener);
			DebugUIPlugin.getDefault();
		} finally {
			// Set in finally so stop still removes the window listener even if a later step here
			// throws.
			isWorkbenchStarted= true;
		}
	}
	
	/**
	 * Falls back to defaultValue only when the key reads as null; any non-null value is returned
	 * as is.
	 */
	public String readProperty(String key, String defaultValue) {
		String v = readProperty(key);
		if (v != null) return v;
		return defaultValue;
	}
	
	public String readProperty(JavaProps prop) {
		// The EnvironmentInfo service is looked up on each call; when the reader returns null the
		// property's own default is used.
		EnvironmentInfo envInfo = E4InjectorHelper.getService(EnvironmentInfo.class);
		String v = TorrimexEnvironmentPropertyReader.readProperty(prop, envInfo);
		if (v != null) return v;
		return prop.getDefault();
	}
	
	public String readProperty(String key) {
		EnvironmentInfo envInfo= E4InjectorHelper.getService(EnvironmentInfo.class);
		return TorrimexEnvironmentPropertyReader.readProperty(key, envInfo);
	}
	
	public void writeProperty(String key, String value) {
		EnvironmentInfo envInfo= E4InjectorHelper.getService(EnvironmentInfo.class);
		// Changes the running EnvironmentInfo only; nothing here stores the value elsewhere.
		envInfo.setProperty(key, value);
	}
	
}
