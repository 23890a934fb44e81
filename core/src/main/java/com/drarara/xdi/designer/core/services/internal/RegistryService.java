/*
 * Cache events only queue a file id with its current URI, or null for a deletion.
 * handBatchedEvents takes that queue under its lock, loads each file in a fresh resource set,
 * reads its items through ModelRegistryReader and gives every registry one map of file id to
 * items. A deleted or unreadable file maps to empty lists, so each registry drops that file's
 * items. Activation adds the listener before seeding the queue with the cache's active files.
 */
package com.drarara.xdi.designer.core.services.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.cache.CacheService;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;
import com.drarara.xdi.designer.core.services.registry.LevelCodeInfo;
import com.drarara.xdi.designer.core.services.registry.ModelRegistryReader;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;
import com.drarara.xdi.designer.core.services.registry.Registry;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine;
import com.drarara.xdi.designer.core.services.registry.UDF;
import com.torrimex.md.MdPackage;
import com.torrimex.tech.TechPackage;

/**
 * The registries of UDFs, runtimes, level codes and process tools, filled from the active metadata
 * and tech files of the cache and re-read as the cache reports their changes.
 */
@Component(service = IRegistryService.class, immediate = true)
public class RegistryService implements IRegistryService, ICacheService.IBatchedListener {

	private static final Set<String> EXTENSIONS = Set.of("md", "tech");

	/**
	 * Fixed at construction, so getRegistry gives null for any other class; each registry keys its
	 * items by the getter named here.
	 */
	private final Map<Class<?>, Registry<?>> registries = Map.of(
			UDF.class, new Registry<UDF>(UDF::getRegistrationKey),
			RuntimeEngine.class, new Registry<RuntimeEngine>(RuntimeEngine::getKey),
			LevelCodeInfo.class, new Registry<LevelCodeInfo>(LevelCodeInfo::getKey),
			ProcessToolDescriptor.class, new Registry<ProcessToolDescriptor>(ProcessToolDescriptor::getKey));

	/** Files to read at the end of the batch (file id to URI, null when the id is gone). */
	private final Map<String, URI> toRead = new LinkedHashMap<>();

	@Reference
	private ICacheService cache;

	@Activate
	void activate() {
		// Added before the active files are copied, so a change reported meanwhile is queued too;
		// the queue holds one entry per id, so an id queued both ways is read once.
		cache.addEventListener(this);
		// Only the CacheService implementation offers the active files; with any other cache the
		// registries fill only as events arrive.
		if (cache instanceof CacheService) {
			((CacheService) cache).getActiveFiles().forEach((id, uri) -> {
				if (EXTENSIONS.contains(uri.fileExtension())) {
					synchronized (toRead) {
						toRead.put(id, uri);
					}
				}
			});
			handBatchedEvents();
		}
	}

	@Deactivate
	void deactivate() {
		cache.removeEventListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> IRegistry<T> getRegistry(Class<T> itemClass) {
		return (IRegistry<T>) registries.get(itemClass);
	}

	@Override
	public void handleEvent(CacheSourceEvent event) {
		if (!EXTENSIONS.contains(event.getCurrentURI().fileExtension())) {
			return;
		}
		synchronized (toRead) {
			switch (event.getType()) {
			case DELETE:
				// The null URI makes handBatchedEvents give this id empty lists, which removes the
				// file from every registry.
				toRead.put(event.getSourceId(), null);
				break;
			case DUPLICATE:
			case DELETE_DUPLICATE:
				// The active file of the id is unchanged.
				break;
			default:
				// Replaces whatever the id had queued, so only its last state in a batch is read.
				toRead.put(event.getSourceId(), event.getCurrentURI());
				break;
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void handBatchedEvents() {
		Map<String, URI> files;
		synchronized (toRead) {
			// Copying and clearing under the lock sends events that arrive during the slow reading
			// to the next batch.
			files = new LinkedHashMap<>(toRead);
			toRead.clear();
		}
		if (files.isEmpty()) {
			return;
		}
		Map<Class<?>, Map<String, List<Object>>> updates = new HashMap<>();
		registries.keySet().forEach(c -> updates.put(c, new LinkedHashMap<>()));
		ResourceSet rs = createResourceSet();
		files.forEach((id, uri) -> {
			// Example: id f1 queued with null gets Map.of(), so each class maps f1 to a new empty
			// list.
			Map<Class<?>, List<Object>> items = uri == null ? Map.of() : read(rs, uri, id);
			updates.forEach((c, perFile) -> perFile.put(id, items.getOrDefault(c, new ArrayList<>())));
		});
		// Each registry is updated once per batch, so its batch listeners fire at most once.
		updates.forEach((c, perFile) -> ((Registry) registries.get(c)).update(perFile));
	}

	private static ResourceSet createResourceSet() {
		ResourceSet rs = new ResourceSetImpl();
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("md", new XMIResourceFactoryImpl());
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("tech", new XMIResourceFactoryImpl());
		rs.getPackageRegistry().put(MdPackage.eNS_URI, MdPackage.eINSTANCE);
		rs.getPackageRegistry().put(TechPackage.eNS_URI, TechPackage.eINSTANCE);
		// Attributes the models do not declare (e.g. the root's file id) are kept, not errors.
		rs.getLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		return rs;
	}

	/**
	 * A RuntimeException while loading or reading gives Map.of(), which the caller turns into
	 * empty lists, so the file's old items are removed.
	 */
	private static Map<Class<?>, List<Object>> read(ResourceSet rs, URI uri, String id) {
		try {
			Resource r = rs.getResource(uri, true);
			EObject root = r.getContents().isEmpty() ? null : r.getContents().get(0);
			return ModelRegistryReader.read(root, id);
		} catch (RuntimeException e) {
			if (Platform.isRunning()) {
				Platform.getLog(RegistryService.class).warn("Failed to read " + uri + ": " + e.getMessage());
			}
			return Map.of();
		}
	}
}
