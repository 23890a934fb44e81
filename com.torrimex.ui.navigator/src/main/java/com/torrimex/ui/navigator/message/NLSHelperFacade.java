package com.torrimex.ui.navigator.message;

import com.torrimex.ui.tools.ImplementationLoader;

/**
 * Helper class to get NLSed messages.
 */
public abstract class NLSHelperFacade {

	/** implementation factory */
	private static final NLSHelperFacade IMPL = (NLSHelperFacade) ImplementationLoader.newInstance(NLSHelperFacade.class);

	/**
	 * @param clazz Class containing messages forms the NLS
	 * @return The NLS instance containing messages.
	 */
	public abstract Object messagesGetInternal(Class<?> clazz);

	/**
	 * @return messages get by classpath
	 */
	public static Messages messagesGet(Class<?> clazz) {
		return (Messages) IMPL.messagesGetInternal(clazz);
	}
}
