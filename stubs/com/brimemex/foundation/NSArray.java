// A small replacement for outside code: the foundation's immutable array, backed by a java.util.List.
package com.brimemex.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

public class NSArray {

    final List<Object> _objects = new ArrayList<>();

    public NSArray() {
    }

    public NSArray(NSArray otherArray) {
        _objects.addAll(otherArray._objects);
    }

    public static NSArray componentsSeparatedByString(String string, String separator) {
        NSArray array = new NSArray();
        Collections.addAll(array._objects, (Object[])string.split(Pattern.quote(separator), -1));
        return array;
    }

    public int count() {
        return _objects.size();
    }

    public Object objectAtIndex(int index) {
        return _objects.get(index);
    }

    /** Enumerates a snapshot, so the array may change while it is walked. */
    public Enumeration objectEnumerator() {
        return Collections.enumeration(new ArrayList<>(_objects));
    }

    public boolean containsObject(Object object) {
        return _objects.contains(object);
    }

    public Object lastObject() {
        return _objects.isEmpty() ? null : _objects.get(_objects.size() - 1);
    }

    public NSArray subarrayWithRange(NSRange range) {
        NSArray array = new NSArray();
        array._objects.addAll(_objects.subList(range._location, range._location + range._length));
        return array;
    }

    public String componentsJoinedByString(String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < _objects.size(); i++) {
            if (i > 0) joined.append(separator);
            joined.append(_objects.get(i));
        }
        return joined.toString();
    }

    public NSArray sortedArrayUsingComparator(NSComparator comparator) throws NSComparator.ComparisonException {
        NSArray array = new NSArray(this);
        _sort(array._objects, comparator);
        return array;
    }

    static void _sort(List<Object> objects, NSComparator comparator) throws NSComparator.ComparisonException {
        try {
            objects.sort((a, b) -> {
                try {
                    return comparator.compare(a, b);
                } catch (NSComparator.ComparisonException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (IllegalStateException e) {
            if (e.getCause() instanceof NSComparator.ComparisonException) throw (NSComparator.ComparisonException)e.getCause();
            throw e;
        }
    }
}
