// A small replacement for outside code: the foundation's mutable array.
package com.brimemex.foundation;

public class NSMutableArray extends NSArray {

    public NSMutableArray() {
    }

    public NSMutableArray(NSArray otherArray) {
        super(otherArray);
    }

    public void addObject(Object object) {
        _objects.add(object);
    }

    public void addObjectsFromArray(NSArray otherArray) {
        _objects.addAll(otherArray._objects);
    }

    public Object removeObjectAtIndex(int index) {
        return _objects.remove(index);
    }

    public void replaceObjectAtIndex(int index, Object object) {
        _objects.set(index, object);
    }

    /** Removes every element that is this very object, whatever equals says. */
    public void removeIdenticalObject(Object object) {
        _objects.removeIf(element -> element == object);
    }

    public void removeAllObjects() {
        _objects.clear();
    }

    public void sortUsingComparator(NSComparator comparator) throws NSComparator.ComparisonException {
        _sort(_objects, comparator);
    }
}
