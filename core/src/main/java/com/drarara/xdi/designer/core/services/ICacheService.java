package com.drarara.xdi.designer.core.services;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

import com.drarara.xdi.designer.core.indexation.IMdTechRegistry;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;

/**
 * The index of the model files (mappings, processes, metadata, techs, templates) of the workspace
 * and of the environment plug-in: each file is known by the id its root element carries. Several
 * files may carry the same id; one of them is active: a workspace file before a plug-in one (it
 * overrides it), else the first found, unless {@link #enableResources(Map)} picks another.
 * The indexing jobs belong to the job family {@code ICacheService.class}.
 */
public interface ICacheService {

	/** Whether the first indexing of the workspace is done. */
	boolean isInit();

	/**
	 * The id of the file (fragment ignored; when the file is unknown, the file id a fragment
	 * carries if that id is known), or null.
	 */
	String getSourceId(URI uri);

	/** The URI of the active file carrying the id, or null. */
	URI findResourceURIByFileId(String fileId);

	/** The state of the known file, or null when the file is unknown. */
	SourceState getSourceState(URI uri);

	CacheState getCacheState();

	/** The workspace process files that are not templates (no plug-in provides their id). */
	List<URI> listNonTemplatesProcesses();

	/** Makes each given file the active one for its id (id to URI). */
	void enableResources(Map<String, URI> resources);

	IMdTechRegistry getMdTechRegistry();

	void addCacheServiceListener(ICacheServiceListener listener);

	void removeCacheServiceListener(ICacheServiceListener listener);

	/** The listener is given each change of the index, then told the batch is over. */
	void addEventListener(IBatchedListener listener);

	void removeEventListener(IBatchedListener listener);

	/** Runs the task after each batch of changes; a task of the same name is replaced. */
	void addUpdateTask(String name, Runnable task);

	/**
	 * Told when indexing starts and ends. Also picked up when registered as an OSGi service.
	 */
	public interface ICacheServiceListener {

		void handleCacheInitializing();

		void handleCacheInitialized();
	}

	/**
	 * Given the changes of the index one by one, then the end of the batch.
	 */
	public interface IBatchedListener {

		void handleEvent(CacheSourceEvent event) throws Exception;

		void handBatchedEvents();
	}

	/**
	 * What the index knows of one file.
	 */
	public interface SourceState {

		/**
		 * For a plug-in file: a workspace file overrides it. For a workspace file: it overrides
		 * a plug-in file.
		 */
		boolean isOverridde();

		/** A file built from a mapping ("id-proc"), or a mapping whose built process is known. */
		boolean isBuilt();
	}

	/**
	 * Global state of the index.
	 */
	public interface CacheState {

		/** Model files written with a model version this designer has no package for. */
		Collection<URI> getOutdatedResources();
	}
}
