/*
 * Describes one named key or action of an owner interface: its type name, a bitmask of how it is
 * implemented, and an optional documented element type. The type name is resolved to an interface
 * through the owner's context on every use. keys() and actions() merge the documented type's
 * entries with the resolved type's flattened ones and cache the result against the context
 * timestamp. javaDescription and toString render the key as one line of Java-like declaration
 * text, chosen from the bitmask.
 */
package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EORelationship;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSComparator;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;

public class _WBKeyDescriptor implements _WBInterfaceProvider {
    /**
     * The single bits are variable 1, accessor 2 and modifier 4. The combined values follow from
     * them: read-only 3 is variable plus accessor, write-only 5 is variable plus modifier, derived
     * 6 is accessor plus modifier, and read-write 7 is all three.
     */
    static final int WBNoImplementation		= 0;
    static final int WBVariableImplementation 	= 1 << 0;
    static final int WBAccessorImplementation 	= 1 << 1;
    static final int WBReadOnlyImplementation 	= 3;
    static final int WBModifierImplementation 	= 1 << 2;
    static final int WBWriteOnlyImplementation 	= 5;
    static final int WBDerivedImplementation 	= 1 << 1 | 1 << 2;
    static final int WBReadWriteImplementation 	= 1 << 0 | 1 << 1 | 1 << 2;
    
    String _name;
    String _type;
    String _documentedType;
    _WBInterface _owner;
    NSArray _keyCache;
    NSArray _actionCache;
    /**
     * A cached list is reused only while the context still reports the timestamp it was built at.
     */
    long _keyCacheTimestamp;
    long _actionCacheTimestamp;
    Object _cacheLock;
    /**
     * Set only by actionWithNameInterfaceOwner; action descriptors yield no keys, no actions and
     * no key-path lookups.
     */
    boolean _isAction;
    int _implementationMask;
    
    public _WBKeyDescriptor(String name, String type, _WBInterface owner) {
        super();
        
        _cacheLock = new Object();
        _name = name;
        _type = type;
        _owner = owner;
    }
    
    public static _WBKeyDescriptor keyDescriptorWithNameInterfaceOwner(String name, String type, _WBInterface owner) {
        return new _WBKeyDescriptor(name, type, owner);
    }
    
    public static _WBKeyDescriptor actionWithNameInterfaceOwner(String name, String type, _WBInterface owner) {
        _WBKeyDescriptor key = new _WBKeyDescriptor(name, type, owner);
        key._isAction = true;
        return key;
    }
    
    /**
     * Makes the next keys() or actions() call rebuild; the timestamps don't need resetting because
     * the null check comes first.
     */
    public void _clearCaches() {
        _keyCache = null;
        _actionCache = null;
    }
    
    public String name() {
        return _name;
    }
    
    /**
     * Resolved anew on every call, so an owner must be set; a type that doesn't resolve is logged
     * at debug level 3 and null is returned.
     */
    public _WBInterface getInterface() {
        String resolvedName = _owner.resolvedNameOfClass(_type);
        
        _WBInterface theInterface = _owner.context().classWithName(resolvedName);
        if (theInterface == null) {
            if (NSLog.debugLoggingAllowedForLevel(3)) {
                NSLog.debug.appendln("can't getInterface for "+_type+"!!!");
            }
        }
        
        return theInterface;
    }
    
    public _WBInterface owner() {
        return _owner;
    }
    
    public _WBInterfaceContext context() {
        return _owner.context();
    }
    
    public void setOwner(_WBInterface owner) {
        _owner = owner;
    }
    
    /**
     * For an aggregate type the owner supplies the element type. Otherwise the owner's entity
     * relationship named like this key gives its destination entity's name. Example: key "items"
     * whose relationship points to entity "Item" yields "Item". If neither path finds a name, the
     * field stays null and the lookup is tried again on the next call.
     */
    public _WBInterface documentedType() {
        if (_documentedType == null) {
            _WBInterface theInterface = getInterface();
            
            if (theInterface != null && theInterface.isAggregateInterface()) {
                _documentedType =  _owner.documentedTypeForAggregateKey(this);
            } else {
                EOEntity classEntity = _owner.entity();
                
                if (classEntity != null) {
                    EORelationship relationship = classEntity.relationshipNamed(name());
                    
                    if (relationship != null) {
                        EOEntity dest = relationship.destinationEntity();
                        
                        if (dest != null) _documentedType = dest.name();
                    }
                }
            }
        }
        return _owner.context().classWithName(_documentedType);
    }
    
    public void setDocumentedType(String documentedType)	{
        _documentedType = documentedType;
        // Caches built with the old type would list the wrong keys, so they are dropped.
        _clearCaches();
    }
    
    public _WBKeyDescriptor descriptorForKeyPath(NSArray keyPath) {
        if (!_isAction) {
            _WBInterface theInterface = getInterface();
            
            if (theInterface != null)
                return theInterface.descriptorForKeyPath(keyPath);
        }
        return null;
    }
    
