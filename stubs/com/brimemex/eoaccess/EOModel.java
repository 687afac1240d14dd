// A small replacement for outside code: an EO model, read from a Name.eomodeld folder whose
// index.eomodeld lists the entities and whose <EntityName>.plist files describe them.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;
import com.brimemex.foundation.NSPropertyListSerialization;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;

public class EOModel {

    URL _pathURL;
    EOModelGroup _modelGroup;
    final NSMutableArray _entityNames = new NSMutableArray();
    final NSMutableDictionary _entities = new NSMutableDictionary();

    public EOModel(String path) {
        this(NSPathUtilities._URLWithPath(path));
    }

    public EOModel(URL url) {
        _pathURL = url;
        _initWithTableOfContentsPropertyListPathURL(_propertyListInFileNamed("index.eomodeld"), url);
    }

    /** Reads the file of each entity that the table of contents lists. */
    protected void _initWithTableOfContentsPropertyListPathURL(NSDictionary tableOfContents, URL anURL) {
        NSArray entries = (NSArray)tableOfContents.objectForKey("entities");
        if (entries == null) return;
        Enumeration enumerator = entries.objectEnumerator();
        while (enumerator.hasMoreElements()) {
            String name = (String)((NSDictionary)enumerator.nextElement()).objectForKey("name");
            _entityNames.addObject(name);
            _entities.setObjectForKey(new EOEntity(_propertyListInFileNamed(name + ".plist"), this), name);
        }
    }

    NSDictionary _propertyListInFileNamed(String fileName) {
        URL fileURL = NSPathUtilities._URLWithPath(NSPathUtilities.stringByAppendingPathComponent(path(), fileName));
        return (NSDictionary)NSPropertyListSerialization.propertyListWithPathURL(fileURL);
    }

    /** The model folder. */
    public String path() {
        try {
            return new File(_pathURL.toURI()).getPath();
        } catch (URISyntaxException e) {
            return _pathURL.getPath();
        }
    }

    public NSArray entityNames() {
        return new NSArray(_entityNames);
    }

    public EOEntity entityNamed(String name) {
        return (EOEntity)_entities.objectForKey(name);
    }
}
