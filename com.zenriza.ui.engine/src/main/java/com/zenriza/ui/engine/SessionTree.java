/*
 * Links sessions into a tree whose nodes keep a parent pointer and a lazily created child map
 * keyed by session id.
 */
package com.zenriza.ui.engine;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;

import java.util.HashMap;
import java.util.Map;

public class SessionTree {
	public ISessionDataExchange session;
	public SessionTree parent;
	public Map<String,SessionTree> tree;
	
	public SessionTree(ISessionDataExchange s){
		this.session = s;
		this.parent = parent;
	}
	public void add(SessionTree t ){
		if(tree == null){
			tree = new HashMap<String, SessionTree>();
		}
		t.parent = this;
		// A repeated id replaces the earlier child in the map.
		tree.put(t.session.getId(), t);
	}
}
