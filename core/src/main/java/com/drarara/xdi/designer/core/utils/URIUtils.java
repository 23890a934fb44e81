package com.drarara.xdi.designer.core.utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

/**
 * Conversions between EMF URIs and workspace paths.
 */
public final class URIUtils {

	private URIUtils() {
	}

	/**
	 * Gives the workspace path of a platform resource URI ("platform:/resource/p/a.map" gives
	 * "/p/a.map"), or the decoded path of any other URI. The fragment is ignored.
	 */
	public static IPath toPath(URI uri) {
		uri = uri.trimFragment();
		if (uri.isPlatform()) {
			return new Path(uri.toPlatformString(true));
		}
		return new Path(URI.decode(uri.path()));
	}

	/**
	 * Gives the platform resource URI of a workspace path ("/p/a.map" gives
	 * "platform:/resource/p/a.map"), encoded.
	 */
	public static URI convertIPathToEMFURI2(IPath path) {
		return URI.createPlatformResourceURI(path.toString(), true);
	}
}
