package com.drarara.xdi.designer.core.models;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * An error found on a model element: a code and the message shown for it.
 */
public final class ErrorCode {

	private final String code;

	private final String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Joins the messages of the errors, one per line, or gives null when there is none.
	 */
	public static String getErrorMessages(Collection<ErrorCode> errors) {
		if (errors == null || errors.isEmpty()) {
			return null;
		}
		return errors.stream().map(ErrorCode::getMessage).collect(Collectors.joining("\n"));
	}
}
