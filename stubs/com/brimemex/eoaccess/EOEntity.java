// A small replacement for outside code: an EO entity, read from its <EntityName>.plist.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;

public class EOEntity {

    final EOModel _model;
    final String _name;
    final String _className;
    final NSMutableDictionary _properties = new NSMutableDictionary();
    final NSMutableArray _classProperties = new NSMutableArray();

    EOEntity(NSDictionary plist, EOModel model) {
        _model = model;
        _name = (String)plist.objectForKey("name");
        _className = (String)plist.objectForKey("className");
        NSArray attributes = (NSArray)plist.objectForKey("attributes");
        for (int i = 0; attributes != null && i < attributes.count(); i++) {
            EOAttribute attribute = new EOAttribute((NSDictionary)attributes.objectAtIndex(i));
            _properties.setObjectForKey(attribute, attribute.name());
        }
        NSArray relationships = (NSArray)plist.objectForKey("relationships");
        for (int i = 0; relationships != null && i < relationships.count(); i++) {
            EORelationship relationship = new EORelationship((NSDictionary)relationships.objectAtIndex(i), this);
            _properties.setObjectForKey(relationship, relationship.name());
        }
        NSArray classProperties = (NSArray)plist.objectForKey("classProperties");
        for (int i = 0; classProperties != null && i < classProperties.count(); i++) {
            Object property = _properties.objectForKey(classProperties.objectAtIndex(i));
            if (property != null) _classProperties.addObject(property);
        }
    }

    public String name() {
        return _name;
    }

    public String className() {
        return _className;
    }

    /** The attributes and relationships that classProperties names, in its order. */
    public NSArray classProperties() {
        return new NSArray(_classProperties);
    }

    public EORelationship relationshipNamed(String name) {
        Object property = _properties.objectForKey(name);
        return (property instanceof EORelationship) ? (EORelationship)property : null;
    }
}
