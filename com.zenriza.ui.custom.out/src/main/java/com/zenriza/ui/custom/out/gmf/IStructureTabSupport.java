package com.zenriza.ui.custom.out.gmf;

/**
 * Lets an editor declare whether a structure tab is supported.
 */
public interface IStructureTabSupport {
	/**
	 * @return whether the structure tab is supported
	 */
	boolean supportStructureTab();
}
