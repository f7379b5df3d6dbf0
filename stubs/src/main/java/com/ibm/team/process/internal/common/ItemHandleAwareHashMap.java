// Stand-in for the team platform: a map whose item handle keys compare by item id, so that a
// handle finds what was put under its full item. Other keys compare by equals.
package com.ibm.team.process.internal.common;

import com.ibm.team.repository.common.IItemHandle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ItemHandleAwareHashMap<K, V> {

    private final Map<Object, V> map = new HashMap<Object, V>();

    private static Object key(Object key) {
        return key instanceof IItemHandle ? Arrays.asList(IItemHandle.class, ((IItemHandle) key).getItemId()) : key;
    }

    public V get(Object key) {
        return map.get(key(key));
    }

    public V put(K key, V value) {
        return map.put(key(key), value);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key(key));
    }

    public void clear() {
        map.clear();
    }
}
