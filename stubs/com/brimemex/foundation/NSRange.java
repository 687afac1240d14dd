// A small replacement for outside code: the foundation's range, a location and a length.
package com.brimemex.foundation;

public class NSRange {

    final int _location;
    final int _length;

    public NSRange(int location, int length) {
        _location = location;
        _length = length;
    }
}
