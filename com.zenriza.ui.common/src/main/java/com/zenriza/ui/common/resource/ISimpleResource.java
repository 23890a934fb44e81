package com.zenriza.ui.common.resource;

/**
 * An empty interface representing any class, role object. 
 */
public interface ISimpleResource {
	
}
