// A small replacement for outside code: an attribute of an EO entity.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSDictionary;

public class EOAttribute {

    final String _name;
    final String _valueClassName;

    EOAttribute(NSDictionary plist) {
        _name = (String)plist.objectForKey("name");
        _valueClassName = (String)plist.objectForKey("valueClassName");
    }

    public String name() {
        return _name;
    }

    public String valueClassName() {
        return _valueClassName;
    }
}
