package com.drarara.xdi.designer.core.services.cache;

import org.eclipse.emf.common.util.URI;

/**
 * One change of the cache index for a file id.
 */
public class CacheSourceEvent {

	public enum Event {
		/** A file with a new id. */
		ADD,
		/** The active file of the id changed on disk. */
		CHANGE,
		/** The last file of the id is gone. */
		DELETE,
		/** A file that was not active for its id is gone. */
		DELETE_DUPLICATE,
		/** A further file with a known id; the active one stays. */
		DUPLICATE,
		/** The active file was moved or renamed (previous to current URI). */
		MOVE,
		/** Another file became the active one of the id (previous to current URI). */
		REPLACE,
		/** A workspace file overrides the plug-in file of the id (previous to current URI). */
		OVERRIDE,
		/** The overriding workspace file is gone, the plug-in file is active again. */
		RESTORE
	}

	private final Event type;

	private final String sourceId;

	private final URI previousURI;

	private final URI currentURI;

	public CacheSourceEvent(Event type, String sourceId, URI previousURI, URI currentURI) {
		this.type = type;
		this.sourceId = sourceId;
		this.previousURI = previousURI;
		this.currentURI = currentURI;
	}

	public Event getType() {
		return type;
	}

	public String getSourceId() {
		return sourceId;
	}

	/** The former URI for MOVE, REPLACE, OVERRIDE and RESTORE, else null. */
	public URI getPreviousURI() {
		return previousURI;
	}

	public URI getCurrentURI() {
		return currentURI;
	}

	@Override
	public String toString() {
		return type + " " + sourceId + " " + (previousURI == null ? "" : previousURI + " -> ") + currentURI;
	}
}
