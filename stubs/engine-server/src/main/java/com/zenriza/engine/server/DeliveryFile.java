/*
 * Stand-in engine server (a plain program standing in for the separate runtime engine, which is not part of
 * this code): a delivery file as the stand-in reads it.
 *
 * The .deliv format read here, as core's generation build file (delivery.procToDeliv) writes it (any namespace;
 * elements matched by the part of the qualified name after the prefix; blank attributes count as absent):
 *   <deliv:delivery xmlns:deliv="..." name="..." deliveryId="..." processId="..." processName="..."
 *       configurationCode="DEV PROD" packageId="..." version="..." buildUser="..." deliveryDate="2026-12-17T10:00:00"
 *       description="...">
 *     <deliv:parameter name="P1" value="default value"/>
 *     <deliv:connection name="DB"><deliv:param name="JDBC.URL" value="..."/><deliv:transaction name="T1"/></deliv:connection>
 *     <deliv:step id="id of the step in the process" name="Step1" type="..." code="text of the step"
 *         rows="10" duration="500" warning="..." error="..."/>
 *   </deliv:delivery>
 * Only the delivery element is required; the name defaults to the file name, the process name to the delivery
 * name. Steps run in file order, each for its duration in ms (the server's default when absent); a step with an
 * error fails the session there, one with a warning adds it to the session's warnings.
 */
package com.zenriza.engine.server;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

class DeliveryFile {

	static class Step {
		String id;
		String name;
		String code;
		long rows;
		long duration;
		String warning;
		String error;
	}

	final byte[] content;
	/** The delivery as IEngineClient.getDelivery answers it. */
	final Map<String, Object> info = new LinkedHashMap<>();
	final Map<String, Object> parameters = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> connections = new LinkedHashMap<>();
	final List<Step> steps = new ArrayList<>();
	String processName;

	/**
	 * @param fileName the name the delivery was sent under, which names it when the file does not
	 * @throws IllegalArgumentException when the content is not a delivery file
	 */
	DeliveryFile(byte[] content, String fileName, long defaultStepMillis) {
		this.content = content;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(new ByteArrayInputStream(content), new DefaultHandler() {
				Map<String, Object> connection;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					Attributes atts = new AttributesImpl(attributes) {
						@Override
						public String getValue(String name) {
							String value = super.getValue(name);
							return value == null || value.isBlank() ? null : value;
						}
					};
					String element = qName.substring(qName.indexOf(':') + 1);
					switch (element) {
					case "delivery":
						info.put("name", atts.getValue("name"));
						info.put("deliveryId", atts.getValue("deliveryId") != null ? atts.getValue("deliveryId") : atts.getValue("id"));
						info.put("processId", atts.getValue("processId"));
						info.put("configurationCode", atts.getValue("configurationCode"));
						info.put("packageId", atts.getValue("packageId"));
						info.put("version", atts.getValue("version"));
						info.put("buildUser", atts.getValue("buildUser"));
						info.put("deliveryDate", date(atts.getValue("deliveryDate")));
						info.put("description", atts.getValue("description"));
						processName = atts.getValue("processName");
						break;
					case "parameter":
						Map<String, Object> parameter = new LinkedHashMap<>();
						parameter.put("name", atts.getValue("name"));
						parameter.put("value", attributes.getValue("value") == null ? "" : attributes.getValue("value"));
						parameters.put(atts.getValue("name"), parameter);
						break;
					case "connection":
						connection = new LinkedHashMap<>();
						connection.put("parameter", new LinkedHashMap<String, String>());
						connection.put("transaction", new ArrayList<String>());
						connections.put(atts.getValue("name"), connection);
						break;
					case "param":
						if (connection != null) {
							((Map<String, String>) connection.get("parameter")).put(atts.getValue("name"), atts.getValue("value"));
						}
						break;
					case "transaction":
						if (connection != null) {
							((List<String>) connection.get("transaction")).add(atts.getValue("name"));
						}
						break;
					case "step":
						Step step = new Step();
						step.id = atts.getValue("id");
						step.name = atts.getValue("name") != null ? atts.getValue("name") : step.id;
						step.code = atts.getValue("code");
						step.rows = atts.getValue("rows") == null ? 0 : Long.parseLong(atts.getValue("rows"));
						step.duration = atts.getValue("duration") == null ? defaultStepMillis : Long.parseLong(atts.getValue("duration"));
						step.warning = atts.getValue("warning");
						step.error = atts.getValue("error");
						steps.add(step);
						break;
					default:
						break;
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (qName.endsWith("connection")) {
						connection = null;
					}
				}
			});
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a delivery file: " + e.getMessage(), e);
		}
		if (!info.containsKey("name")) {
			throw new IllegalArgumentException("Not a delivery file: no delivery element");
		}
		if (info.get("name") == null) {
			info.put("name", fileName == null ? "delivery" : fileName.replaceFirst("\\.deliv$", ""));
		}
		if (processName == null) {
			processName = (String) info.get("name");
		}
		info.put("parameters", parameters);
		info.put("connections", connections);
	}

	/** "2026-12-17T10:00:00", in this machine's zone, or an instant such as "2026-12-17T10:00:00Z". */
	private static Date date(String text) {
		if (text == null) {
			return null;
		}
		return text.endsWith("Z") ? Date.from(Instant.parse(text))
				: Date.from(LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant());
	}

	String getName() {
		return (String) info.get("name");
	}

	/** The first configuration code, or null. */
	String configuration() {
		String codes = (String) info.get("configurationCode");
		return codes == null || codes.isBlank() ? null : codes.trim().split(" ")[0];
	}
}
