/*
 * Models a named interface made of key and action descriptors, with an optional parent whose
 * entries are inherited. keys() and actions() walk the parent chain to the root first, so ancestor
 * entries are appended before local ones. The gathered list is then sorted and de-duplicated
 * through _EOProjectExtensions, after which the didFlatten hooks run on it. A per-instance lock
 * guards the local key and action lists; invalidateForFile clears them, and updateToNewInterface
 * swaps in another interface's lists and then bumps the context timestamp. Key and action
 * filtering share one name set, loaded lazily from a bundle resource.
 */
package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSBundle;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPropertyListSerialization;
import com.brimemex.foundation.NSRange;
import com.brimemex.foundation.NSSet;
import com.brimemex.foundation._NSStringUtilities;

import java.net.URL;

public class _WBInterface implements _WBInterfaceDescriptor {

	static String WBInterfaceDidUpdateNotification = "WBInterfaceDidUpdateNotification";
	_WBInterfaceContext	_context;
	String				_name;
	_WBInterface		_parentInterface;
	NSMutableArray		_keys;
	NSMutableArray		_actions;
	NSMutableDictionary	_otherAttributes;
	Object _dataLock = new Object(); // guards access to keys and actions
	_WBInterfaceFile		_interfaceFile;
	boolean _hasBeenParsed;
	boolean _isEntity;
	boolean _isPrimitive;
	boolean _isGeneric;

	/**
	 * Cache for filteredNames(); stays null until the first call fills it.
	 */
	static NSSet filteredNames = null;

	public _WBInterface() {
		super();
	}

	public _WBInterface(String name, _WBInterfaceContext context) {
		super();
		_context = context;
		_name = name;
	}


	public String resolvedNameOfClass(String className) {
		return className;
	}


	public static _WBInterface interfaceWithNamecontext(String name, _WBInterfaceContext context) {
		return new _WBInterface(name, context);
	}

	public void flattenKeysIntoArrayWithInstance(NSMutableArray keyArray, Object instance) {
		// The parent recurses before this lock is taken, so only one interface's lock is held at a
		// time while ancestors add their keys ahead of the local ones.
		if (_parentInterface != null) _parentInterface.flattenKeysIntoArrayWithInstance(keyArray, instance);
		synchronized (_dataLock) {
			if (_keys != null) {
				keyArray.addObjectsFromArray(_keys);
			}
		}
	}

	public void didFlattenKeysIntoArray(NSMutableArray array) {
		if (_parentInterface != null) _parentInterface.didFlattenKeysIntoArray(array);
	}

	public void flattenKeysIntoArray(NSMutableArray keyArray) {
		flattenKeysIntoArrayWithInstance(keyArray, null);
	}

	public void flattenActionsIntoArrayWithInstance(NSMutableArray actionArray, Object instance) {
		if (_parentInterface != null) _parentInterface.flattenActionsIntoArrayWithInstance(actionArray, instance);
		synchronized (_dataLock) {
			if (_actions != null) {
				actionArray.addObjectsFromArray(_actions);
			}
		}
	}

	public void didFlattenActionsIntoArray(NSMutableArray array) {
		if (_parentInterface != null) _parentInterface.didFlattenActionsIntoArray(array);
	}

	public void flattenActionsIntoArray(NSMutableArray actionArray) {
		flattenActionsIntoArrayWithInstance(actionArray, null);
	}

	/**
	 * Reads FilteredMethods.plist from this class's bundle as a property-list array. If the bundle
	 * or file is missing, the empty set made below is cached, so the resource is never looked up
	 * again and callers never get null.
	 */
	public static NSSet filteredNames() {
		if (filteredNames == null) {
			NSBundle myBundle = NSBundle.bundleForClass(_WBInterface.class);
			if (myBundle != null) {
				String path = myBundle.resourcePathForLocalizedResourceNamed("FilteredMethods.plist", null);
				URL fileURL = myBundle.pathURLForResourcePath(path);
				if (fileURL != null) {
					String filteredMethodsString = _NSStringUtilities.stringFromPathURL(fileURL);
					NSArray filteredMethods = NSPropertyListSerialization.arrayForString(filteredMethodsString);
					filteredNames = new NSSet(filteredMethods);
				}
			}
		}
		if (filteredNames == null) {
			filteredNames = new NSSet();
		}
		return filteredNames;
	}

