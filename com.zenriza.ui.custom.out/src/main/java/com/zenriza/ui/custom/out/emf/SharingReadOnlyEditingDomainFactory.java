/*
 * Builds GMF diagram editing domains whose own resource sets serve resources with chosen file
 * extensions from one static resource set shared by every domain. The same domains decide
 * read-only status from resource locks, a cache service and the model URIs set on the domain.
 * createMappingEditingDomain and createProcessEditingDomain pick the extension list, and
 * createEditingDomain wraps a workspace command stack around the new domain. The first domain
 * constructed creates the shared set and hooks a listener into the cache service. Each domain sits
 * in the static domains list until dispose, and all lock calls are forwarded to a
 * ResourceLockerImpl delegate.
 */
package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.SequentialSchedulingRule;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.custom.out.emf.internal.ResourceLockerImpl;
import com.drarara.xdi.designer.core.models.InternalResourceURIConverter;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.FilterManager;
import org.eclipse.emf.transaction.internal.l10n.Messages;
import org.eclipse.emf.workspace.impl.WorkspaceCommandStackImpl;
import org.eclipse.gmf.runtime.diagram.core.DiagramEditingDomainFactory;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.notation.View;

public class SharingReadOnlyEditingDomainFactory extends DiagramEditingDomainFactory implements IResourceLocker{
	/**
	 * Inner (non-static) class, so each domain reaches the factory's lock delegate and logger and,
	 * through them, sees locks taken by other domains.
	 */
	public class CustomTransactionalEditingDomain extends DiagramEditingDomainFactory.DiagramEditingDomain {

		private TorrimexURIHelper baseURI;

