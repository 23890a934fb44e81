/*
 * Declares one operation, setStat, which takes a statistics string and returns a boolean result.
 */
package com.zenriza.ui.engine.helper;

public interface IStatisticDecorator {
	boolean setStat(String stats);
}
