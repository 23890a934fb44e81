package com.drarara.xdi.designer.core.services.cache;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the id ("id" attribute) and namespace of a model file's root element, skipping an
 * enclosing xmi:XMI element, without reading the rest of the file.
 */
public final class ModelFileReader {

	private static final String XMI_NS = "http://www.omg.org/XMI";

	/** The root's id (null when it has none) and namespace URI (null without namespace). */
	public record RootInfo(String id, String nsURI) {
	}

	private static final class Found extends SAXException {
		private static final long serialVersionUID = 1L;

		final RootInfo info;

		Found(RootInfo info) {
			this.info = info;
		}
	}

	private ModelFileReader() {
	}

	/**
	 * Returns the root information, or null when the stream holds no XML element.
	 */
	public static RootInfo read(InputStream in) throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
					if (XMI_NS.equals(uri) && "XMI".equals(localName)) {
						return;
					}
					throw new Found(new RootInfo(atts.getValue("id"), uri == null || uri.isEmpty() ? null : uri));
				}
			});
			return null;
		} catch (Found f) {
			return f.info;
		} catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
			return null;
		}
	}
}
