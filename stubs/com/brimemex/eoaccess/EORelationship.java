// A small replacement for outside code: a relationship of an EO entity to a destination entity.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSDictionary;

public class EORelationship {

    final EOEntity _entity;
    final String _name;
    final String _destination;
    final boolean _isToMany;

    EORelationship(NSDictionary plist, EOEntity entity) {
        _entity = entity;
        _name = (String)plist.objectForKey("name");
        _destination = (String)plist.objectForKey("destination");
        _isToMany = "Y".equals(plist.objectForKey("isToMany"));
    }

    public String name() {
        return _name;
    }

    public boolean isToMany() {
        return _isToMany;
    }

    /**
     * Looked up in the model's group, or in the model itself when it has no group. When no entity
     * has that name, the group's delegate is asked, and its answer is returned.
     */
    public EOEntity destinationEntity() {
        EOModelGroup group = _entity._model._modelGroup;
        if (group == null) return _entity._model.entityNamed(_destination);
        EOEntity destination = group.entityNamed(_destination);
        return (destination != null) ? destination : group._entityForFailedDestination(this, _destination);
    }
}
