// A small replacement for outside code: the foundation's immutable set.
package com.brimemex.foundation;

import java.util.HashSet;
import java.util.Set;

public class NSSet {

    final Set<Object> _objects = new HashSet<>();

    public NSSet() {
    }

    public NSSet(NSArray array) {
        _objects.addAll(array._objects);
    }

    public boolean containsObject(Object object) {
        return _objects.contains(object);
    }
}
