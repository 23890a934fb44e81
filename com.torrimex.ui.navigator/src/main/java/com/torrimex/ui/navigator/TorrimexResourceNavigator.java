/*
 * Shows the runtimes listed in the egc configuration file as a tree and keeps that tree current.
 * createPartControl prepares the EMF resource set, reads the runtimes into the runtimes list that
 * serves as the viewer input, and registers two listeners: one for notifications and one for
 * workspace changes to the egc file. A runtime is read from its engine only when it is first
 * expanded, through the shared RuntimeSynchronizer. Replacing the list and refreshing the viewer
 * always go through inUI, so they happen on the UI thread. dispose unregisters both listeners.
 */
package com.torrimex.ui.navigator;

import com.zenriza.ui.common.listener.NavigatorListener;
import com.zenriza.ui.common.listener.NotificationManager;
import com.zenriza.ui.common.resource.IResource;
import com.zenriza.ui.common.resource.ITorrimexRuntime;
import com.zenriza.ui.conf.custom.tool.ConfUtil;
import com.torrimex.egc.EgcPackage;
import com.torrimex.egc.Engine;
import com.torrimex.egc.util.EgcResourceFactoryImpl;
import com.torrimex.ui.navigator.internal.data.OwnDelivery;
import com.torrimex.ui.navigator.internal.data.OwnRuntime;
import com.torrimex.ui.navigator.internal.data.OwnSchedule;
import com.torrimex.ui.navigator.internal.data.ResourceWithChildren;
import com.torrimex.ui.navigator.message.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * Navigator of the runtimes of the egc file: runtimes &gt; repositories &gt; deliveries &gt;
 * schedules. A runtime is read from its engine the first time it is expanded.
 */
public class TorrimexResourceNavigator extends ViewPart implements NavigatorListener {

	public static final String ID = "com.torrimex.ui.navigator.TorrimexResourceNavigator"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(TorrimexResourceNavigator.class.getName());

	/**
	 * Created in createPartControl; every other method expects it to exist already.
	 */
	private TreeViewer viewer;

	/**
	 * Shared by every OwnRuntime this view creates; it is given the display in createPartControl.
	 */
	private final RuntimeSynchronizer synchronizer = new RuntimeSynchronizer();

	/**
	 * Top-level elements of the tree; only setRuntimes replaces its contents, and it runs on the
	 * UI thread.
	 */
	private final List<OwnRuntime> runtimes = new ArrayList<OwnRuntime>();

	/**
	 * Kept for the life of the view so readRuntimes can find and unload the earlier load of the
	 * egc file.
	 */
	private final ResourceSet resourceSet = new ResourceSetImpl();

	/** Reads the runtimes again when the egc file changes. */
	private final IResourceChangeListener egcListener = new IResourceChangeListener() {
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			// The delta can be null; findMember returns non-null only when the egc file's path is
			// among the changed members.
			if (event.getDelta() != null && event.getDelta().findMember(new Path(ConfUtil.getEgcURI().toString())) != null) {
				refreshRuntimes();
			}
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return runtimes.toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				// Status 0 means never synchronized, so expanding the runtime asks the
				// synchronizer to read it; the children returned now are the ones the runtime
				// already holds.
				if (parentElement instanceof OwnRuntime && ((OwnRuntime) parentElement).getStatus() == 0) {
					((OwnRuntime) parentElement).synchronize(false);
				}
				return ((IResource) parentElement).getResources().toArray();
			}

			@Override
			public Object getParent(Object element) {
				return ((IResource) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				// A runtime always shows an expand arrow, even before it is read, so that the
				// first expansion reaches getChildren.
				return element instanceof OwnRuntime || !((IResource) element).getResources().isEmpty();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof OwnRuntime) {
					OwnRuntime runtime = (OwnRuntime) element;
					// Status 2 appends " ..." and -1 appends a bracketed failure text; a runtime
					// named rt on host h, port 8080, while waiting shows "rt - h:8080 ...".
					return runtime.getFullName() + (runtime.getStatus() == 2 ? " ..." //$NON-NLS-1$
							: runtime.getStatus() == -1 ? " [" + Messages.get().TorrimexResourceNavigator_3 + "]" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				if (element instanceof OwnSchedule && ((OwnSchedule) element).isPaused()) {
					return ((OwnSchedule) element).getName() + " [paused]"; //$NON-NLS-1$
				}
				return ((IResource) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				// Relies on every tree element being a ResourceWithChildren.
				return ((ResourceWithChildren) element).getImage();
			}
		});
		viewer.addDoubleClickListener(event -> {
			// With several nodes selected, only the first one is opened.
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof IResource) {
				((IResource) element).openEditor(getSite().getPage(), null);
			}
		});
		// The additions separator and registerContextMenu let menu contributions from other
		// plug-ins appear on the viewer.
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
		getSite().setSelectionProvider(viewer);