	/**
	 * An exact name match against the shared set; actions are checked against the same set.
	 */
	public boolean shouldFilterKey(_WBKeyDescriptor key) {
		return filteredNames().containsObject(key.name());
	}

	public boolean shouldFilterAction(_WBKeyDescriptor action) {
		return filteredNames().containsObject(action.name());
	}


	/**
	 * Rebuilds the merged list from the whole chain on every call and returns an immutable copy;
	 * keyWithName and descriptorForKeyPath pay this cost on each lookup.
	 */
	public NSArray keys() {
		NSMutableArray mutableKeys = new NSMutableArray();

		flattenKeysIntoArray(mutableKeys);
		_EOProjectExtensions.sortAndUniqueAsKeyArray(mutableKeys);
		didFlattenKeysIntoArray(mutableKeys);

		return new NSArray(mutableKeys);
	}

	public NSArray actions() {
		NSMutableArray mutableActions = new NSMutableArray();

		flattenActionsIntoArray(mutableActions);
		_EOProjectExtensions.sortAndUniqueAsKeyArray(mutableActions);
		didFlattenActionsIntoArray(mutableActions);

		
		return mutableActions;
	}

	public Object getInterface() {
		return this;
	}

	public _WBInterface parentInterface() {
		return _parentInterface;
	}

	public void setParentInterface(_WBInterface parentInterface) {
		// Rejects a parent whose chain already contains this interface. For example, if A is B's
		// parent, B.isKindOfInterface(A) walks B then A and finds A, so making B A's parent is
		// refused. Passing this as its own parent is refused the same way, and the refusal is
		// logged only at debug level 3.
		if (parentInterface != null && parentInterface.isKindOfInterface(this)) {
			if (NSLog.debugLoggingAllowedForLevel(3)) {
				NSLog.debug.appendln("Parent loop detected! Cannot allow " + parentInterface.name() + " to act as parent for " + _name);
			}
			return;
		}
		_parentInterface = parentInterface;
	}

	public String name()  {
		return _name;
	}

	/**
	 * Uses identity, not name, to compare interfaces. Recursion ends at the root because
	 * setParentInterface refuses cycles.
	 */
	public boolean isKindOfInterface(_WBInterface i) {
		if(this == i) {
			return true;
		}
		if(parentInterface() == null) {
			return false;
		}
		return parentInterface().isKindOfInterface(i);
	}

	/**
	 * True when this interface or an ancestor is an instance of the class; false past the root.
	 */
	public boolean isInstanceOfMetaType(Class interfaceClass) {
		if(interfaceClass.isInstance(this)) {
			return true;
		}
		return parentInterface() != null && parentInterface().isInstanceOfMetaType(interfaceClass);
	}

	/**
	 * Delegates up the chain; an interface with no parent reports false.
	 */
	public boolean isAggregateInterface() {
		return _parentInterface != null? _parentInterface.isAggregateInterface(): false;
	}

	public boolean isInstanceInterface() {
		return _parentInterface != null? _parentInterface.isInstanceInterface(): false;
	}

	public _WBKeyDescriptor keyWithName(String keyName) {
		NSArray keys = keys();
		// Scans the sorted merged list from the end and returns the first hit from that side, or
		// null.
		for (int i = keys.count(); i-- > 0; ) {
			_WBKeyDescriptor key = (_WBKeyDescriptor)keys.objectAtIndex(i);
			if (key.name().equals(keyName) ) {
				return key;
			}
		}
		return null;
	}

	public _WBKeyDescriptor actionWithName(String actionName) {
		NSArray actions = actions();
		for (int i = actions.count(); i-- > 0; ) {
			_WBKeyDescriptor key = (_WBKeyDescriptor)actions.objectAtIndex(i);
			if (key.name().equals(actionName) ) {
				return key;
			}
		}
		return null;
	}

