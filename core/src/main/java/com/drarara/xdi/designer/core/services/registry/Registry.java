/*
 * Each file id maps to its items keyed by keyOf, so two items of one file with the same key leave
 * only the later one. Reads and updates lock the registry, and getAll and find return fresh lists.
 * Listeners sit in copy-on-write lists, so one may add or remove listeners while being notified.
 */
package com.drarara.xdi.designer.core.services.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryBatchEventListener;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryItemEventListener;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;

/**
 * The items of one class, grouped by the file declaring them. {@link #update(Map)} replaces
 * files' items, telling item listeners of each added, removed or updated (same key)
 * item, then batch listeners once when anything changed.
 */
public class Registry<T> implements IRegistry<T> {

	private final Function<T, IRegistryKey> keyOf;

	/**
	 * A file keeps the position where it was first added unless it is removed and added again, so
	 * getAll lists items file by file in that order.
	 */
	private final Map<String, Map<IRegistryKey, T>> itemsByFile = new LinkedHashMap<>();

	private final List<IRegistryItemEventListener> itemListeners = new CopyOnWriteArrayList<>();

	private final List<IRegistryBatchEventListener> batchListeners = new CopyOnWriteArrayList<>();

	public Registry(Function<T, IRegistryKey> keyOf) {
		this.keyOf = keyOf;
	}

	@Override
	public synchronized List<T> getAll() {
		List<T> all = new ArrayList<>();
		itemsByFile.values().forEach(m -> all.addAll(m.values()));
		return all;
	}

	@Override
	public synchronized List<T> find(Predicate<IRegistryKey> filter) {
		List<T> res = new ArrayList<>();
		itemsByFile.values().forEach(m -> m.forEach((k, v) -> {
			if (filter.test(k)) {
				res.add(v);
			}
		}));
		return res;
	}

	/**
	 * Makes the given items the only ones of their files (file id to items; no items: the file is
	 * forgotten). Listeners are told outside the registry's lock, batch listeners once.
	 */
	public void update(Map<String, ? extends Collection<T>> itemsPerFile) {
		Map<IRegistryKey, T> added = new LinkedHashMap<>();
		Map<IRegistryKey, T> updated = new LinkedHashMap<>();
		Map<IRegistryKey, T> removed = new LinkedHashMap<>();
		synchronized (this) {
			itemsPerFile.forEach((providerFileID, items) -> {
				// This is a copy: keys found again are taken out of it, and what is left are the
				// removed items.
				Map<IRegistryKey, T> before = new HashMap<>(itemsByFile.getOrDefault(providerFileID, Map.of()));
				Map<IRegistryKey, T> now = new LinkedHashMap<>();
				for (T item : items) {
					IRegistryKey key = keyOf.apply(item);
					// Example: before holds a and b, new items are b and c; b is reported updated
					// even if unchanged, c added and a removed.
					now.put(key, item);
					(before.remove(key) != null ? updated : added).put(key, item);
				}
				removed.putAll(before);
				// An empty collection drops the file's entry, so no empty group is kept.
				if (now.isEmpty()) {
					itemsByFile.remove(providerFileID);
				} else {
					itemsByFile.put(providerFileID, now);
				}
			});
		}
		// Runs after the lock is released, so a listener may call getAll or find; each listener
		// gets removals, then additions, then updates.
		for (IRegistryItemEventListener l : itemListeners) {
			removed.forEach(l::handleItemRemoved);
			added.forEach(l::handleItemAdded);
			updated.forEach(l::handleItemUpdated);
		}
		if (!added.isEmpty() || !removed.isEmpty() || !updated.isEmpty()) {
			batchListeners.forEach(IRegistryBatchEventListener::handleBatchedEvent);
		}
	}

	@Override
	public void addRegistryItemEventListener(IRegistryItemEventListener listener) {
		// Checking first keeps a listener once, so adding it twice does not double its events.
		if (!itemListeners.contains(listener)) {
			itemListeners.add(listener);
		}
	}

	@Override
	public void removeRegistryItemEventListener(IRegistryItemEventListener listener) {
		itemListeners.remove(listener);
	}

	@Override
	public void addRegistryBatchEventListener(IRegistryBatchEventListener listener) {
		if (!batchListeners.contains(listener)) {
			batchListeners.add(listener);
		}
	}

	@Override
	public void removeRegistryBatchEventListener(IRegistryBatchEventListener listener) {
		batchListeners.remove(listener);
	}
}
