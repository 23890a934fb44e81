package com.drarara.xdi.designer.core.services.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.emf.common.util.URI;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent.Event;

/**
 * The index behind {@link ICacheService}: model file URI to file id and back, with the rules of
 * the active file per id (a workspace file before a plug-in one, else the first indexed), and the
 * {@link CacheSourceEvent}s each change gives, kept until {@link #drainEvents()}. Works on EMF
 * URIs only; reading the files is the caller's job.
 */
public class CacheIndex {

	private static final String BUILT_SUFFIX = "-proc";

	private record Entry(String id, String nsURI) {
	}

	private final Map<String, List<URI>> urisById = new HashMap<>();

	private final Map<URI, Entry> entries = new LinkedHashMap<>();

	private final List<CacheSourceEvent> events = new ArrayList<>();

	private final Predicate<String> currentNamespace;

	/**
	 * @param currentNamespace tells whether a root element namespace is one this designer reads
	 */
	public CacheIndex(Predicate<String> currentNamespace) {
		this.currentNamespace = currentNamespace;
	}

	private static boolean isWorkspace(URI uri) {
		return uri.isPlatformResource();
	}

	private void fire(Event type, String id, URI previous, URI current) {
		events.add(new CacheSourceEvent(type, id, previous, current));
	}

	/**
	 * Indexes the file under the id its root carries (nsURI: the root's namespace). A null id
	 * removes the file.
	 */
	public synchronized void put(URI uri, String id, String nsURI) {
		if (id == null) {
			remove(uri);
			return;
		}
		Entry old = entries.get(uri);
		if (old != null) {
			if (old.id().equals(id)) {
				entries.put(uri, new Entry(id, nsURI));
				if (urisById.get(id).get(0).equals(uri)) {
					fire(Event.CHANGE, id, null, uri);
				}
				return;
			}
			remove(uri);
		}
		entries.put(uri, new Entry(id, nsURI));
		List<URI> uris = urisById.computeIfAbsent(id, k -> new ArrayList<>());
		if (uris.isEmpty()) {
			uris.add(uri);
			fire(Event.ADD, id, null, uri);
		} else if (isWorkspace(uri) && !isWorkspace(uris.get(0))) {
			URI overridden = uris.get(0);
			uris.add(0, uri);
			fire(Event.OVERRIDE, id, overridden, uri);
		} else {
			// Workspace files stay before plug-in ones.
			int pos = uris.size();
			if (isWorkspace(uri)) {
				pos = 0;
				while (pos < uris.size() && isWorkspace(uris.get(pos))) {
					pos++;
				}
			}
			uris.add(pos, uri);
			fire(Event.DUPLICATE, id, null, uri);
		}
	}

	/**
	 * Forgets the file; the next file of its id, if any, becomes active.
	 */
	public synchronized void remove(URI uri) {
		Entry old = entries.remove(uri);
		if (old == null) {
			return;
		}
		List<URI> uris = urisById.get(old.id());
		int pos = uris.indexOf(uri);
		uris.remove(pos);
		if (uris.isEmpty()) {
			urisById.remove(old.id());
			fire(Event.DELETE, old.id(), null, uri);
		} else if (pos == 0) {
			URI next = uris.get(0);
			fire(isWorkspace(uri) && !isWorkspace(next) ? Event.RESTORE : Event.REPLACE, old.id(), uri, next);
		} else {
			fire(Event.DELETE_DUPLICATE, old.id(), null, uri);
		}
	}

	/**
	 * Moves an indexed file, keeping its id and rank. Returns false when the file was not indexed.
	 */
	public synchronized boolean move(URI from, URI to) {
		Entry old = entries.remove(from);
		if (old == null) {
			return false;
		}
		remove(to);
		entries.put(to, old);
		List<URI> uris = urisById.get(old.id());
		uris.set(uris.indexOf(from), to);
		fire(Event.MOVE, old.id(), from, to);
		return true;
	}

	/**
	 * Makes each indexed file the active one of its id (id to URI); unknown pairs are ignored.
	 */
	public synchronized void enable(Map<String, URI> resources) {
		resources.forEach((id, uri) -> {
			List<URI> uris = urisById.get(id);
			int pos = uris == null ? -1 : uris.indexOf(uri);
			if (pos > 0) {
				URI previous = uris.get(0);
				uris.remove(pos);
				uris.add(0, uri);
				fire(Event.REPLACE, id, previous, uri);
			}
		});
	}

	/**
	 * The id of the file, or the known file id the URI fragment carries, or null.
	 */
	public synchronized String getId(URI uri) {
		Entry e = entries.get(uri.trimFragment());
		if (e != null) {
			return e.id();
		}
		String fileId = CacheHelper.extractFileID(uri.fragment());
		return fileId != null && urisById.containsKey(fileId) ? fileId : null;
	}

	/** The active file of the id, or null. */
	public synchronized URI getActive(String id) {
		List<URI> uris = id == null ? null : urisById.get(id);
		return uris == null ? null : uris.get(0);
	}

	/** The state of the file, or null when it is not indexed. */
	public synchronized ICacheService.SourceState getState(URI uri) {
		Entry e = entries.get(uri.trimFragment());
		if (e == null) {
			return null;
		}
		List<URI> uris = urisById.get(e.id());
		boolean overridden = isWorkspace(uri) ? uris.stream().anyMatch(u -> !isWorkspace(u)) : isWorkspace(uris.get(0));
		boolean built = e.id().endsWith(BUILT_SUFFIX) || urisById.containsKey(e.id() + BUILT_SUFFIX);
		return new ICacheService.SourceState() {

			@Override
			public boolean isOverridde() {
				return overridden;
			}

			@Override
			public boolean isBuilt() {
				return built;
			}
		};
	}

	/** The files whose root namespace this designer does not read. */
	public synchronized List<URI> getOutdated() {
		List<URI> res = new ArrayList<>();
		entries.forEach((uri, e) -> {
			if (e.nsURI() != null && !currentNamespace.test(e.nsURI())) {
				res.add(uri);
			}
		});
		return res;
	}

	/** The active workspace process files whose id no plug-in provides. */
	public synchronized List<URI> getNonTemplateProcesses() {
		List<URI> res = new ArrayList<>();
		urisById.values().forEach(uris -> {
			URI active = uris.get(0);
			if (isWorkspace(active) && "proc".equals(active.fileExtension()) && uris.stream().allMatch(CacheIndex::isWorkspace)) {
				res.add(active);
			}
		});
		return res;
	}

	/** The active files the filter accepts. */
	public synchronized List<URI> getActive(Predicate<URI> filter) {
		List<URI> res = new ArrayList<>();
		urisById.values().forEach(uris -> {
			if (filter.test(uris.get(0))) {
				res.add(uris.get(0));
			}
		});
		return res;
	}

	/** The active file of each id (id to URI). */
	public synchronized Map<String, URI> getActiveFiles() {
		Map<String, URI> res = new LinkedHashMap<>();
		urisById.forEach((id, uris) -> res.put(id, uris.get(0)));
		return res;
	}

	/** Every indexed file. */
	public synchronized List<URI> getAll() {
		return new ArrayList<>(entries.keySet());
	}

	/** Returns and forgets the events of the changes made since the last call. */
	public synchronized List<CacheSourceEvent> drainEvents() {
		List<CacheSourceEvent> res = new ArrayList<>(events);
		events.clear();
		return res;
	}
}
