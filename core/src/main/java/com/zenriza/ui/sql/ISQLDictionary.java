package com.zenriza.ui.sql;

import java.util.List;

/**
 * What the SQL editor knows of a statement's context: the SQL keywords and the named items (tables
 * with their columns, functions, parameters) it colours and proposes.
 */
public interface ISQLDictionary {

	/**
	 * A named entry, with its own entries (a table's columns).
	 */
	interface Item {

		/**
		 * @return the text shown and inserted
		 */
		String getLabel();

		List<Item> getChildren();

		/**
		 * @return what the entry stands for (a name, a model object)
		 */
		Object getData();
	}

	/**
	 * @return whether the word is an SQL keyword, whatever its case
	 */
	boolean isKeyword(String word);

	/**
	 * @return the keywords, upper case, sorted
	 */
	List<String> getKeywords();

	/**
	 * @return the top-level items, in the order they were added
	 */
	List<Item> getItems();

	/**
	 * @return the first top-level item whose label or data is the name, whatever its case, or
	 *         <code>null</code>
	 */
	Item getItem(String name);

	void addItem(Item item);
}
