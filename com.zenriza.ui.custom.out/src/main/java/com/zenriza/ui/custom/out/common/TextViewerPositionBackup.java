/*
 * Remembers a selection per message, keyed by the subclass's getKey, for up to 50 keys. Storing an
 * empty or null selection forgets the key; storing one more than 50 evicts keys in the order they
 * were first added.
 */
package com.zenriza.ui.custom.out.common;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.ISelection;

public abstract class TextViewerPositionBackup {
    
    class Position{
        int  selectionPosition;
        int selectionOffset;
        public Position(int position, int offset) {
            this.selectionOffset = offset;
            this.selectionPosition = position;
            
        }
    }
    /**
     * Holds the selections; keys and keyQueue mirror its key set, keys for membership and keyQueue
     * for eviction order.
     */
    private WeakHashMap<String, Object> backupMap = new WeakHashMap<String, Object>();
    private Queue<String> keyQueue = new LinkedList<String>();
    private Set<String> keys = new HashSet<String>();
    
    private int maxSize = 50;
    public ISelection getPosition(Object message) {
        return  (ISelection) backupMap.get(getKey(message));
    }
    
    protected abstract String getKey(Object message);
    
    public void dispose() {
        keyQueue.clear();
        backupMap.clear();
        keys.clear();
    }

    /**
     * Null messages and null keys are ignored.
     */
    public void setPosition(Object delegate,  ISelection selection) {
        if(delegate == null)
            return;
        String key  = getKey(delegate);
        
        if(key == null)
            return;
        
        if (delegate != null) {
            if(selection == null || selection.isEmpty()) {
                keys.remove(key);
                keyQueue.remove(key);
                backupMap.remove(key);
                
            }else {
                // Only a new key is queued, so replacing an existing key's selection does not move
                // it in the order.
                if(keys.add(key)) {
                    // With 50 keys stored, adding a 51st polls the oldest key and removes it from
                    // all three collections first.
                    while (keyQueue.size() >= maxSize) {
                        String oldest = keyQueue.poll();
                        keys.remove(oldest);
                        backupMap.remove(oldest);
                    }
                   keyQueue.add(key);
                }
                backupMap.put(key, selection);
            }
        }
    }
}
