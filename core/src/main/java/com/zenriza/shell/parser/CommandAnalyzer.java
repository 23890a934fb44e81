package com.zenriza.shell.parser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sets the {@link ShellCommandParameter} fields of a {@link ShellCommand} from a command line such
 * as {@code -package "/tmp/a b.pck" -verbose}.
 * <ul>
 * <li>a parameter is "-name" followed by its value; a value holding spaces is written between
 * double quotes, in which \" stands for a quote and \\ for a backslash;</li>
 * <li>a boolean parameter is a flag: "-name" sets it, "-name true|false" sets the given
 * value;</li>
 * <li>a parameter the line does not give is reset (false or null);</li>
 * <li>an unknown or repeated parameter, a missing value, a value without a parameter and an
 * unterminated quote are errors.</li>
 * </ul>
 */
public class CommandAnalyzer {

	/** A word of the line; quoted words are always values. */
	private static class Token {
		final String text;
		final boolean quoted;

		Token(String text, boolean quoted) {
			this.text = text;
			this.quoted = quoted;
		}

		boolean isCommutator() {
			return !quoted && text.startsWith("-") && text.length() > 1;
		}
	}

	/**
	 * @param command a {@link ShellCommand}
	 * @param line    its parameters
	 * @throws IllegalArgumentException when the line does not fit the command's parameters
	 */
	public void prepare(Object command, String line) throws Exception {
		if (!command.getClass().isAnnotationPresent(ShellCommand.class)) {
			throw new IllegalArgumentException(command.getClass().getName() + " is not a shell command");
		}
		Map<String, Field> fields = new HashMap<>();
		for (Class<?> c = command.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ShellCommandParameter parameter = field.getAnnotation(ShellCommandParameter.class);
				if (parameter != null && fields.putIfAbsent(parameter.commutator(), field) == null) {
					// a parameter left out of this line takes its default again, not the previous line's value
					field.setAccessible(true);
					field.set(command, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}

		List<Token> tokens = tokenize(line == null ? "" : line);
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < tokens.size(); i++) {
			Token token = tokens.get(i);
			if (!token.isCommutator()) {
				throw new IllegalArgumentException("Unexpected value " + token.text);
			}
			String name = token.text.substring(1);
			Field field = fields.get(name);
			if (field == null) {
				throw new IllegalArgumentException("Unknown parameter -" + name);
			}
			if (!seen.add(name)) {
				throw new IllegalArgumentException("Parameter -" + name + " given twice");
			}
			Token next = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
			Object value;
			if (field.getType() == boolean.class || field.getType() == Boolean.class) {
				if (next != null && !next.quoted
						&& ("true".equalsIgnoreCase(next.text) || "false".equalsIgnoreCase(next.text))) {
					value = Boolean.valueOf(next.text);
					i++;
				} else {
					value = Boolean.TRUE;
				}
			} else if (field.getType() == String.class) {
				if (next == null || next.isCommutator()) {
					throw new IllegalArgumentException("Missing value for parameter -" + name);
				}
				value = next.text;
				i++;
			} else {
				throw new IllegalArgumentException("Unsupported type of parameter -" + name);
			}
			field.setAccessible(true);
			field.set(command, value);
		}
	}

	private static List<Token> tokenize(String line) {
		List<Token> tokens = new ArrayList<>();
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"') {
				StringBuilder value = new StringBuilder();
				i++;
				boolean closed = false;
				while (i < line.length()) {
					c = line.charAt(i++);
					if (c == '\\' && i < line.length() && (line.charAt(i) == '"' || line.charAt(i) == '\\')) {
						value.append(line.charAt(i++));
					} else if (c == '"') {
						closed = true;
						break;
					} else {
						value.append(c);
					}
				}
				if (!closed) {
					throw new IllegalArgumentException("Unterminated quote in " + line);
				}
				if (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
					throw new IllegalArgumentException("Missing space after quoted value \"" + value + "\"");
				}
				tokens.add(new Token(value.toString(), true));
			} else {
				int start = i;
				while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
					if (line.charAt(i) == '"') {
						throw new IllegalArgumentException("Misplaced quote in " + line.substring(start));
					}
					i++;
				}
				tokens.add(new Token(line.substring(start, i), false));
			}
		}
		return tokens;
	}
}