    public boolean isValidKeyPath(NSArray keyPath) {
        if (!_isAction) {
            _WBInterface theInterface = getInterface();
            
            if (theInterface != null)
                return theInterface.isValidKeyPath(keyPath);
        }
        return false;
    }
    
    /**
     * Two descriptors match when their names are equal and both types resolve to interfaces with
     * the same name. If either type fails to resolve, they are unequal unless they are the same
     * object.
     */
    public boolean isEqual(Object anObject) {
        if (anObject == null)
            return false;
        
        if (anObject == this)
            return true;
        
        if (!(anObject instanceof _WBKeyDescriptor))
            return false;
        
        if (!((_WBKeyDescriptor)anObject).name().equals(name()))
            return false;
        
        _WBInterface otherInterface = ((_WBKeyDescriptor)anObject).getInterface();
        _WBInterface theInterface = getInterface();
        return
        otherInterface != null && theInterface != null &&
        otherInterface.name().equals(theInterface.name());
    }
    
    /**
     * Orders by name, ascending; if the comparator throws, the failure is logged and
     * OrderedDescending is returned.
     */
    public int compare(_WBKeyDescriptor anObject) {
        try {
            return NSComparator.AscendingStringComparator.compare(name(), anObject.name());
        } catch (Exception e) {
            if (NSLog.debugLoggingAllowedForLevel(3)) {
                NSLog.debug.appendln("NSComparator threw in _WBKeyDescriptor");
            }
            e.printStackTrace();
        }
        return NSComparator.OrderedDescending;
    }
    
    public NSArray keys() {
        return keysWithInstanceProvider(null);
    }
    
    /**
     * A provider only changes the result when the resolved type is an instance interface;
     * otherwise the call reads and fills the cache just like keys(). For an action descriptor,
     * keys stays null, so null is returned.
     */
    public NSArray keysWithInstanceProvider(_WBInstanceProvider provider) {
        NSMutableArray keys = null;
        long contextTimestamp = _owner.context().timestamp();
        _WBInterface providedInterface = (provider != null) ? getInterface() : null;
        boolean usingInstanceProvider = (providedInterface != null && providedInterface.isInstanceInterface());
        
        // results that depend on a live instance are never served from or kept in the cache
        if ((_keyCache != null) && (_keyCacheTimestamp == contextTimestamp) && !usingInstanceProvider) {
            return _keyCache;
        }
        
        if (!_isAction) {
            _WBInterface documentedType = documentedType();
            _WBInterface theInterface = getInterface();
            
            // The documented type's keys seed the list only for non-aggregate types; for
            // aggregates the documented type is applied through the "@" rewrite below.
            if ((documentedType != null) && (theInterface != null) && !theInterface.isAggregateInterface()) {
                keys = new NSMutableArray(documentedType.keys());
            } else {
                keys = new NSMutableArray();
            }
            
            {
                Object instance = null;
                if (provider != null)
                    instance = provider.instanceForKey(this);
                
                if (theInterface != null)
                    theInterface.flattenKeysIntoArrayWithInstance(keys, instance);
            }
            
            _EOProjectExtensions.sortAndUniqueAsKeyArray(keys);
            
            // Walks backwards so that removing an entry doesn't shift entries not yet visited.
            // Each name starting with "@" is rebuilt as a key typed with the documented element
            // type and the same owner, or is dropped when no element type is known. Example: "@x"
            // on an aggregate documented as "Item" becomes "@x" typed "Item".
            if ((theInterface != null) && theInterface.isAggregateInterface()) {
                for (int i=keys.count()-1; i>=0; i--) {
                    _WBKeyDescriptor currentKey = (_WBKeyDescriptor)keys.objectAtIndex(i);
                    String currentName = currentKey.name();
                    
                    if (currentName.startsWith("@")) {
                        if (documentedType != null) {
                            keys.replaceObjectAtIndex(i, keyDescriptorWithNameInterfaceOwner(currentName, documentedType.name(), currentKey.owner()));
                        } else {
                            keys.removeObjectAtIndex(i);
                        }
                    }
                }
            }
        }
        
        synchronized(_cacheLock) {
            // A result shaped by a live instance clears the cache instead of being stored in it.
            if (usingInstanceProvider) {
                _keyCache = null;
            } else {
                _keyCache = keys;
                _keyCacheTimestamp = contextTimestamp;
            }
        }
        
        return keys;
    }
    
    public NSArray actions() {
        return actionsWithInstanceProvider(null);
    }
    
