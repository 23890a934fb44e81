/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;

/**
 * Cross-reference adapter that resolves proxies only when asked to.
 */
public class CrossReferenceAdapter extends ECrossReferenceAdapter {

	private final boolean resolve;

	public CrossReferenceAdapter() {
		this(true);
	}

	public CrossReferenceAdapter(boolean resolve) {
		this.resolve = resolve;
	}

	protected boolean resolve() {
		return resolve;
	}

	public static CrossReferenceAdapter getExistingCrossReferenceAdapter(Notifier notifier) {
		for (Adapter adapter : notifier.eAdapters()) {
			if (adapter instanceof CrossReferenceAdapter) {
				return (CrossReferenceAdapter) adapter;
			}
		}
		return null;
	}
}