	/**
	 * The first path element is tried as a key, then as an action, and the rest of the path is
	 * handed to the found descriptor. For ["a","b","c"], "a" is resolved here, then
	 * descriptorForKeyPath(["b","c"]) runs on its descriptor. An empty path yields null, so
	 * isValidKeyPath reports it invalid.
	 */
	public _WBKeyDescriptor descriptorForKeyPath(NSArray keyPath) {
		int keyPathCount = keyPath.count();
		if (keyPathCount == 0) return null;
		String nextKeyName = (String)keyPath.objectAtIndex(0);
		_WBKeyDescriptor descriptor = keyWithName(nextKeyName);
		if (descriptor == null) {
			descriptor = actionWithName(nextKeyName);
			if (descriptor == null) {
				return null;
			}
		}
		if (keyPathCount > 1) {
			return descriptor.descriptorForKeyPath(keyPath.subarrayWithRange(new NSRange(1, keyPathCount-1)));
		} else {
			return descriptor;
		}
	}

	public boolean isValidKeyPath(NSArray keyPath) {
		return descriptorForKeyPath(keyPath) != null;
	}

	/**
	 * Null keys are ignored and the list is created on first add; duplicates are kept here and
	 * only dropped when keys() merges.
	 */
	public void addKey(_WBKeyDescriptor key) {
		if (key == null) return;
		synchronized (_dataLock) {
			if (_keys == null) {
				_keys = new NSMutableArray();
			}
			this._keys.addObject(key);
		}
	}

	public void addAction(_WBKeyDescriptor action) {
		if (action == null) return;
		synchronized (_dataLock) {
			if (_actions == null) {
				_actions = new NSMutableArray();
			}
			this._actions.addObject(action);
		}
	}


	/** should return true if keys/actions/parent were reset **/
	public boolean invalidateForFile(_WBInterfaceFile file) {
		// An identity check: only the interface bound to this exact file object is reset, and any
		// other file returns false untouched.
		if (file != _interfaceFile) return false;
		synchronized (_dataLock) {
			_keys = null;
			_actions = null;
			// Clearing with null skips the loop check in setParentInterface.
			setParentInterface(null);
			_hasBeenParsed = false;
			_interfaceFile = null;
		}

		return true;
	}

	/**
	 * Adopts the other interface's list objects themselves and re-points each descriptor's owner
	 * at this interface. Both of anInterface's lists must be non-null, or count() throws.
	 */
	public void updateToNewInterface(_WBInterface anInterface) {
		synchronized (_dataLock) {
			this._keys = anInterface._keys;
			for (int i = 0, count = _keys.count(); i < count; i++) {
				_WBKeyDescriptor kd = (_WBKeyDescriptor)_keys.objectAtIndex(i);
				kd.setOwner(this);
			}
			_actions = anInterface._actions;
			for (int i = 0, count = _actions.count(); i < count; i++) {
				_WBKeyDescriptor kd = (_WBKeyDescriptor)_actions.objectAtIndex(i);
				kd.setOwner(this);
			}

			// This goes through the loop check, so a parent that would close a cycle is dropped
			// and the old parent kept.
			setParentInterface(anInterface.parentInterface());
		}
		// Runs after the lock is released so the context is not called while holding this
		// interface's lock.
		_context.incrementTimestamp();
	}


	public boolean hasBeenParsed() {
		return _hasBeenParsed;
	}

	public void setHasBeenParsed(boolean parseFlag) {
		_hasBeenParsed = parseFlag;
	}

	public boolean isEntity() {
		return _isEntity;
	}

	public void setIsEntity(boolean isEntity) {
		this._isEntity = isEntity;
	}

	public boolean isPrimitive() {
		return _isPrimitive;
	}

	public void setIsPrimitive(boolean isPrimitive) {
		_isPrimitive = isPrimitive;
	}
	
