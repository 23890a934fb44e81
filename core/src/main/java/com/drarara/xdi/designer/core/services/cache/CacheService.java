/*
 * Keeps a CacheIndex of model files in step with the workspace, doing every index update from the
 * workspace on one background job. The resource listener only queues Runnables in pending and
 * schedules the job. Each job run does the full index on its first pass, then applies the queued
 * changes in order, then hands the index's drained events to the batched listeners and runs the
 * update tasks. The index, pending and init are shared between the workspace thread, the job and
 * callers. enableResources is the exception: it changes the index on the caller's thread and then
 * schedules the job so its events get dispatched.
 */
package com.drarara.xdi.designer.core.services.cache;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

import com.drarara.xdi.designer.core.indexation.IMdTechRegistry;
import com.drarara.xdi.designer.core.services.ICacheService;

/**
 * The cache of the workspace's model files. Started as soon as the workspace is open: a job (family
 * {@code ICacheService.class}) indexes the open projects and the environment plug-in, then a
 * resource change listener keeps the index current. Listeners are told of the indexing and of each
 * batch of changes.
 */
@Component(service = ICacheService.class, immediate = true)
public class CacheService implements ICacheService {

	/** Extensions of the indexed model files. */
	public static final Set<String> MODEL_EXTENSIONS = Set.of("map", "proc", "md", "tech", "tech_ext", "tpc");

	/** The plug-in whose model files are indexed with the workspace's (they can be overridden). */
	public static final String ENVIRONMENT_BUNDLE = "com.zenriza.environment";

	private final ILog log = Platform.getLog(CacheService.class);

	/**
	 * A namespace counts as current when it is registered in the global EPackage registry, so
	 * getOutdated lists files whose root namespace no loaded package declares.
	 */
	private final CacheIndex index = new CacheIndex(ns -> EPackage.Registry.INSTANCE.containsKey(ns));

	/**
	 * Listeners added through addCacheServiceListener; the ones bound by the component runtime are
	 * kept apart in serviceListeners, and both get the init callbacks through allListeners.
	 */
	private final List<ICacheServiceListener> listeners = new CopyOnWriteArrayList<>();

	private final List<ICacheServiceListener> serviceListeners = new CopyOnWriteArrayList<>();

	private final List<IBatchedListener> eventListeners = new CopyOnWriteArrayList<>();

	/**
	 * Keyed by name, so adding a task under a name already used replaces it; guarded by its own
	 * monitor because dispatchEvents copies it on the job thread.
	 */
	private final Map<String, Runnable> updateTasks = new LinkedHashMap<>();

	/** Changes the listener saw, applied by the job in order. */
	private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

	/**
	 * Set only once indexAll ends; volatile because isInit reads it from other threads while the
	 * job writes it.
	 */
	private volatile boolean init;

	@Reference
	private IWorkspace workspace;

	/**
	 * Kept in a field so removeResourceChangeListener gets the same object that was added; a fresh
	 * method reference would not match.
	 */
	private final IResourceChangeListener resourceListener = this::resourceChanged;

	private final Job job = new Job("Indexing model files") {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if (!init) {
				indexAll(monitor);
			}
			Runnable change;
			// Changes queued while this loop runs are polled in the same pass.
			while ((change = pending.poll()) != null) {
				change.run();
			}
			// Events are drained after all queued changes are applied, so listeners get one batch
			// per run.
			dispatchEvents();
			return Status.OK_STATUS;
		}

