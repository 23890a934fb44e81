package com.zenriza.ui.common.messages;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Desktop implementation of the NLS facade: one instance of each messages class for the
 * application, its public String fields filled from the properties file named after the class in
 * its package (the navigator's <code>Messages</code> reads <code>messages.properties</code>).
 */
public class NLSHelperFacadeImpl extends NLSHelperFacade {

	private static final Map<Class<?>, Object> MESSAGES = new ConcurrentHashMap<Class<?>, Object>();

	@Override
	public Object messagesGetInternal(Class<?> clazz) {
		return MESSAGES.computeIfAbsent(clazz, NLSHelperFacadeImpl::load);
	}

	private static Object load(Class<?> clazz) {
		String simpleName = clazz.getSimpleName();
		String bundleName = clazz.getPackage().getName() + "." + Character.toLowerCase(simpleName.charAt(0))
				+ simpleName.substring(1);
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object messages = constructor.newInstance();
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), clazz.getClassLoader());
			for (Field field : clazz.getFields()) {
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
					field.set(messages, bundle.containsKey(field.getName()) ? bundle.getString(field.getName())
							: "NLS missing message: " + field.getName() + " in: " + bundleName); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return messages;
		} catch (ReflectiveOperationException | MissingResourceException e) {
			throw new IllegalStateException("Cannot load messages " + bundleName, e); //$NON-NLS-1$
		}
	}
}