	/**
	 * Covers only local keys, not inherited ones, and joins the descriptors' toString output with
	 * no separator.
	 */
	public String keyDescriptions() {
		NSArray keys = localKeys();
		String description;
		if (keys != null) {
			description = keys.count() + " keys: ";
			for (int i = 0, count = keys.count(); i < count; i++) {
				_WBKeyDescriptor kd = (_WBKeyDescriptor)keys.objectAtIndex(i);
				description += kd.toString();
			}
		} else {
			description = "no keys";
		}
		return description;
	}

	public String actionDescriptions() {
		NSArray actions = localActions();
		String description;
		if (actions != null) {
			description = actions.count() + " actions: ";
			for (int i = 0, count = actions.count(); i < count; i++) {
				_WBKeyDescriptor kd = (_WBKeyDescriptor)actions.objectAtIndex(i);
				description += kd.toString();
			}
		} else {
			description = "no actions";
		}
		return description;
	}

	/**
	 * "com.x.Foo" splits into three parts and yields "com.x"; "Foo" has one part and yields null.
	 */
	public String packageName() {
		NSArray javaPath = NSArray.componentsSeparatedByString(name(),".");
		String packageName;
		int count = javaPath.count();
		// a name without a package part has no package
		if (count > 1) {
			packageName = javaPath.subarrayWithRange(new NSRange(0,count-1)).componentsJoinedByString(".");
		} else {
			packageName = null;
		}
		return packageName;
	}

	/**
	 * A sketch in Java syntax: for name "Foo" with parent "Bar" it begins "package
	 * ROOT_PACKAGE;\ninterface Foo extends Bar {\n", then lists local keys and actions.
	 */
	public String javaDescription() {
		String description = "";
		String packageName;
		NSArray javaPath = NSArray.componentsSeparatedByString(name(),".");
		int count = javaPath.count();
		
		// a name without a package part is described as being in ROOT_PACKAGE
		if (count > 1) {
			packageName = javaPath.subarrayWithRange(new NSRange(0,count-1)).componentsJoinedByString(".");
		} else {
			packageName = "ROOT_PACKAGE";
		}		
		description += "package " + packageName + ";\n";
		description += "interface " + javaPath.lastObject();
		if(_parentInterface != null) {
			description += " extends " + _parentInterface.name();
		}
		description += " {\n";
		description += keyDescriptions() + actionDescriptions() + "}\n";
		return description;
	}

	public String toString() {
		// Primitive interfaces print as their bare name; all others print the full sketch.
		return isPrimitive()?name():javaDescription();
	}

	public EOEntity entity() {
		return null;
	}

	public String documentedTypeForAggregateKey(_WBKeyDescriptor key) {
		return null;
	}

	public _WBInterfaceContext context() {
		return _context;
	}

	public Object instanceEditor() {
		return null;
	}
	public _WBInterfaceFile interfaceFile() {
		return _interfaceFile;
	}

	public void setInterfaceFile(_WBInterfaceFile file) {
		_interfaceFile = file;
	}

	public void parse() {
		parseCheckingModificationTime(true);
	}

	/**
	 * Parsing is delegated to the context with this interface's file; parse() always asks for the
	 * modification-time check.
	 */
	public void parseCheckingModificationTime(boolean checkMod) {
		_context.parseFileCheckingModificationTime(_interfaceFile,checkMod);
	}

	public boolean isProtocol() {
		return ! _isPrimitive;
	}

	/**
	 * Returns a copy taken under the lock, so callers can iterate it while other threads call
	 * addKey. Unlike keys(), it returns null, not an empty array, when nothing was added.
	 */
	public NSArray localKeys() {
		NSArray result = null;
		synchronized (_dataLock) {
			if (_keys != null) {
				result = new NSArray(_keys);
			}
		}
		return result;
	}

	public NSArray localActions() {
		NSArray result = null;
		synchronized (_dataLock) {
			if (_actions != null) {
				result = new NSArray(_actions);
			}
		}
		return result;
	}

}
