// A small replacement for outside code: a group of EO models, in which relationships find their
// destination entities; a delegate is asked about a destination that no model has.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

public class EOModelGroup {

    final NSMutableArray _models = new NSMutableArray();
    Object _delegate;

    public EOModelGroup() {
    }

    public void addModel(EOModel model) {
        _models.addObject(model);
        model._modelGroup = this;
    }

    public NSArray models() {
        return new NSArray(_models);
    }

    /** The entity of that name in the first model that has it, or null. */
    public EOEntity entityNamed(String name) {
        Enumeration enumerator = _models.objectEnumerator();
        while (enumerator.hasMoreElements()) {
            EOEntity entity = ((EOModel)enumerator.nextElement()).entityNamed(name);
            if (entity != null) return entity;
        }
        return null;
    }

    public void setDelegate(Object delegate) {
        _delegate = delegate;
    }

    /** Asks the delegate, when it answers relationshipFailedToLookupDestinationNamed, for the entity. */
    EOEntity _entityForFailedDestination(EORelationship relationship, String entityName) {
        if (_delegate == null) return null;
        try {
            return (EOEntity)_delegate.getClass().getMethod("relationshipFailedToLookupDestinationNamed", EORelationship.class, String.class)
                .invoke(_delegate, relationship, entityName);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
