package com.torrimex.ui.navigator.message;

/**
 * Desktop implementation of the NLS facade: one instance of each messages class, read from
 * <code>messages.properties</code> in its package.
 */
public class NLSHelperFacadeImpl extends NLSHelperFacade {

	private final com.zenriza.ui.common.messages.NLSHelperFacadeImpl delegate = new com.zenriza.ui.common.messages.NLSHelperFacadeImpl();

	@Override
	public Object messagesGetInternal(Class<?> clazz) {
		return delegate.messagesGetInternal(clazz);
	}
}
