// A small replacement for outside code: the foundation's mutable dictionary.
package com.brimemex.foundation;

public class NSMutableDictionary extends NSDictionary {

    public NSMutableDictionary() {
    }

    public void setObjectForKey(Object object, Object key) {
        _map.put(key, object);
    }

    public Object removeObjectForKey(Object key) {
        return _map.remove(key);
    }
}
