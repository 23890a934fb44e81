/*
 * Stand-in for the runtime engine's client API: a command console on an engine. It reads lines from its input;
 * "connect <host> <port> [<user> <password>]" logs in to an engine, "exit" ends, any other line runs on the
 * engine ("help" lists its commands) and its output is printed.
 */
package com.zenriza.engine.command;

import com.drarara.xdi.engine.common.EngineFactory;
import com.zenriza.engine.core.IEngineClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class EngineCommandsRemote {

	private final InputStream in;
	private final PrintStream out;
	private IEngineClient engine;

	public EngineCommandsRemote(InputStream in, PrintStream out) {
		this.in = in;
		this.out = out;
	}

	/**
	 * Whether the line may run; subclasses print why not. Blank lines do not run.
	 */
	protected boolean checkLine(String line, PrintStream out) {
		return !line.isBlank();
	}

	/**
	 * Reads and runs lines until "exit" or the end of the input.
	 */
	public void executeNew() {
		out.println("Engine console: connect <host> <port> [<user> <password>], then engine commands (help); exit to end.");
		out.print("> ");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				if (line.equals("exit")) {
					break;
				}
				if (checkLine(line, out)) {
					execute(line);
				}
				out.print("> ");
			}
		} catch (IOException e) {
			out.println(e.getMessage());
		}
		out.println("Bye.");
	}

	private void execute(String line) {
		String[] words = line.split("\\s+");
		try {
			if (words[0].equals("connect")) {
				if (words.length < 3) {
					out.println("usage: connect <host> <port> [<user> <password>]");
					return;
				}
				Map<String, String> credentials = new HashMap<>();
				if (words.length >= 5) {
					credentials.put("user", words[3]);
					credentials.put("password", words[4]);
				}
				engine = EngineFactory.getEngine(words[1], Integer.parseInt(words[2]), credentials).getRemoteObject();
				out.println("Connected to " + words[1] + ":" + words[2] + " (engine " + engine.getEngineVersion() + ")");
			} else if (engine == null) {
				out.println("Not connected: connect <host> <port> [<user> <password>] first.");
			} else {
				out.println(engine.executeCommand(line));
			}
		} catch (IOException | NumberFormatException e) {
			out.println("Error: " + e.getMessage());
		}
	}
}
