/*
 * Declares one operation, unload, taking an array of nodes.
 */
package com.zenriza.ui.custom.out.common;

public interface Unloadable {
    
    public void unload(Object[] nodes);

}
