// A small replacement for outside code: the foundation's comparator and its ordering constants.
package com.brimemex.foundation;

public abstract class NSComparator {

    public static final int OrderedAscending = -1;
    public static final int OrderedSame = 0;
    public static final int OrderedDescending = 1;

    /** Orders strings by String.compareTo. */
    public static final NSComparator AscendingStringComparator = new NSComparator() {
        public int compare(Object object1, Object object2) {
            return Integer.signum(((String)object1).compareTo((String)object2));
        }
    };

    public abstract int compare(Object object1, Object object2) throws ComparisonException;

    public static class ComparisonException extends Exception {
    }
}
