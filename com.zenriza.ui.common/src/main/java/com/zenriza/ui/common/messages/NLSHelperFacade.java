package com.zenriza.ui.common.messages;

import com.torrimex.ui.tools.ImplementationLoader;

/**
 * Helper class to get NLSed messages.
 */
public abstract class NLSHelperFacade {
	/**
	 * Base name is built from the package, giving "com.zenriza.ui.common.messages.cronMessages".
	 */
	protected static final String BUNDLE_NAME = CronMessages.class.getPackage().getName() + ".cronMessages"; //$NON-NLS-1$
	
	/** implementation factory*/
	private static final NLSHelperFacade IMPL = (NLSHelperFacade) ImplementationLoader.newInstance(NLSHelperFacade.class);

	/**
	 * @param clazz Class containing messages forms the NLS
	 * @return The NLS instance containing messages. 
	 */
	public abstract Object messagesGetInternal(Class<?> clazz);

	/**
	 * @return messages get by classpath
	 */
	public static CronMessages messagesGet(Class<?> clazz) {
		// The result is always cast to CronMessages, whatever class is passed.
		return (CronMessages) IMPL.messagesGetInternal(clazz);
	}


}
