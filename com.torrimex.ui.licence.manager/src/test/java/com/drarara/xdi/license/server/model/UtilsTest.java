/*
 * Checks three static helpers of Utils: printing a Messages list as one line, ordering sessions by
 * date, and telling whether a designer is static. Two small builders create the inputs, so each
 * test can set exactly the fields a helper reads.
 */
package com.drarara.xdi.license.server.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;

class UtilsTest {

	/**
	 * Leaves the value as given, including null or empty, so the printing rules for missing values
	 * can be checked.
	 */
	private static Message message(String code, String value) {
		Message m = new Message();
		m.setCode(code);
		m.setValue(value);
		return m;
	}

	/**
	 * Parses an XML date-time string into the session date, or leaves the date null, so
	 * compareSession gets both kinds of input.
	 */
	private static Session session(String date) throws Exception {
		Session s = new Session();
		s.setSessionDate(date == null ? null : DatatypeFactory.newInstance().newXMLGregorianCalendar(date));
		return s;
	}

	@Test
	void messagesAreJoinedAndEmptyValuesLeftOut() {
		Messages messages = new Messages();
		// An empty list prints as an empty string, with no separator.
		assertEquals("", Utils.printMessages(messages));
		messages.getMessage().add(message("E1", "x"));
		messages.getMessage().add(message("E2", ""));
		messages.getMessage().add(message("E3", null));
		// A message with an empty or null value prints as its code alone; messages are joined with
		// " | " in list order.
		assertEquals("E1: x | E2 | E3", Utils.printMessages(messages));
	}

	@Test
	void nullSessionsAndDatesSortFirst() throws Exception {
		// A null session sorts before any session, and a null date before any date; results are
		// exactly -1, 0 or 1.
		assertEquals(0, Utils.compareSession(null, null));
		assertEquals(-1, Utils.compareSession(null, session(null)));
		assertEquals(1, Utils.compareSession(session(null), null));
		assertEquals(0, Utils.compareSession(session(null), session(null)));
		assertEquals(-1, Utils.compareSession(session(null), session("2024-01-01T00:00:00Z")));
		assertEquals(-1, Utils.compareSession(session("2024-01-01T00:00:00Z"), session("2024-02-01T00:00:00Z")));
		assertEquals(1, Utils.compareSession(session("2024-02-01T00:00:00Z"), session("2024-01-01T00:00:00Z")));
	}

	/**
	 * An empty host name alone does not make the designer static, while a set user name does.
	 */
	@Test
	void aDesignerIsStaticWhenAnyIdentityIsSet() {
		Designer designer = new Designer();
		designer.setHostName("");
		assertFalse(Utils.isDesignerStatic(designer));
		designer.setUserName("bob");
		assertTrue(Utils.isDesignerStatic(designer));
	}
}