		public CustomTransactionalEditingDomain(AdapterFactory adapterFactory, TransactionalCommandStack stack,
				String[] extensions) {
			
			// The SharedResourceSet must be built inside the super call, before this exists, so
			// the back link to the domain is set by init right after super returns.
			super(adapterFactory, stack, new SharingReadOnlyEditingDomainFactory.SharedResourceSet(extensions));
			((SharingReadOnlyEditingDomainFactory.SharedResourceSet) resourceSet).init(this);
			// The static shared set is created once, by the first domain constructed, as that
			// domain's AdapterFactoryEditingDomainResourceSet. Its reload and proxy tasks are
			// registered with the static listener, and the cache service delivers batched events
			// under the "sharedResourceSet" update key.
			if (sharedResourceSet == null) {
				sharedResourceSet = this.new AdapterFactoryEditingDomainResourceSet();
				sharedResourceSet.setURIConverter(new InternalResourceURIConverter());
				sharedResourceSet.getLoadOptions().put("RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
				ICacheService s = E4InjectorHelper.getService(ICacheService.class);
				s.addEventListener(resourceListener);
				resourceListener.addTask(new TechReloaderTask(sharedResourceSet));
				resourceListener.addTask(new ProxyMakerTask());
				s.addUpdateTask("sharedResourceSet", resourceListener::handBatchedEvents);
			}
			// The static list is also wrapped as a synchronized list, but this explicit block
			// keeps add and remove under the same monitor that dispose uses.
			synchronized (domains) {
				SharingReadOnlyEditingDomainFactory.domains.add(this);
			}
		}


		/**
		 * Insertion-ordered and free of duplicates; it stays null until the first listener is
		 * added.
		 */
		private Collection<ResourceSetListener> listeners = null;
		private DiagramEventBroker broker = null;
		public void addResourceSetListener(ResourceSetListener l) {
			if (listeners == null)
				listeners = new LinkedHashSet<>();

			listeners.add(l);
			// A DiagramEventBroker is also kept separately, so broadcastResourceChange can notify
			// it after the ordinary post-commit listeners. The assertion expects at most one
			// broker per domain.
			if (DiagramEventBroker.class.isInstance(l)) {
				assert (broker == null);
				broker = (DiagramEventBroker) l;
			}
			super.addResourceSetListener(l);
		}

		public void removeResourceSetListener(ResourceSetListener l) {
			// Removing any broker clears the stored one, whichever broker instance it was.
			if (DiagramEventBroker.class.isInstance(l)) {
				assert (broker != null);
				broker = null;
			}
			super.removeResourceSetListener(l);
			if (listeners != null) {
				listeners.remove(l);
			}
		}

		/**
		 * Returns null if no listener was ever added.
		 */
		protected Collection<ResourceSetListener> getResourceSetListener() {
			return listeners;
		}
		/**
		 * Identity check: only resources whose resource set is the shared set itself count.
		 */
		public boolean isSharedResource(Resource r) {
			if (r.getResourceSet() == sharedResourceSet) {
				return true;
			}
			return false;
		}

		@Override
		public void dispose() {
			synchronized (domains) {
				SharingReadOnlyEditingDomainFactory.domains.remove(this);
			}
			super.dispose();
		}

		@Override
		public boolean isReadOnly(Resource resource) {
			// For a resource outside the shared set that no other domain has locked, a lock held
			// by this domain makes it editable. Otherwise baseURI decides. Example: for a "proc"
			// resource with no lock held, editing is allowed only when the trimmed URI equals
			// baseURI's semantic URI. Resources in the shared set are always read-only.
			if (resource != null && resource.getURI() != null) {
				URI uri = resource.getURI();
				if ("proc_diagram".equals(uri.fileExtension())) {
					if (uri.isPlatformPlugin() && uri.segment(1).equals("com.zenriza.gmf.process.diagram.non_rcp")) {
						// gen edpro diagram, read-only
						return true;
					}
					// A proc_diagram is judged by its semantic model's URI. If none is found, uri
					// becomes null and the resource is treated as read-only.
					uri = extractSemanticResourceURIFromDiagramResourceURI(resource);
				}
				if(resource.getResourceSet() != sharedResourceSet && uri != null && ! SharingReadOnlyEditingDomainFactory.this.isLockedByAnotherEditingDomain(uri, this.getID())) {
					// Environment plugin resources are read-only when the initialized cache
					// reports a source state that is not overridden. With no cache, or no state,
					// the checks go on.
					if (uri.isPlatformPlugin() && uri.segment(1).equals("com.zenriza.environment")) {
						ICacheService s = E4InjectorHelper.getService(ICacheService.class);
						if (s != null && s.isInit()) {
							ICacheService.SourceState sourceState = s.getSourceState(uri);
							if (sourceState != null) {
								if (!sourceState.isOverridde())
									return true;
							}
						}
					}
					if (resourceLockerDelegate.hasLock(uri, this.getID())){
						return false;
					}
					if (baseURI != null) {
						// Any extension containing "_diagram" is compared with the diagram URI;
						// map and proc are compared with the semantic URI; every other extension
						// is read-only.
						if(uri.fileExtension() != null && uri.fileExtension().contains("_diagram")) {
							return !baseURI.getDiagramResourceUri().equals(uri.trimFragment());
						}else if (uri.fileExtension() != null && (uri.fileExtension().equals("map") || uri.fileExtension().equals("proc"))) {
							return !baseURI.getSemanticResourceUri().equals(uri.trimFragment());
						}else
							return true;
					}else{
						return super.isReadOnly(resource);	
					}
				}else{
					return true;	
				}
			}else{
				return super.isReadOnly(resource);	
			}
		}

		public void setModelURI(TorrimexURIHelper urihelper) {
			baseURI = urihelper;
		}


		/**
		 * If the wait for exclusive access is interrupted, the runnable never runs; the interrupt
		 * flag is restored and the failure logged.
		 */
		private void doRun(Runnable runnable){
			try {
				runExclusive(runnable);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.error(Messages.postcommitInterrupted, e);
			}
		}
		public void broadcastResourceChange(final ResourceSetChangeEvent event) {
			// The listener array is read before the exclusive run, so listeners added during
			// broadcasting are not called for this event.
			final ResourceSetListener[] postcommitListeners = getPostcommitListeners();
			// Each listener only sees events whose notifications pass its filter. An exception is
			// logged per listener, so the remaining listeners still run.
			doRun(() -> {
				for (ResourceSetListener element : postcommitListeners) {
					try {
						List<Notification> filtered = FilterManager.getInstance().select(event.getNotifications(), element.getFilter());
						if (!filtered.isEmpty()) {
							element.resourceSetChanged(event);
						}
					} catch (final Exception e) {
						logger.error(Messages.postcommitFailed, e);
					}
				}				
			});
			// The broker gets the whole event in a second exclusive run with no filtering, and its
			// failures are only logged at debug level.
			doRun(() -> {
				try {
					if (broker != null) {
						broker.resourceSetChanged(event);
					}
				}catch (Exception e) {
					if (logger.isDebugEnabled()) {
						logger.debug("Unexpected", e);
					}
				}
			});
		}

		public void broadcastPrecommit(final ResourceSetChangeEvent event) {
			final ResourceSetListener[] precommitListeners = getPrecommitListeners();
			// Trigger commands from all listeners whose filters match are collected and run
			// together through one executeTriggers call, with no originating command and empty
			// options.
			doRun(() -> {
				List<Command> triggersCommand = Arrays.stream(precommitListeners)
						.map(l -> doBroadcastEventToListener(l, event))
						.filter(c -> c != null)
						.toList();
				try {
					getTransactionalCommandStack().executeTriggers(null, triggersCommand, new HashMap());
				} catch (Exception e) {
					if(e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
					logger.error("Failed to execute triggers", e);
				}
			});
		}
		/**
		 * Returns null when nothing passes the filter or the listener throws, and
		 * broadcastPrecommit drops those nulls.
		 */
		private Command doBroadcastEventToListener(ResourceSetListener element, ResourceSetChangeEvent event) {
			try {
				List<Notification> filtered = FilterManager.getInstance().select(event.getNotifications(), element.getFilter());
				if (!filtered.isEmpty()) {
					return element.transactionAboutToCommit(event);
				}
			} catch (final Exception e) {
				logger.error(Messages.postcommitFailed, e);
			}
			return null;
		}

	}

	final static ISchedulingRule SCHEDULING_RULE = new SequentialSchedulingRule();


	private Logger logger = LogManager.getLogger(SharingReadOnlyEditingDomainFactory.class);
	/**
	 * Returns the fragment-free URI of the element of the first View that has a non-null element.
	 * A proxy gives its proxy URI without being resolved. Returns null for extensions other than
	 * proc_diagram or when no such View exists.
	 */
	public static URI extractSemanticResourceURIFromDiagramResourceURI(Resource diagramResource) {
		URI diagramResourceURI = diagramResource.getURI();
		if (diagramResourceURI.fileExtension() != null && diagramResourceURI.fileExtension().equals("proc_diagram")) {
			for (EObject o : diagramResource.getContents()) {
				if (o instanceof View) {
					EObject semantic = ((View) o).getElement();
					if (semantic != null) {
						if (!semantic.eIsProxy()) {
							return semantic.eResource().getURI().trimFragment();
						} else {
							return ((InternalEObject) semantic).eProxyURI().trimFragment();
						}
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}


	/**
	 * Eager singleton; the constructor is private, so getInstance is the only way to reach the
	 * factory.
	 */
	private static SharingReadOnlyEditingDomainFactory instance = new SharingReadOnlyEditingDomainFactory();

	public static SharingReadOnlyEditingDomainFactory getInstance() {
		return instance;
	}


	/**
	 * Mapping domains take md, tech, tpc, proc and tech_ext from the shared set, while process
	 * domains take only md, tech and tech_ext and keep their own proc files.
	 */
	private static final String[] ext_map = new String[] { "md", "tech", "tpc", "proc","tech_ext" };
	private static final String[] ext_proc = new String[] { "md", "tech","tech_ext" };
	/**
	 * Null until the first domain is constructed, so getSharedResourceSet and
	 * releaseUnusedResources see null before then.
	 */
	private static ResourceSet sharedResourceSet = null;

	public static ResourceSet getSharedResourceSet(){
		return sharedResourceSet;

	}
	/*
	 * Per-domain resource set; resources with one of the given extensions are
	 * loaded from the shared resource set instead.
	 */
	private static class SharedResourceSet extends ResourceSetImpl implements IEditingDomainProvider {

		private EditingDomain domain;

		private String[] extensions;

		public SharedResourceSet(String[] extensions) {
			this.extensions = extensions;
			setURIConverter(new InternalResourceURIConverter());
			getLoadOptions().put("RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
			getLoadOptions().put("com.zenriza.emf.uri.resource.load.detectDuplicateId", Boolean.FALSE);
		}

		@Override
		public EObject getEObject(URI uri, boolean loadOnDemand) {
			URI resourceURI = null;
			// When the cache service is initialized, the file ID inside the fragment picks the
			// resource. Example: for "a.tech#frag", if the cache maps that file ID to b.tech, then
			// frag is looked up in b.tech; otherwise a.tech is used.
			if (uri.fragment() != null) {
				ICacheService s = E4InjectorHelper.getService(ICacheService.class);
				if (s != null && s.isInit()) {
					String fileID = CacheHelper.extractFileID(uri.fragment());
					resourceURI = s.findResourceURIByFileId(fileID);
				}
			}
			if (resourceURI == null) {
				resourceURI = uri.trimFragment();
			}
			Resource resource = getResource(resourceURI, loadOnDemand);
			if (resource != null) {
				return resource.getEObject(uri.fragment());
			}
			return null;
		}

		/**
		 * Returning null hands the URI back to this resource set's regular lookup in
		 * ResourceSetImpl.getResource. That happens here for platform resources under "indy.build"
		 * and for extensions not in the list.
		 */
		protected Resource delegatedGetResource(URI uri, boolean loadOnDemand) {
			String fileExtension = null;
			Resource r = null;
			if ((fileExtension = uri.fileExtension()) != null) {
				if (uri.isPlatformResource() && uri.segmentCount() > 2 && uri.segment(2).equals("indy.build")) {
					// ignore build folder
					return null;
				}
				for (String s : extensions) {
					if (s.equals(fileExtension)) {
						// Access to the shared set is serialized on the set itself, the same
						// monitor that releaseUnusedResources holds.
						synchronized (sharedResourceSet) {
							r = sharedResourceSet.getResource(uri, loadOnDemand);
						}
						break;
					}
				}
			}
			// A matching extension can still yield null, for example when loadOnDemand is false
			// and the resource is not loaded, and then this set's own lookup is used.
			if (r != null) {
				return r;
			} else
				return super.delegatedGetResource(uri, loadOnDemand);
		}

		@Override
		public EditingDomain getEditingDomain() {
			return domain;
		}

		public void init(EditingDomain domain) {
			this.domain = domain;
		}
	}

	/**
	 * Every domain constructed so far and not yet disposed, shared across the whole factory.
	 */
	static List<CustomTransactionalEditingDomain> domains = Collections.synchronizedList(new ArrayList<>());

	private static SharedResourceListener resourceListener = new SharedResourceListener();

	/**
	 * Lock state lives in this instance; with the singleton there is one lock table for all
	 * domains.
	 */
	private IResourceLocker resourceLockerDelegate = new ResourceLockerImpl();

	private SharingReadOnlyEditingDomainFactory() {
	}

	public TransactionalEditingDomain createMappingEditingDomain() {
		return createEditingDomain(OperationHistoryFactory.getOperationHistory(), ext_map);
	}

	public TransactionalEditingDomain createProcessEditingDomain() {
		return createEditingDomain(OperationHistoryFactory.getOperationHistory(), ext_proc);
	}

	protected TransactionalEditingDomain createEditingDomain(
			IOperationHistory history, String[] extensions) {
		// The workspace command stack runs commands through the given operation history.
		// mapResourceSet ties the resource set to the domain before configure adds load options
		// and the cross-reference adapter.
		WorkspaceCommandStackImpl stack = new WorkspaceCommandStackImpl(history);

		TransactionalEditingDomain result = new CustomTransactionalEditingDomain(
				new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE),
				stack, extensions);
		mapResourceSet(result);
		configure(result);
		return result;
	}

	protected void configure(TransactionalEditingDomain domain) {
		super.configure(domain);
		// These repeat the options set in the SharedResourceSet constructor, applied after
		// super.configure.
		domain.getResourceSet().getLoadOptions().put("RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
		domain.getResourceSet().getLoadOptions().put("com.zenriza.emf.uri.resource.load.detectDuplicateId", Boolean.FALSE);
		Util.updateCrossReferenceAdapter(domain.getResourceSet());

	}

	public void releaseUnusedResources(List<Resource> usedResources) {
		if (sharedResourceSet == null) {
			return;
		}
		// Candidates are gathered first and removed in a second loop, so the shared list is not
		// changed while it is being iterated. An empty usedResources list unloads every shared
		// resource.
		List<Resource> toRelease = new ArrayList<>();
		synchronized (sharedResourceSet) {
			for (Resource r : sharedResourceSet.getResources()) {
				if (!usedResources.contains(r)) {
					toRelease.add(r);
				}
			}
			for (Resource r : toRelease) {
				if (r == null)
					continue;
				// The resource is unloaded before it is removed, so its contents are released
				// before it leaves the set.
				r.unload();
				sharedResourceSet.getResources().remove(r);
			}
		}
	}

	@Override
	public void aquireLock(org.eclipse.emf.common.util.URI resourceURI, String editingDomainID) throws Exception {
		this.resourceLockerDelegate.aquireLock(resourceURI, editingDomainID);
	}

	@Override
	public boolean canLock(URI resourceURI, String editingDomainID) {
		return this.resourceLockerDelegate.canLock(resourceURI, editingDomainID);
	}

	@Override
	public boolean hasLock(URI resourceURI, String editingDomainId) {
		return this.resourceLockerDelegate.hasLock(resourceURI, editingDomainId);
	}

	@Override
	public void releaseLock(URI resourceURI, String editingDomainID) {
		this.resourceLockerDelegate.releaseLock(resourceURI, editingDomainID);
	}

	@Override
	public void releaseEditingDomain(String editingDomainID) {
		this.resourceLockerDelegate.releaseEditingDomain(editingDomainID);
	}

	@Override
	public void addListener(
			com.zenriza.ui.custom.out.emf.IResourceLocker.IResourceLockerListener listener) {
		this.resourceLockerDelegate.addListener(listener);
	}

	@Override
	public void removeListener(
			com.zenriza.ui.custom.out.emf.IResourceLocker.IResourceLockerListener listener) {
		this.resourceLockerDelegate.removeListener(listener);
	}

	@Override
	public boolean isLockedByAnotherEditingDomain(URI resourceURI, String editingDomainId) {
		return resourceLockerDelegate.isLockedByAnotherEditingDomain(resourceURI, editingDomainId);
	}

	@Override
	public String getLockOwnerEditingDomainId(URI resourceURI){
		return resourceLockerDelegate.getLockOwnerEditingDomainId(resourceURI);
	}
}
