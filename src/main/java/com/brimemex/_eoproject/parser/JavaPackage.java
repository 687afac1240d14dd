package com.brimemex._eoproject.parser;

import com.brimemex._eoproject._EOProjectExtensions;
import com.brimemex.foundation.NSMutableDictionary;

import java.util.Enumeration;

/**
 * The parsed Java classes of a context. new JavaPackage() is the root, which knows every class by
 * its full name; a class added again under the same full name replaces the earlier one.
 */
public class JavaPackage {

    /**
     * Keyed by full class name and guarded by its own monitor, since a parse may add classes from
     * a background thread.
     */
    NSMutableDictionary _classes = new NSMutableDictionary();

    public JavaPackage() {
        super();
    }

    public void addClass(JavaClass javaClass) {
        synchronized (_classes) {
            _classes.setObjectForKey(javaClass, javaClass.fullClassname());
        }
    }

    /**
     * Finds a class by its full name or, failing that, by its simple name, so "Movie" finds
     * "com.example.Movie". Returns null when neither matches.
     */
    public JavaClass findClassWithName(String name) {
        synchronized (_classes) {
            // An exact full name wins before any simple-name scan.
            JavaClass javaClass = (JavaClass)_classes.objectForKey(name);
            Enumeration enumerator = _classes.objectEnumerator();
            while (javaClass == null && enumerator.hasMoreElements()) {
                JavaClass candidate = (JavaClass)enumerator.nextElement();
                // lastJavaComponent gives null for an undotted name, so a default-package class is
                // found only by the exact lookup.
                if (name.equals(_EOProjectExtensions.lastJavaComponent(candidate.fullClassname()))) {
                    javaClass = candidate;
                }
            }
            return javaClass;
        }
    }
}
