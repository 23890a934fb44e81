package com.drarara.xdi.designer.core.services.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;

import com.drarara.xdi.designer.core.services.IModelUpgrader;
import com.drarara.xdi.designer.core.services.cache.ModelFileReader;

/**
 * Upgrades model files in place: a file whose root namespace is an older one of the model gets the
 * current namespace, the rest of the file unchanged. A file already current, or of another model,
 * is left as it is. The options are handed to the URI converter that reads and writes the files.
 */
abstract class ModelUpgrader implements IModelUpgrader {

	private final String currentNamespace;

	private final Pattern olderNamespace;

	ModelUpgrader(String currentNamespace, String olderNamespace) {
		this.currentNamespace = currentNamespace;
		this.olderNamespace = Pattern.compile(olderNamespace);
	}

	@Override
	public void upgradeModels(Collection<URI> models, Map<String, Object> options, PrintWriter writer, boolean trace)
			throws Exception {
		for (URI uri : models) {
			byte[] content;
			try (InputStream in = URIConverter.INSTANCE.createInputStream(uri, options)) {
				content = in.readAllBytes();
			}
			ModelFileReader.RootInfo root = ModelFileReader.read(new ByteArrayInputStream(content));
			if (root == null) {
				throw new IOException("No XML model in " + uri);
			}
			String namespace = root.nsURI();
			if (namespace == null || !olderNamespace.matcher(namespace).matches()) {
				writer.println("Left as it is: " + uri + (trace ? " (namespace " + namespace + ")" : ""));
				continue;
			}
			// One char a byte, so every other byte of the file is written back as it was read.
			String text = new String(content, StandardCharsets.ISO_8859_1)
					.replace('"' + namespace + '"', '"' + currentNamespace + '"')
					.replace('\'' + namespace + '\'', '\'' + currentNamespace + '\'');
			try (OutputStream out = URIConverter.INSTANCE.createOutputStream(uri, options)) {
				out.write(text.getBytes(StandardCharsets.ISO_8859_1));
			}
			writer.println("Upgraded: " + uri + (trace ? " (" + namespace + " -> " + currentNamespace + ")" : ""));
		}
	}
}