		@Override
		public boolean belongsTo(Object family) {
			// Lets callers find, join or wait for this job through the job manager by the
			// ICacheService.class family.
			return family == ICacheService.class;
		}
	};

	@Activate
	void activate() {
		job.setSystem(true);
		workspace.addResourceChangeListener(resourceListener, IResourceChangeEvent.POST_CHANGE);
		job.schedule();
	}

	@Deactivate
	void deactivate() {
		workspace.removeResourceChangeListener(resourceListener);
		job.cancel();
	}

	/**
	 * The unbind method is matched by name, with the add prefix replaced by remove.
	 */
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	void addListenerService(ICacheServiceListener listener) {
		serviceListeners.add(listener);
	}

	void removeListenerService(ICacheServiceListener listener) {
		serviceListeners.remove(listener);
	}

	private List<ICacheServiceListener> allListeners() {
		List<ICacheServiceListener> all = new ArrayList<>(listeners);
		all.addAll(serviceListeners);
		return all;
	}

	/**
	 * A listener that throws is logged and skipped, so one failing listener neither stops indexing
	 * nor the others.
	 */
	private void indexAll(IProgressMonitor monitor) {
		allListeners().forEach(l -> {
			try {
				l.handleCacheInitializing();
			} catch (RuntimeException e) {
				log.error("Cache listener failed", e);
			}
		});
		for (IProject project : workspace.getRoot().getProjects()) {
			// After a cancel the remaining projects are skipped, yet the plug-in is still indexed
			// and init is still set.
			if (project.isOpen() && !monitor.isCanceled()) {
				indexContainer(project);
			}
		}
		// Runs after the workspace files; CacheIndex keeps workspace files first anyway: a
		// workspace file with id X gives ADD, then the plug-in file with X lands at the end of the
		// list as DUPLICATE, and the workspace file stays active.
		indexEnvironmentBundle();
		init = true;
		log.info("Model cache: " + index.getAll().size() + " model files indexed");
		dispatchEvents();
		// Told on the UI thread while the workbench runs: 007's AutoUpgradeHandler opens its prompt
		// from handleCacheInitialized.
		Runnable initialized = () -> allListeners().forEach(l -> {
			try {
				l.handleCacheInitialized();
			} catch (RuntimeException e) {
				log.error("Cache listener failed", e);
			}
		});
		// Without a running workbench the callback runs at once on the job thread.
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(initialized);
		} else {
			initialized.run();
		}
	}

	private static URI toURI(IPath path) {
		// With encoding on, the path becomes an encoded platform:/resource URI, the same form the
		// index and removeUnder compare against.
		return URI.createPlatformResourceURI(path.toString(), true);
	}

	private static boolean isModel(IPath path) {
		// The extension match is case-sensitive: a file ending in .MAP is not indexed.
		return path.getFileExtension() != null && MODEL_EXTENSIONS.contains(path.getFileExtension());
	}

	private void indexContainer(IContainer container) {
		try {
			container.accept((IResourceProxy proxy) -> {
				if (proxy.getType() == IResource.FILE && isModel(proxy.requestFullPath())) {
					indexFile((IFile) proxy.requestResource());
				}
				return true;
			}, IResource.NONE);
		} catch (CoreException e) {
			log.error("Failed to index " + container.getFullPath(), e);
		}
	}

	/**
	 * A missing, unreadable or element-less file, and a root without id (put with a null id), all
	 * leave the file out of the index, so content that stops being a model drops its entry.
	 */
	private void indexFile(IFile file) {
		URI uri = toURI(file.getFullPath());
		ModelFileReader.RootInfo info = null;
		if (file.exists()) {
			try (InputStream in = file.getContents(true)) {
				info = ModelFileReader.read(in);
			} catch (Exception e) {
				log.warn("Failed to read " + uri + ": " + e.getMessage());
			}
		}
		if (info == null) {
			index.remove(uri);
		} else {
			index.put(uri, info.id(), info.nsURI());
		}
	}

	private void indexEnvironmentBundle() {
		Bundle bundle = Platform.getBundle(ENVIRONMENT_BUNDLE);
		if (bundle == null) {
			return;
		}
		// Lists every entry of the plug-in recursively; getPath starts with '/', so the bundle
		// name plus the path gives a platform:/plugin URI.
		Enumeration<URL> entries = bundle.findEntries("/", "*", true);
		while (entries != null && entries.hasMoreElements()) {
			URL url = entries.nextElement();
			if (isModel(IPath.fromOSString(url.getPath()))) {
				try (InputStream in = url.openStream()) {
					ModelFileReader.RootInfo info = ModelFileReader.read(in);
					// Plug-in files are read only here, with no change tracking, so one that
					// cannot be read is simply not indexed.
					if (info != null) {
						index.put(URI.createPlatformPluginURI(ENVIRONMENT_BUNDLE + url.getPath(), true), info.id(),
								info.nsURI());
					}
				} catch (Exception e) {
					log.warn("Failed to read " + url + ": " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Called on the thread that changed the workspace; the index is not touched here.
	 */
	private void resourceChanged(IResourceChangeEvent event) {
		if (event.getDelta() == null) {
			return;
		}
		try {
			event.getDelta().accept(this::visit);
		} catch (CoreException e) {
			log.error("Failed to read workspace changes", e);
		}
		if (!pending.isEmpty()) {
			// If the job is running, scheduling makes it run again after it finishes, so changes
			// queued after its poll loop ended are not left waiting.
			job.schedule();
		}
	}

	private boolean visit(IResourceDelta delta) {
		IResource resource = delta.getResource();
		// An opened project is indexed whole and a closed one has its files dropped; its children
		// are not visited because the queued task covers them.
		if (resource.getType() == IResource.PROJECT && (delta.getFlags() & IResourceDelta.OPEN) != 0) {
			IProject project = (IProject) resource;
			if (project.isOpen()) {
				pending.add(() -> indexContainer(project));
			} else {
				pending.add(() -> removeUnder(project.getFullPath()));
			}
			return false;
		}
		if (resource.getType() != IResource.FILE) {
			return true;
		}
		IPath path = resource.getFullPath();
		switch (delta.getKind()) {
		case IResourceDelta.ADDED:
			// A move keeps the id and rank; renamed to a non-model extension, the old entry is
			// removed; renamed from one (move returns false because the old path was never
			// indexed), the file is read.
			if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
				IPath from = delta.getMovedFromPath();
				pending.add(() -> {
					if (!isModel(path)) {
						index.remove(toURI(from));
					} else if (!index.move(toURI(from), toURI(path))) {
						indexFile((IFile) resource);
					}
				});
			} else if (isModel(path)) {
				pending.add(() -> indexFile((IFile) resource));
			}
			break;
		case IResourceDelta.REMOVED:
			// A move is handled on its ADDED side.
			if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0 && isModel(path)) {
				pending.add(() -> index.remove(toURI(path)));
			}
			break;
		case IResourceDelta.CHANGED:
			// Only content or replace changes count; marker or sync-only changes leave the index
			// alone.
			if ((delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0 && isModel(path)) {
				pending.add(() -> indexFile((IFile) resource));
			}
			break;
		default:
			break;
		}
		// Files have no children to visit.
		return false;
	}

	private void removeUnder(IPath container) {
		URI prefix = toURI(container);
		// Segments are compared instead of the string so that closing project p does not match
		// files of project pq; plug-in URIs are skipped, and looping over the getAll copy lets
		// entries be removed during the loop.
		for (URI uri : index.getAll()) {
			if (uri.isPlatformResource() && uri.segmentCount() > prefix.segmentCount()
					&& uri.segmentsList().subList(0, prefix.segmentCount()).equals(prefix.segmentsList())) {
				index.remove(uri);
			}
		}
	}

	/**
	 * Each event listener gets every event and then its batch call; an exception is logged per
	 * event and the rest continue. Update tasks run after all listeners, and only when there were
	 * events.
	 */
	private void dispatchEvents() {
		List<CacheSourceEvent> events = index.drainEvents();
		if (events.isEmpty()) {
			return;
		}
		for (IBatchedListener l : eventListeners) {
			for (CacheSourceEvent e : events) {
				try {
					l.handleEvent(e);
				} catch (Exception ex) {
					log.error("Cache event listener failed on " + e, ex);
				}
			}
			try {
				l.handBatchedEvents();
			} catch (RuntimeException ex) {
				log.error("Cache event listener failed", ex);
			}
		}
		List<Runnable> tasks;
		synchronized (updateTasks) {
			// Tasks run on a copy taken under the lock, so a task may add tasks without changing
			// the map being iterated.
			tasks = new ArrayList<>(updateTasks.values());
		}
		for (Runnable task : tasks) {
			try {
				task.run();
			} catch (RuntimeException ex) {
				log.error("Cache update task failed", ex);
			}
		}
	}

	/** The active file of each id (id to URI), for services filled from the model files. */
	public Map<String, URI> getActiveFiles() {
		return index.getActiveFiles();
	}

	@Override
	public boolean isInit() {
		// False until the first full index has finished.
		return init;
	}

	@Override
	public String getSourceId(URI uri) {
		return uri == null ? null : index.getId(uri);
	}

	@Override
	public URI findResourceURIByFileId(String fileId) {
		return index.getActive(fileId);
	}

	@Override
	public SourceState getSourceState(URI uri) {
		return uri == null ? null : index.getState(uri);
	}

	@Override
	public CacheState getCacheState() {
		// Computed on each call, not a snapshot taken now.
		return () -> index.getOutdated();
	}

	@Override
	public List<URI> listNonTemplatesProcesses() {
		return index.getNonTemplateProcesses();
	}

	@Override
	public void enableResources(Map<String, URI> resources) {
		index.enable(resources);
		// enable emits REPLACE events; the job run delivers them to the listeners.
		job.schedule();
	}

	@Override
	public IMdTechRegistry getMdTechRegistry() {
		// Each call lists the .tech files active at that moment.
		return () -> index.getActive(uri -> "tech".equals(uri.fileExtension()));
	}

	@Override
	public void addCacheServiceListener(ICacheServiceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeCacheServiceListener(ICacheServiceListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addEventListener(IBatchedListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	@Override
	public void removeEventListener(IBatchedListener listener) {
		eventListeners.remove(listener);
	}

	@Override
	public void addUpdateTask(String name, Runnable task) {
		synchronized (updateTasks) {
			// A later task with the same name replaces the earlier one.
			updateTasks.put(name, task);
		}
	}
}
