package com.zenriza.ui.common.listener;

import com.zenriza.ui.common.utils.ISingletonProvider;

/**
 * Desktop implementation of the <code>NotificationManager</code> singleton: the provider is the
 * one manager of the application.
 */
public class NotificationManagerImpl extends NotificationManager implements ISingletonProvider {

	@Override
	public NotificationManager getInstanceInternal() {
		return this;
	}
}
