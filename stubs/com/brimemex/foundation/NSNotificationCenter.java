// A small replacement for outside code: the foundation's notification center. Observers are called
// at once, on the thread that posts.
package com.brimemex.foundation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class NSNotificationCenter {

    static final NSNotificationCenter _defaultCenter = new NSNotificationCenter();

    /** One observation: who observes which name from which object; a null name or object matches any. */
    record Observation(Object observer, String name, Object object, BiConsumer<Object, NSDictionary> handler) {
    }

    final List<Observation> _observations = new CopyOnWriteArrayList<>();

    public static NSNotificationCenter defaultCenter() {
        return _defaultCenter;
    }

    /** The handler receives the posted object and user info whenever name and object match. */
    public void addObserver(Object observer, String name, Object object, BiConsumer<Object, NSDictionary> handler) {
        _observations.add(new Observation(observer, name, object, handler));
    }

    public void removeObserver(Object observer) {
        removeObserver(observer, null, null);
    }

    public void removeObserver(Object observer, String name, Object object) {
        _observations.removeIf(o -> (observer == null || o.observer() == observer)
            && (name == null || name.equals(o.name())) && (object == null || o.object() == object));
    }

    public void postNotification(String name, Object object) {
        postNotification(name, object, null);
    }

    public void postNotification(String name, Object object, NSDictionary userInfo) {
        for (Observation observation : _observations) {
            if ((observation.name() == null || observation.name().equals(name))
                && (observation.object() == null || observation.object() == object)) {
                observation.handler().accept(object, userInfo);
            }
        }
    }
}
