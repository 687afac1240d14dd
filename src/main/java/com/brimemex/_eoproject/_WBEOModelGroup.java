package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EOModel;
import com.brimemex.eoaccess.EOModelGroup;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableDictionary;

import java.util.Enumeration;

public class _WBEOModelGroup extends EOModelGroup {
    public _WBEOModelGroup() {
    }

    /**
     * Any class name registered twice across models moves to _genericClasses for good and stays
     * out of the map. This holds even when a third model registers that name again.
     */
    public void addModel(EOModel model) {
		if (_classToEntityMap == null)
			_classToEntityMap = new NSMutableDictionary();
		
		if (_genericClasses == null)
			_genericClasses = new NSMutableDictionary();
		
		if (model instanceof _WBEOModel && ((_WBEOModel)model).classToEntityMap() != null) {
			Enumeration enumerator = ((_WBEOModel)model).classToEntityMap().objectEnumerator();

			while (enumerator.hasMoreElements()) {
				// What I have in my models are entries for each class name, with an entityName.
				NSDictionary entityEntry = (NSDictionary)enumerator.nextElement();
				String className = (String)entityEntry.objectForKey(_WBEOModel.WBEOModelClassNameKey);
				if (className != null && _genericClasses.objectForKey(className) == null) {
					// Then we have an entry for this thing.
					// So, first off... if this class is mapped in more than one entity,
					// then we basically need to take it out, and not use it.
					// And this is how: we will nuke entries to any class which
					// has more than one real entity registered. 
					if (_classToEntityMap.objectForKey(className) != null) {
						_classToEntityMap.removeObjectForKey(className);
						_genericClasses.setObjectForKey(className, className);
					}
					else
						_classToEntityMap.setObjectForKey(entityEntry, className);
				}
			}
		}
			
		// The base class registers the model whether or not it is a _WBEOModel.
		super.addModel(model);
    }

    
    /**
     * The first model in order that maps the class wins. Every model must be a _WBEOModel, or the
     * cast throws.
     */
    public EOEntity entityForClassNamed(String className) {
		Enumeration enumerator = models().objectEnumerator();
		EOEntity entity = null;
		
		while (enumerator.hasMoreElements()) {
            _WBEOModel model = (_WBEOModel)enumerator.nextElement();
            entity = model.entityForClassNamed(className);

            if (entity != null) {
			    return entity;
			}
		}
		return entity;
    }
    
    /**
     * Reports false as soon as any model's index file has changed. Every model must be a
     * _WBEOModel.
     */
    public boolean isUpToDate() {

		Enumeration modelEnumerator = models().objectEnumerator();
		_WBEOModel model;
		while (modelEnumerator.hasMoreElements()) {
	        model = (_WBEOModel)modelEnumerator.nextElement();
	        if (!model.isUpToDate())
	      		return false;
		}
	    return true;
    }

    
    NSMutableDictionary _classToEntityMap;
    NSMutableDictionary _genericClasses;
}
