// A small replacement for outside code: the foundation's dictionary, backed by a LinkedHashMap.
package com.brimemex.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSDictionary {

    final Map<Object, Object> _map = new LinkedHashMap<>();

    public NSDictionary() {
    }

    public Object objectForKey(Object key) {
        return key == null ? null : _map.get(key);
    }

    public NSArray allKeys() {
        NSArray array = new NSArray();
        array._objects.addAll(_map.keySet());
        return array;
    }

    public NSArray allValues() {
        NSArray array = new NSArray();
        array._objects.addAll(_map.values());
        return array;
    }

    /** Enumerates a snapshot of the values. */
    public Enumeration objectEnumerator() {
        return Collections.enumeration(new ArrayList<>(_map.values()));
    }

    /** Key-value coding on a dictionary: sets the entry, or removes it for a null value. */
    public void takeValueForKey(Object value, String key) {
        if (value == null) _map.remove(key);
        else _map.put(key, value);
    }
}