    /**
     * Mirrors keysWithInstanceProvider, except the documented type's actions are added even for
     * aggregate types and no "@" rewrite is done.
     */
    public NSArray actionsWithInstanceProvider(_WBInstanceProvider provider) {
        NSMutableArray actions = null;
        
        long contextTimestamp = _owner.context().timestamp();
        _WBInterface providedInterface = (provider != null) ? getInterface() : null;
        boolean usingInstanceProvider = (providedInterface != null && providedInterface.isInstanceInterface());
        
        if ((_actionCache != null) && (_actionCacheTimestamp == contextTimestamp) && !usingInstanceProvider) {
            return _actionCache;
        }
        
        if (!_isAction) {
            _WBInterface documentedType = documentedType();
            _WBInterface theInterface = getInterface();
            
            if (documentedType != null) {
                actions = new NSMutableArray(documentedType.actions());
            } else {
                actions = new NSMutableArray();
            }
            
            {
                Object instance = null;
                if (provider != null)
                    instance = provider.instanceForKey(this);
                
                if (theInterface != null)
                    theInterface.flattenActionsIntoArrayWithInstance(actions, instance);
            }
            
            _EOProjectExtensions.sortAndUniqueAsKeyArray(actions);
        }
        
        synchronized(_cacheLock) {
            if (usingInstanceProvider) {
                _actionCache = null;
            } else {
                _actionCache = actions;
                _actionCacheTimestamp = contextTimestamp;
            }
        }
        
        return actions;
    }
    
    /**
     * False when the type cannot be resolved.
     */
    public boolean isToMany() {
        _WBInterface theInterface = getInterface();
        
        if (theInterface != null) {
            return theInterface.isAggregateInterface();
        }
        
        return false;
    }
    
    public boolean isAction() {
        return _isAction;
    }
    
    /**
     * Checks run in order and the first match wins: "@" names, which need no resolved type, then
     * the variable bit, then the accessor bit or an empty mask, then the modifier bit. Example:
     * name "amount", type "Money", mask 2 and a non-protocol owner give a tab then "Money
     * amount(){}"; mask 4 gives "void setAmount(Money amount){}"; mask 7 gives the field "Money
     * amount;". Protocol owners get ";" instead of "{}", and an unresolved type falls through to
     * the no-implementation comment.
     */
    public String javaDescription() {
        _WBInterface theInterface = getInterface();
        String methodBody = _owner.isProtocol() ? ";" : "{}";
        String capitalizedName = _name.substring(0, 1).toUpperCase() + _name.substring(1);
        
        if (_name.startsWith("@")) {
            return "\tObject compute"+capitalizedName+"ForKey(String aKey){}\n";
        }
        
        if (theInterface != null && hasVariableImplementation()) {
            return "\t"+theInterface.name()+" "+_name+";\n";
        }
        
        if (theInterface != null && (hasAccessorImplementation() || (implementationMask() == WBNoImplementation))) {
            return "\t"+theInterface.name()+" "+_name+"()"+methodBody+"\n";
        }
        
        if (theInterface != null && hasModifierImplementation()) {
            String modifierName = "set"+capitalizedName;
            
            return "\t void "+modifierName+"("+theInterface.name()+" "+_name+")"+methodBody+"\n";
        }
        
        return "/* "+_name+" (no implementation) */\n";
    }
    
    public String toString() {
        String description;
        
        if (_documentedType != null) {
            description = "\t/** @TypeInfo "+_documentedType+" */\n";
            
        } else {
            description  = "";
        }
        
        return description.concat(javaDescription());
    }
    
    /**
     * With mask 7, both this and methodDescription return the same field line, because
     * javaDescription prefers the variable form.
     */
    public String variableDescription() {
        return ((_implementationMask & WBVariableImplementation) != 0) ? toString() : "";
    }
    
    public String methodDescription() {
        return ((_implementationMask & (WBAccessorImplementation | WBModifierImplementation)) != 0)
        ? toString() : "";
    }
    
    public boolean hasVariableImplementation() {
        return ((_implementationMask & WBVariableImplementation) == WBVariableImplementation);
    }
    
    /**
     * Sets or clears only this bit and leaves the others; for example, mask 3 with false becomes
     * 2.
     */
    public void setHasVariableImplementation(boolean hasIt) {
        if (hasIt) {
            _implementationMask |= WBVariableImplementation;
        } else {
            _implementationMask &= ~WBVariableImplementation;
        }
    }
    
    public boolean hasAccessorImplementation() {
        return ((_implementationMask & WBAccessorImplementation) == WBAccessorImplementation);
    }
    
    public void setHasAccessorImplementation(boolean hasIt) {
        if (hasIt) {
            _implementationMask |= WBAccessorImplementation;
        } else {
            _implementationMask &= ~WBAccessorImplementation;
        }
    }
    
    public boolean hasModifierImplementation() {
        return ((_implementationMask & WBModifierImplementation) == WBModifierImplementation);
    }
    
    public void setHasModifierImplementation(boolean hasIt) {
        if (hasIt) {
            _implementationMask |= WBModifierImplementation;
        } else {
            _implementationMask &= ~WBModifierImplementation;
        }
    }
    
    public int implementationMask() {
        return _implementationMask;
    }
    
    /**
     * Replaces every bit at once, for example 7 for read-write.
     */
    public void setImplementationMask(int implementationMask) {
        _implementationMask = implementationMask;
    }
    
}
