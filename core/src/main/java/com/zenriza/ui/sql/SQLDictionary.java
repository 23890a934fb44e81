/*
 * Holds one fixed, sorted keyword list shared by every instance, and a per-instance list of items
 * kept in the order addItem receives them; lookups on both ignore case.
 */
package com.zenriza.ui.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The standard SQL keywords, and the items its users add.
 */
public class SQLDictionary implements ISQLDictionary {

	/**
	 * The TreeSet sorts and deduplicates the words before they are copied into the list; isKeyword
	 * relies on this order, since binarySearch gives no meaningful answer on an unsorted list.
	 */
	private static final List<String> KEYWORDS = Collections.unmodifiableList(new ArrayList<String>(new TreeSet<String>(
			Arrays.asList("ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE", "CAST", "COLUMN",
					"COMMIT", "CONSTRAINT", "CREATE", "CROSS", "DATABASE", "DEFAULT", "DELETE", "DESC", "DISTINCT",
					"DROP", "ELSE", "END", "EXCEPT", "EXISTS", "FOREIGN", "FROM", "FULL", "GRANT", "GROUP", "HAVING",
					"IN", "INDEX", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "LIMIT",
					"MERGE", "MINUS", "NOT", "NULL", "ON", "OR", "ORDER", "OUTER", "PRIMARY", "REFERENCES", "RIGHT",
					"ROLLBACK", "SELECT", "SET", "TABLE", "THEN", "TRUNCATE", "UNION", "UNIQUE", "UPDATE", "USING",
					"VALUES", "VIEW", "WHEN", "WHERE", "WITH"))));

	private final List<Item> items = new ArrayList<Item>();

	public boolean isKeyword(String word) {
		// Upper-casing with Locale.ROOT makes "Select" become "SELECT", which is found at a
		// non-negative index; a null word throws NullPointerException.
		return Collections.binarySearch(KEYWORDS, word.toUpperCase(Locale.ROOT)) >= 0;
	}

	public List<String> getKeywords() {
		return KEYWORDS;
	}

	public List<Item> getItems() {
		return items;
	}

	public Item getItem(String name) {
		for (Item item : items) {
			// The label is compared before the data's text, and the first match in insertion order
			// is returned, so a later item with the same name is never found.
			if (name.equalsIgnoreCase(item.getLabel())
					|| (item.getData() != null && name.equalsIgnoreCase(item.getData().toString()))) {
				return item;
			}
		}
		return null;
	}

	public void addItem(Item item) {
		items.add(item);
	}
}
