package com.zenriza.ui.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

import com.zenriza.ui.engine.WatchEngine.ISessionListenerManager;
import com.zenriza.ui.engine.WatchEngine.IUIListener;

/**
 * OSGi declarative-services component published as ISessionListenerManager. The framework calls
 * bind and unbind for each IUIListener service. Each listener is filed under its modelId service
 * property and under its sessionId service property, in two maps of sets. getListeners and
 * getListenersBySession return snapshot copies, so callers never iterate the live sets.
 */
@Component(service = ISessionListenerManager.class)
public class ComponentSessionListenerManager implements ISessionListenerManager
{
    /**
     * Each map's lock also guards the HashSet values inside; callers get copies of them.
     */
    private Map<String, Collection<IUIListener>> listenerMapByModelId = Collections.synchronizedMap(new HashMap<>());
    /**
     * Same layout and locking rule as the model map, keyed by session id.
     */
    private Map<String, Collection<IUIListener>> listenerMapBySessionId = Collections.synchronizedMap(new HashMap<>());
    
    /**
     * The reference is dynamic and multiple, so bind and unbind can run at any time while lookups
     * are in progress, which is why every access locks.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unbind", cardinality = ReferenceCardinality.MULTIPLE)
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void bind(IUIListener sessionListener, Map serviceProperties)
    {
        String modelId = (String) serviceProperties.get("com.zenriza.ui.engine.IUIListener.modelId");
        // A listener with neither property is not indexed, and one with both appears in both maps.
        if (modelId != null) {
            // The wrapper locks only single calls, so the get-then-put is held under the map's own
            // lock to keep it atomic.
            synchronized (listenerMapByModelId) {
                Collection<IUIListener> c = listenerMapByModelId.get(modelId);
                // A HashSet stores a listener bound twice under the same id only once.
                if (c == null) listenerMapByModelId.put(modelId, c = new HashSet<>());
                c.add(sessionListener);
            }
        }
        String sessionId = (String) serviceProperties.get("com.zenriza.ui.engine.IUIListener.sessionId");
        if (sessionId != null) {
            synchronized (listenerMapBySessionId) {
                Collection<IUIListener> c = listenerMapBySessionId.get(sessionId);
                if (c == null) listenerMapBySessionId.put(sessionId, c = new HashSet<>());
                c.add(sessionListener);
            }
        }
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void unbind(IUIListener sessionListener, Map serviceProperties)
    {
        String modelId = (String) serviceProperties.get("com.zenriza.ui.engine.IUIListener.modelId");
        if (modelId != null) {
            synchronized (listenerMapByModelId) {
                Collection<IUIListener> c = listenerMapByModelId.get(modelId);
                if (c != null) {
                    // Unbinding a listener that was never bound here changes nothing.
                    c.remove(sessionListener);
                    // Empty sets are dropped so ids with no listeners fall back to the empty list
                    // in the getters.
                    if (c.isEmpty()) listenerMapByModelId.remove(modelId);
                }
            }
        }
        String sessionId = (String) serviceProperties.get("com.zenriza.ui.engine.IUIListener.sessionId");
        if (sessionId != null) {
            synchronized (listenerMapBySessionId) {
                Collection<IUIListener> c = listenerMapBySessionId.get(sessionId);
                if (c != null) {
                    c.remove(sessionListener);
                    if (c.isEmpty()) listenerMapBySessionId.remove(sessionId);
                }
            }
        }
    }
    
    /**
     * Returns a copy of the set held in the map. An unknown id gives an immutable empty
     * list.
     */
    @Override
    public Collection<IUIListener> getListeners(String modelId)
    {
        synchronized (listenerMapByModelId) {
            Collection<IUIListener> c = listenerMapByModelId.get(modelId);
            if (c == null) return Collections.emptyList();
            // Copied inside the lock so that later bind or unbind calls do not affect what the
            // caller iterates.
            return new HashSet<>(c);
        }
    }

    @Override
    public Collection<IUIListener> getListenersBySession(String sessionId)
    {
        synchronized (listenerMapBySessionId) {
            Collection<IUIListener> c = listenerMapBySessionId.get(sessionId);
            if (c == null) return Collections.emptyList();
            // Snapshot taken under the session map's lock, for the same reason as in getListeners.
            return new HashSet<>(c);
        }
    }

}
