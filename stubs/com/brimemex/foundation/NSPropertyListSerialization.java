// A small replacement for outside code: the foundation's property list reader. dd-plist parses
// the text; this turns what it gives into NSArray, NSDictionary and String.
package com.brimemex.foundation;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NSPropertyListSerialization {

    public static Object propertyListWithPathURL(URL url) {
        return propertyListFromString(_NSStringUtilities.stringFromPathURL(url));
    }

    public static NSArray arrayForString(String string) {
        return (NSArray)propertyListFromString(string);
    }

    static Object propertyListFromString(String string) {
        try {
            return _foundationObject(com.dd.plist.PropertyListParser.parse(string.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a property list: " + e.getMessage(), e);
        }
    }

    static Object _foundationObject(com.dd.plist.NSObject object) {
        if (object instanceof com.dd.plist.NSArray) {
            NSArray array = new NSArray();
            for (com.dd.plist.NSObject element : ((com.dd.plist.NSArray)object).getArray()) {
                array._objects.add(_foundationObject(element));
            }
            return array;
        }
        if (object instanceof com.dd.plist.NSDictionary) {
            NSDictionary dictionary = new NSDictionary();
            ((com.dd.plist.NSDictionary)object).forEach((key, value) -> dictionary._map.put(key, _foundationObject(value)));
            return dictionary;
        }
        return object == null ? null : object.toString();
    }
}
