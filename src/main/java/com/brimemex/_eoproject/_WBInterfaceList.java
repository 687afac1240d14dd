/*
 * Presents several member interfaces as one combined interface. Key and action lists are built by
 * asking each member in turn to append its entries to one shared array, which is then passed to
 * sortAndUniqueAsKeyArray. Yes/no queries such as isAggregateInterface return true when any member
 * does. The name joins the members' names, and the context comes from the first member. Single-key
 * lookups, entity, parent interface and owning file have no combined form here and return null.
 */
package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;

import java.util.Enumeration;

public class _WBInterfaceList extends _WBInterface {
    Object _dataLock;
    /**
     * Members are kept in insertion order; the first one supplies context().
     */
    NSMutableArray _interfaces;
    
    public _WBInterfaceList() {
        super();
        _interfaces = new NSMutableArray();
        _dataLock = new Object();
        }
    
    public void addInterface(_WBInterface anInterface) {
        synchronized(_dataLock) {
            _interfaces.addObject(anInterface);
            }
        }
    
    /**
     * The walk runs under _dataLock, so members can't be added partway through. An exception is
     * logged at debug level 3 and printed, and whatever keys were gathered before it are still
     * returned.
     */
    public NSArray keys() {
        NSMutableArray keys = new NSMutableArray();
        
        synchronized(_dataLock) {
            try {
                flattenKeysIntoArray(keys);
                _EOProjectExtensions.sortAndUniqueAsKeyArray(keys);
                didFlattenKeysIntoArray(keys);
            } catch (Exception e) {
                if (NSLog.debugLoggingAllowedForLevel(3)) {
                    NSLog.debug.appendln("exception flattening keys: " + e);
                }
                e.printStackTrace();
            }
        }
        
        return keys;
    }
    
    /**
     * Same flow as keys(), using the action variants of the flatten and hook methods.
     */
    public NSArray actions() {
        NSMutableArray actions = new NSMutableArray();
        
        synchronized(_dataLock) {
            try {
                flattenActionsIntoArray(actions);
                _EOProjectExtensions.sortAndUniqueAsKeyArray(actions);
                didFlattenActionsIntoArray(actions);
            } catch (Exception e) {
                if (NSLog.debugLoggingAllowedForLevel(3)) {
                    NSLog.debug.appendln("Error flattening keys "+e);
                }
                e.printStackTrace();
            }
        }
        
        return actions;
    }
    
    /**
     * Always false, so a combined list never reports itself as parsed.
     */
    public boolean hasBeenParsed() {
        return false;
    }
    
    /**
     * Example: members named A and B give "A, B"; an empty list gives "".
     */
    public String javaName() {
        String name = "";
        int count = _interfaces.count();
        
        for (int i=0; i<count; i++) {
            _WBInterface anInterface = (_WBInterface)_interfaces.objectAtIndex(i);
            if (i == 0) {
                name += anInterface.name();
            } else {
                name += ", "+anInterface.name();
            }
        }
        
        return name;
    }
    
    public String name() {
        return javaName();
    }
    
    public Object getInterface() {
        return this;
    }
    
    public String toString() {
        return name();
    }
    
    public boolean isEntity() {
        return false;
    }
    
    public boolean isPrimitive() {
        return false;
    }
    
    public EOEntity entity() {
        return null;
    }
    
    /**
     * Needs at least one member; an empty list has no element at index 0 to take a context from.
     */
    public _WBInterfaceContext context() {
        synchronized(_dataLock) {
            _WBInterface anInterface = (_WBInterface)_interfaces.objectAtIndex(0);
            return anInterface.context();
        }
    }
    
    public _WBInterface parentInterface() {
        return null;
    }
    
    public _WBKeyDescriptor keyWithName(String name) {
        return null;
    }
    
    public _WBKeyDescriptor actionWithName(String name) {
        return null;
    }
    
    public _WBKeyDescriptor descriptorForKeyPath(NSArray keyPath) {
        return null;
    }
    
    /**
     * Accepts any key path without consulting the members.
     */
    public boolean isValidKeyPath(NSArray keyPath) {
        return true;
    }
    
    public boolean isGenericInterface() {
        return false;
    }
    
    public boolean isProtocol() {
        return false;
    }
    
    /**
     * True as soon as one member is aggregate; an empty list gives false. isKindOfInterface,
     * isInstanceInterface and isInstanceOfMetaType below use the same any-member rule.
     */
    public boolean isAggregateInterface() {
        boolean isArray = false;
        
        synchronized(_dataLock) {
            _WBInterface anInterface;
            Enumeration enumerator = _interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                anInterface = (_WBInterface)enumerator.nextElement();
                if (anInterface.isAggregateInterface()) {
                    isArray = true;
                    break;
                }
            }
        }
        
        return isArray;
    }
    
    public void flattenKeysIntoArray(NSMutableArray keyArray) {
        flattenKeysIntoArrayWithInstance(keyArray, null);
    }
    
    public void flattenActionsIntoArray(NSMutableArray actionArray) {
        flattenActionsIntoArrayWithInstance(actionArray, null);
    }
    
    /**
     * Takes no lock itself; keys() calls it while holding _dataLock. Entries land in member order,
     * and the instance is handed unchanged to every member.
     */
    public void flattenKeysIntoArrayWithInstance(NSMutableArray keyArray, Object instance) {
        _WBInterface anInterface;
        Enumeration enumerator = _interfaces.objectEnumerator();
        
        while (enumerator.hasMoreElements()) {
            anInterface = (_WBInterface)enumerator.nextElement();
            anInterface.flattenKeysIntoArrayWithInstance(keyArray, instance);
        }
    }
    
    public void flattenActionsIntoArrayWithInstance(NSMutableArray actionArray, Object instance) {
        _WBInterface anInterface;
        Enumeration enumerator = _interfaces.objectEnumerator();
        
        while (enumerator.hasMoreElements()) {
            anInterface = (_WBInterface)enumerator.nextElement();
            anInterface.flattenActionsIntoArrayWithInstance(actionArray, instance);
        }
    }
    
    /**
     * Hook that keys() runs after sortAndUniqueAsKeyArray; it does nothing here.
     */
    public void didFlattenKeysIntoArray(NSMutableArray array) {
        
    }
    
    public void didFlattenActionsIntoArray(NSMutableArray array) {
        
    }
    
    public boolean isKindOfInterface(_WBInterface anInterface) {
        boolean isKindOf = false;
        
        synchronized(_dataLock) {
            _WBInterface member;
            Enumeration enumerator = _interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                member = (_WBInterface)enumerator.nextElement();
                if (member.isKindOfInterface(anInterface)) {
                    isKindOf = true;
                    break;
                }
            }
        }
        
        return isKindOf;
    }
    
    public boolean isInstanceInterface() {
        boolean isInstance = false;
        
        synchronized(_dataLock) {
            _WBInterface anInterface;
            Enumeration enumerator = _interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                anInterface = (_WBInterface)enumerator.nextElement();
                if (anInterface.isInstanceInterface()) {
                    isInstance = true;
                    break;
                }
            }
        }
        
        return isInstance;
    }
    
    /**
     * Returns from inside the loop on the first match; leaving the synchronized block releases the
     * lock.
     */
    public boolean isInstanceOfMetaType(Class interfaceClass) {
        synchronized(_dataLock) {
            _WBInterface anInterface;
            
            Enumeration enumerator = _interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                anInterface = (_WBInterface)enumerator.nextElement();
                if (anInterface.isInstanceOfMetaType(interfaceClass)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public _WBInterfaceFile interfaceFile() {
        return null;
        
    }
    
}
