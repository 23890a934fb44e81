package com.zenriza.ui.build.internal;

import com.zenriza.ui.custom.out.Util;

import org.eclipse.ui.console.MessageConsole;

/**
 * Console helpers of the build plug-in.
 */
final class BuildUtil {

	private BuildUtil() {
	}

	/**
	 * @return the console of that name, created when missing (see {@link Util#findConsole(String)})
	 */
	static MessageConsole findConsole(String name) {
		return Util.findConsole(name);
	}
}
