/*
 * Stand-in engine server (a plain program standing in for the separate runtime engine, which is not part of
 * this code): the session pages the designer's Session monitoring editor shows, graphSession/graph.html and
 * graphSession/timeline.html?sessionId=..&stepId=.. . Clicking a step calls the page function
 * clickHandler(sessionId, actionId, stepId, name) that the designer installs in its browser.
 */
package com.zenriza.engine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SessionPages implements HttpHandler {

	private static final String[] STATE_COLORS = { "0", "#dddddd", "1", "#8fd18f", "2", "#8fb8e8", "-1", "#e88f8f", "-2", "#e8c88f" };

	private final Engine engine;

	SessionPages(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		if (exchange.getRequestURI().getRawQuery() != null) {
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		Object[] snapshot = engine.snapshot(query.get("sessionId"));
		int code = 200;
		String page;
		if (snapshot == null) {
			code = 404;
			page = html("No session", "<p>No session " + escape(query.get("sessionId")) + "</p>", false);
		} else if (path.endsWith("/graph.html")) {
			page = graph(snapshot, query.get("stepId"));
		} else if (path.endsWith("/timeline.html")) {
			page = timeline(snapshot, query.get("stepId"));
		} else {
			code = 404;
			page = html("Not found", "<p>No page " + escape(path) + "</p>", false);
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@SuppressWarnings("unchecked")
	private static String graph(Object[] snapshot, String stepId) {
		Map<String, Object> session = (Map<String, Object>) snapshot[0];
		StringBuilder b = new StringBuilder(header(session));
		b.append("<div class='flow'>");
		for (Map<String, Object> action : (List<Map<String, Object>>) snapshot[1]) {
			if (action.get("parentId") == null) {
				continue;
			}
			b.append(step(session, action, "box")).append(escape(shortName(action))).append("<br><small>")
					.append(stateName((Integer) action.get("state"))).append("</small></div><span class='arrow'>&rarr;</span>");
		}
		b.append("</div>");
		return html("Session " + session.get("name"), b.toString(), true).replace("<!--NAV-->", nav(snapshot, stepId));
	}

	@SuppressWarnings("unchecked")
	private static String timeline(Object[] snapshot, String stepId) {
		Map<String, Object> session = (Map<String, Object>) snapshot[0];
		List<Map<String, Object>> actions = (List<Map<String, Object>>) snapshot[1];
		long start = session.get("beginDate") == null ? 0 : ((Date) session.get("beginDate")).getTime();
		long end = session.get("endDate") == null ? System.currentTimeMillis() : ((Date) session.get("endDate")).getTime();
		double scale = 600.0 / Math.max(1, end - start);
		StringBuilder b = new StringBuilder(header(session));
		b.append("<table>");
		for (Map<String, Object> action : actions) {
			if (action.get("parentId") == null) {
				continue;
			}
			Date from = (Date) action.get("beginDate");
			Date to = (Date) action.get("endDate");
			long left = from == null ? 0 : from.getTime() - start;
			long width = from == null ? 0 : (to == null ? end : to.getTime()) - from.getTime();
			b.append("<tr><td>").append(escape(shortName(action))).append("</td><td class='line'>")
					.append(step(session, action, "bar").replace("style='", "style='margin-left:" + (int) (left * scale)
							+ "px;width:" + Math.max(4, (int) (width * scale)) + "px;"))
					.append(width > 0 ? width + " ms" : "").append("</div></td></tr>");
		}
		b.append("</table>");
		return html("Session " + session.get("name"), b.toString(), true).replace("<!--NAV-->", nav(snapshot, stepId));
	}

	private static String header(Map<String, Object> session) {
		return "<h3>" + escape((String) session.get("name")) + " <small>session " + escape((String) session.get("id")) + ", "
				+ statusName((Integer) session.get("status")) + "</small></h3>";
	}

	private static String step(Map<String, Object> session, Map<String, Object> action, String cssClass) {
		return "<div class='" + cssClass + "' style='background:" + color((Integer) action.get("state")) + "' title='"
				+ escape((String) action.get("name")) + "' onclick=\"if (window.clickHandler) clickHandler('"
				+ js((String) session.get("id")) + "','" + js((String) action.get("id")) + "','" + js((String) action.get("srcId"))
				+ "','" + js((String) action.get("name")) + "')\">";
	}

	/** The navigation path the designer reads from renderer.navState: the root action, then the step asked for. */
	@SuppressWarnings("unchecked")
	private static String nav(Object[] snapshot, String stepId) {
		String root = (String) ((List<Map<String, Object>>) snapshot[1]).get(0).get("id");
		String items = "'" + js(root) + "'" + (stepId != null && !stepId.equals(root) && !stepId.equals("null") ? ",'" + js(stepId) + "'" : "");
		return "<script>var renderer = { navState: { items: [" + items + "], current: " + (items.contains(",") ? 1 : 0) + " } };</script>";
	}

	private static String html(String title, String body, boolean refresh) {
		return "<!DOCTYPE html><html><head><meta charset='UTF-8'><title>" + escape(title) + "</title>"
				+ (refresh ? "<meta http-equiv='refresh' content='2'>" : "")
				+ "<style>body{font-family:sans-serif;font-size:12px} .flow{display:flex;flex-wrap:wrap;align-items:center}"
				+ " .box{border:1px solid #555;border-radius:4px;padding:8px;cursor:pointer;text-align:center;min-width:80px}"
				+ " .arrow{margin:0 6px} .bar{height:16px;cursor:pointer;border:1px solid #555;white-space:nowrap}"
				+ " td.line{width:650px}</style><!--NAV--></head><body>" + body + "</body></html>";
	}

	private static String shortName(Map<String, Object> action) {
		String name = (String) action.get("name");
		return name.substring(name.lastIndexOf('/') + 1);
	}

	private static String color(Integer state) {
		for (int i = 0; i < STATE_COLORS.length; i += 2) {
			if (STATE_COLORS[i].equals(String.valueOf(state))) {
				return STATE_COLORS[i + 1];
			}
		}
		return "#ffffff";
	}

	private static String stateName(Integer state) {
		switch (state) {
		case Engine.EXECUTED: return "executed";
		case Engine.RUNNING: return "running";
		case Engine.WITH_ERRORS: return "with errors";
		case Engine.KILLED: return "killed";
		default: return "not executed";
		}
	}

	private static String statusName(Integer status) {
		return status == Engine.PREPARED ? "prepared" : stateName(status);
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	private static String js(String text) {
		return text == null ? "" : escape(text.replace("\\", "\\\\").replace("'", "\\'"));
	}
}
