package com.zenriza.ui.common.utils;

import com.zenriza.ui.common.listener.NotificationManager;

/**
 * service provider of NotificationManager singleton (implementation specific)
 */
public interface ISingletonProvider {
	/**
	 * Implementations decide whether repeated calls return one shared instance.
	 */
	NotificationManager getInstanceInternal();
}
