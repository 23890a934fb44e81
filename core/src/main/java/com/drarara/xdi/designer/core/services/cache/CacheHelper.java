package com.drarara.xdi.designer.core.services.cache;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Reads the fragments of references between model files, written as
 * {@code <eltId>?fileId=<fileId>$name=<name>$type=map?}: the element id, then between '?' marks
 * '$'-separated key=value pairs (keys compared ignoring case).
 */
public final class CacheHelper {

	public static final String FILE_ID = "fileId";

	private CacheHelper() {
	}

	/**
	 * The element id: the fragment up to its first '?', or the whole fragment; null for null.
	 */
	public static String extractEltID(String fragment) {
		if (fragment == null) {
			return null;
		}
		int i = fragment.indexOf('?');
		return i < 0 ? fragment : fragment.substring(0, i);
	}

	/**
	 * The element id of the object's URI fragment.
	 */
	public static String extractEltID(EObject object) {
		return object == null ? null : extractEltID(EcoreUtil.getURI(object).fragment());
	}

	/**
	 * The file id the fragment carries, or null.
	 */
	public static String extractFileID(String fragment) {
		return extractEltInfo(fragment, FILE_ID);
	}

	/**
	 * The value of the key in the fragment's info part, or null when absent.
	 */
	public static String extractEltInfo(String fragment, String key) {
		if (fragment == null) {
			return null;
		}
		int start = fragment.indexOf('?');
		if (start < 0) {
			return null;
		}
		int end = fragment.indexOf('?', start + 1);
		String info = end < 0 ? fragment.substring(start + 1) : fragment.substring(start + 1, end);
		for (String pair : info.split("\\$")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(key)) {
				return pair.substring(eq + 1);
			}
		}
		return null;
	}
}
