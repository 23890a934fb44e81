package com.zenriza.ui.common.utils;

import org.eclipse.swt.graphics.Image;

/**
 * An IBaseLabelProviderViewer
 */
public interface IBaseLabelProviderViewer {
	/**
	 * Get the text.
	 * @return the text.
	 */
	String getText();

	/**
	 * Get the image.
	 * @return the image.
	 */
	Image getImage();
}
