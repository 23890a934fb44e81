package com.drarara.xdi.designer.generation.cli;

import java.nio.file.Paths;

/**
 * Paths given to the shell commands.
 */
public final class PathResolver {

	private PathResolver() {
	}

	/**
	 * Makes a path absolute: "~" stands for the user's home folder and a relative path is taken
	 * from the working folder, e.g. "out/a.pck" run from /opt gives /opt/out/a.pck.
	 *
	 * @return the absolute, normalized path, or null for null
	 */
	public static String resolveFileSystemPath(String path) {
		if (path == null) {
			return null;
		}
		String p = path.trim();
		if (p.equals("~") || p.startsWith("~/")) {
			p = System.getProperty("user.home") + p.substring(1);
		}
		return Paths.get(p).toAbsolutePath().normalize().toString();
	}
}
