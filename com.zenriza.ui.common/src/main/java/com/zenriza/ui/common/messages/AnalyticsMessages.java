package com.zenriza.ui.common.messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Contains methods to read analytics information
 */
public class AnalyticsMessages {
	private static final Logger logger = LogManager.getLogger(AnalyticsMessages.class);
	/** hidden constructor*/
	private AnalyticsMessages() {}
	/**
	 * Get the analytics server version specified in the version file
	 * @return the version, or null if not found
	 */
	public static String getAnalyticsVersion() {
		// Stays null when the bundle, the entry, the file or the key is missing, or when reading
		// fails.
		String version = null;
		try {
			// recuperation du bundle contenant le fichier
			Bundle bundle = Platform.getBundle("com.zenriza.ui.common.ext"); //$NON-NLS-1$
			// chargement du InputStream contenant le fichier
			if (bundle != null) {
				URL bundleUrl = bundle.getEntry("/analytics.version"); //$NON-NLS-1$
				if (bundleUrl != null) {
					// Turns the bundle entry URL into a file URL so it can be opened as a plain
					// stream.
					URL url = FileLocator.toFileURL(bundleUrl);
					if (url != null) {
						try (InputStream inputStream = url.openStream()) {
							if (inputStream != null) {
								Properties prop = new Properties();
								prop.load(inputStream);
								if (prop != null && prop.containsKey("analytics-version")) { //$NON-NLS-1$
									version = prop.getProperty("analytics-version"); //$NON-NLS-1$
								}
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first; both
			// cases log and fall back to null.
			logger.warn("unexpected", e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.warn("unexpected", e); //$NON-NLS-1$
		}
		return version;
	}
}
