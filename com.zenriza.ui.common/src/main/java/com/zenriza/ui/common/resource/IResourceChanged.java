package com.zenriza.ui.common.resource;

/**
 * An IResource object when it changes.
 */
public interface IResourceChanged extends IResource {
}
