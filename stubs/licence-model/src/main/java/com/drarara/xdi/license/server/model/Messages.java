/*
 * Stand-in for the licence-server model bean of the same name (no licence server is part of this
 * code): only the members Utils reads.
 */
package com.drarara.xdi.license.server.model;

import java.util.ArrayList;
import java.util.List;

public class Messages {

	protected List<Message> message;

	/**
	 * The live list: add to it to add messages.
	 */
	public List<Message> getMessage() {
		if (message == null) {
			message = new ArrayList<Message>();
		}
		return message;
	}
}
