package com.zenriza.ui.common.messages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class CronMessagesTest {

	@Test
	void everyMessageIsReadOnceFromItsPropertiesFile() throws Exception {
		CronMessages messages = CronMessages.get();
		assertSame(messages, CronMessages.get());
		for (Field field : CronMessages.class.getFields()) {
			assertFalse(((String) field.get(messages)).startsWith("NLS missing message"), field.getName());
		}
	}
}
