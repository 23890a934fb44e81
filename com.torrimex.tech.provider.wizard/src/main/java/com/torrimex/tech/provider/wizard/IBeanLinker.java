package com.torrimex.tech.provider.wizard;

import com.torrimex.md.MdNode;

/**
 * BeanLinker is the bridge between a wizard page and a MdNode 
 * 
 */
public interface IBeanLinker {
	public void setNode(MdNode node);
	
	/**
	 * Declared to throw any Exception, so callers must catch or propagate it.
	 */
	public MdNode updateMdNode() throws Exception;
	
	public Object getBean();
}
