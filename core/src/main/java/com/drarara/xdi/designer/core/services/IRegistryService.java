package com.drarara.xdi.designer.core.services;

import java.util.List;
import java.util.function.Predicate;

/**
 * Registries of the items the designer's model files declare (UDFs, runtimes, level codes, process
 * tools), one per item class, kept current with the workspace.
 */
public interface IRegistryService {

	/** The registry of the item class, or null when there is none. */
	<T> IRegistry<T> getRegistry(Class<T> itemClass);

	/**
	 * Identifies an item; keys are equal when they name the same item of the same file.
	 */
	public interface IRegistryKey {

		/** The id of the model file declaring the item. */
		String getProviderFileID();
	}

	/**
	 * The items of one class.
	 */
	public interface IRegistry<T> {

		/** A copy of the items. */
		List<T> getAll();

		/** The items whose key matches. */
		List<T> find(Predicate<IRegistryKey> filter);

		void addRegistryItemEventListener(IRegistryItemEventListener listener);

		void removeRegistryItemEventListener(IRegistryItemEventListener listener);

		void addRegistryBatchEventListener(IRegistryBatchEventListener listener);

		void removeRegistryBatchEventListener(IRegistryBatchEventListener listener);
	}

	/**
	 * Told of each item change.
	 */
	public interface IRegistryItemEventListener {

		void handleItemAdded(IRegistryKey key, Object item);

		void handleItemRemoved(IRegistryKey key, Object item);

		void handleItemUpdated(IRegistryKey key, Object item);
	}

	/**
	 * Told once after a batch of item changes.
	 */
	public interface IRegistryBatchEventListener {

		void handleBatchedEvent();
	}
}
