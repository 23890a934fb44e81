package com.zenriza.ui.custom.out;

/**
 * Indicates that there should be no property sheet for the contributing part.
 *
 */
public interface INoPropertySheetProvider {
	

}