		synchronizer.setDisplay(parent.getDisplay());
		// The "*" key maps every file extension to the egc factory; both registrations must come
		// before readRuntimes loads the file.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new EgcResourceFactoryImpl()); //$NON-NLS-1$
		resourceSet.getPackageRegistry().put(EgcPackage.eNS_URI, EgcPackage.eINSTANCE);
		// The list is filled before setInput, so the first getElements call already sees the
		// runtimes.
		runtimes.addAll(readRuntimes());
		viewer.setInput(runtimes);
		NotificationManager.getInstance().addNavigatorListener(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(egcListener, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Reads the runtimes of the egc file, the way the runtime view does.
	 */
	private List<OwnRuntime> readRuntimes() {
		List<OwnRuntime> result = new ArrayList<OwnRuntime>();
		try {
			URI uri = ConfUtil.getPlatformEgcURI();
			// With false, getResource returns only a resource that is already loaded; unloading
			// and removing it makes the next call read the file from disk instead of returning
			// stale contents.
			Resource resource = resourceSet.getResource(uri, false);
			if (resource != null) {
				resource.unload();
				resourceSet.getResources().remove(resource);
			}
			resource = resourceSet.getResource(uri, true);
			// The engines are the children of the first child of the first root object.
			if (!resource.getContents().isEmpty() && !resource.getContents().get(0).eContents().isEmpty()) {
				for (EObject object : resource.getContents().get(0).eContents().get(0).eContents()) {
					Engine engine = (Engine) object;
					try {
						// The port text is trimmed, so " 8080 " gives 8080; the engine's URI
						// fragment becomes the runtime's id.
						result.add(new OwnRuntime(new NavigatorRuntime.RuntimeBuilder(engine.getName(), engine.getServer(),
								Integer.parseInt(engine.getPort().trim()), resource.getURIFragment(engine)).user(engine.getUser())
										.password(engine.getPassword()).build(), synchronizer));
					} catch (NumberFormatException e) {
						// A bad port skips only that engine; the others are still added.
						LOGGER.log(Level.WARNING, "Invalid port for engine " + engine.getName(), e); //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
			// Any other failure returns whatever runtimes were read before it.
			LOGGER.log(Level.WARNING, "Failed to load egc file", e); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(egcListener);
		NotificationManager.getInstance().removeNavigatorListener(this);
		super.dispose();
	}

	/**
	 * Runs in the UI thread once the current UI event is done, as the viewer may be busy.
	 */
	private void inUI(Runnable runnable) {
		Display display = viewer.getControl().getDisplay();
		if (!display.isDisposed()) {
			// asyncExec queues the work; the view may be closed before the work runs, so the
			// control is checked again at that point.
			display.asyncExec(() -> {
				if (!viewer.getControl().isDisposed()) {
					runnable.run();
				}
			});
		}
	}

	@Override
	public void refreshItem(IResource parent) {
		// Passing true also updates the labels, so status suffixes and paused marks change.
		inUI(() -> viewer.refresh(parent, true));
	}

	@Override
	public IResource addSchedule(IResource navFolder, String triggerName) {
		if (navFolder instanceof OwnDelivery) {
			// The schedule id is the delivery id, a slash and the trigger name, for example
			// "rt1/default/orders/T". A node that is not a delivery is returned unchanged.
			IResource schedule = ((OwnDelivery) navFolder).synchronizeSchedule(navFolder.getResourceId() + "/" + triggerName); //$NON-NLS-1$
			refreshItem(navFolder);
			return schedule;
		}
		return navFolder;
	}

	@Override
	public void addCriteria(String criteriaName) {
		// no criteria in this navigator
	}

	@Override
	public void updateScheduleName(IResource navFolder, String triggerName, String newTriggerName) {
		if (navFolder instanceof OwnDelivery) {
			((OwnDelivery) navFolder).refreshCache();
			refreshItem(navFolder);
		}
	}

	@Override
	public void refreshEERepository(boolean openNode) {
		// no repository environments in this navigator
	}

	@Override
	public void updateRepositoryProjectStatus(IResource builder) {
		// no repository environments in this navigator
	}

	@Override
	public void updateRepositoryBuilderStatus(IResource resource) {
		// no repository environments in this navigator
	}

	@Override
	public void refreshRuntimes(List<ITorrimexRuntime> newRuntimes) {
		// The new runtimes are wrapped on the caller's thread; only the swap into the list waits
		// for the UI thread.
		List<OwnRuntime> result = new ArrayList<OwnRuntime>();
		for (ITorrimexRuntime runtime : newRuntimes) {
			result.add(new OwnRuntime(runtime, synchronizer));
		}
		inUI(() -> setRuntimes(result));
	}

	@Override
	public void refreshRuntimes() {
		// readRuntimes itself runs inside the UI runnable, so the file is read on the UI thread.
		inUI(() -> setRuntimes(readRuntimes()));
	}

	private void setRuntimes(List<OwnRuntime> newRuntimes) {
		// The old runtimes are disposed, which drops their child nodes, before the list is
		// replaced.
		runtimes.forEach(OwnRuntime::dispose);
		runtimes.clear();
		runtimes.addAll(newRuntimes);
		viewer.refresh();
	}

	@Override
	public void refreshRuntimeDeliveries(Collection<String> toRefresh) {
		for (OwnRuntime runtime : runtimes) {
			// toRefresh holds runtime UUIDs; each match is queued for a new read through the
			// synchronizer.
			if (toRefresh.contains(runtime.getRuntime().getUUID())) {
				runtime.synchronize(true);
			}
		}
	}
}
