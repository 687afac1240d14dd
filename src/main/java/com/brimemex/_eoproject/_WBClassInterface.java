/*
 * Models a class as an interface whose keys and actions come from several sources: the entity
 * mapped to the class, the protocols it adopts, and whatever the superclass adds. Flattening runs
 * in that order: entity properties first, then each protocol, then the superclass. The
 * adopted-protocol list is shared mutable state guarded by the inherited data lock. It is replaced
 * on update and cleared on invalidation. Class names are resolved through the parsed Java class
 * when one has been set, and javaDescription renders the gathered data as Java-like source text.
 */
package com.brimemex._eoproject;

import com.brimemex._eoproject.parser.JavaClass;
import com.brimemex.eoaccess.EOAttribute;
import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EORelationship;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSRange;

import java.util.Enumeration;

public class _WBClassInterface extends _WBInterface {
	
	public _WBClassInterface(String  name,
			_WBInterfaceContext context) {
		super(name, context);
	}

	public void setJavaClass(JavaClass newClass) {
		_javaClass = newClass;
	}

	/**
	 * Creates the list lazily on the first call; later calls skip a protocol already present, so
	 * adding the same protocol twice leaves one entry.
	 */
	public void addProtocol(_WBInterface aProtocol) {
		synchronized(_dataLock) {
			if (_protocols == null) {
				_protocols = new NSMutableArray();
				_protocols.addObject(aProtocol);
			} else if (!_protocols.containsObject(aProtocol))
				_protocols.addObject(aProtocol);
		}
	}

	/**
	 * Prefers the parsed Java class's resolution; without one it searches the context's root
	 * package, and if nothing is found the input name comes back unchanged.
	 */
	public String resolvedNameOfClass(String name) {
		String resolvedName = name;

		if (_javaClass != null) { 
			resolvedName = _javaClass.resolvedNameOfClass(name);
		} else {
			// If it's not a Java class, see if we can find the class in the root package...
			JavaClass foundClass = _context.rootPackage().findClassWithName(name);
			if (foundClass != null) {
				resolvedName = foundClass.fullClassname();
			}
		}

		if (NSLog.debugLoggingAllowedForLevel(3))
			NSLog.debug.appendln(name + " resolves to " + resolvedName);
		return resolvedName;
	}

	/**
	 * Returns a fresh array built under the lock, so callers can iterate it without holding the
	 * lock; it is empty when no protocol was ever added.
	 */
	public NSArray protocols() {
		NSArray array;
		synchronized(_dataLock) {
			if (_protocols != null)
				array = new NSArray(_protocols);
			else
				array = new NSArray();
		}
		return array;
	}

	/**
	 * The cast throws if the argument is not a class interface, and afterwards both interfaces
	 * hold the same mutable protocol array.
	 */
	public void updateToNewInterface(_WBInterface anInterface) {
		_WBClassInterface classInterface = (_WBClassInterface)anInterface;

		super.updateToNewInterface(classInterface);

		synchronized(_dataLock) {
			_protocols = classInterface._protocols;
		}
	}
	
	public void _flattenKeysFromInterfaceArrayIntoArrayWithInstance(NSArray interfaceArray, NSMutableArray array, Object instance) {
		if (interfaceArray != null) {
			Enumeration enumerator = interfaceArray.objectEnumerator();

			while (enumerator.hasMoreElements()) {
				_WBInterface anInterface = (_WBInterface)enumerator.nextElement();
				anInterface.flattenKeysIntoArrayWithInstance(array, instance);
			}
		}
	}

	public void _flattenActionsFromInterfaceArrayIntoArrayWithInstance(NSArray interfaceArray, NSMutableArray array, Object instance) {
		if (interfaceArray != null) {
			Enumeration enumerator = interfaceArray.objectEnumerator();

			while (enumerator.hasMoreElements()) {
				_WBInterface anInterface = (_WBInterface)enumerator.nextElement();
				anInterface.flattenActionsIntoArrayWithInstance(array, instance);
			}
		}
	}

	/**
	 * Entity attributes without a value class are typed "id". A to-many relationship named "items"
	 * whose destination is LineItem becomes an NSArray key with documented type LineItem; a to-one
	 * relationship is typed by the destination name.
	 */
	public void flattenKeysIntoArrayWithInstance(NSMutableArray array, Object instance) {
		EOEntity entity = entity(); // looks up the entity for this interface. 
		if (entity != null) {
			Enumeration enumerator = entity.classProperties().objectEnumerator();

			while (enumerator.hasMoreElements()) {
				Object property = enumerator.nextElement();
				_WBKeyDescriptor key = null;

				if (property instanceof EOAttribute) {
					String valueClassName = ((EOAttribute)property).valueClassName();
					if (valueClassName != null)
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EOAttribute)property).name(),
								valueClassName, this);
					else
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EOAttribute)property).name(),
								"id", this);


				} else if (property instanceof EORelationship) {
					EOEntity destinationEntity = ((EORelationship)property).destinationEntity();
					
					String destinationName;

					// This is used handling incomplete models. 
					if (destinationEntity != null)
						destinationName = destinationEntity.name();
					else {
						// For an unresolved destination, the name the context last failed to find
						// is used; if that is also null, the key falls back to EOGenericRecord.
						destinationName = _context.lastFailedEntityName();						
					}

					if (destinationName == null)
						destinationName = "EOGenericRecord";

					if (((EORelationship)property).isToMany()) {
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EORelationship)property).name(),
								"NSArray", this);
						key.setDocumentedType(destinationName);
					} else {
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EORelationship)property).name(),
								destinationName, this);
					}
				}

                if (key != null) {
					if (NSLog.debugLoggingAllowedForLevel(3))
						NSLog.debug.appendln("adding key from entity: " + key);

                    // Every key taken from the entity is flagged as backed by a variable.
                    key.setHasVariableImplementation(true); 
                    array.addObject(key);
                }
			}
		}

		// The lock is held for the whole enumeration, so addProtocol or invalidation cannot swap
		// the array halfway through.
		synchronized(_dataLock) {
			_flattenKeysFromInterfaceArrayIntoArrayWithInstance(_protocols, array, instance);
		}
		
		/* Here's where we get any additional keys. */
		super.flattenKeysIntoArrayWithInstance(array, instance);
	}

	public void flattenActionsIntoArrayWithInstance(NSMutableArray array, Object instance) {
		synchronized(_dataLock) {
			_flattenActionsFromInterfaceArrayIntoArrayWithInstance(_protocols, array, instance);
		}
		super.flattenActionsIntoArrayWithInstance(array, instance);
	}

	/**
	 * Entity interfaces are looked up by their own name; any other class asks the context for the
	 * entity mapped to it. Either lookup may return null.
	 */
	public EOEntity entity() {
		EOEntity entity = null;

		if (isEntity())
			entity =  _context.entityWithName(name());
		else
			entity = _context.entityForClassInterface(this);

		return entity;
	}

	public boolean isAggregateInterface() {
		return name().equals("com.brimemex.foundation.NSArray");
	}


	/**
	 * Returns null when there is no entity, no relationship with the key's name, or no resolved
	 * destination.
	 */
	public String documentedTypeForAggregateKey(_WBKeyDescriptor key) {
 		String documentedType = null;
		EOEntity entity = entity();

		if (entity != null) { 
			EORelationship rel = entity.relationshipNamed(key.name());
			if (rel != null) {
				EOEntity dest = rel.destinationEntity();
				if (dest != null) {
					documentedType = dest.name();
				}
			}
		}

		return documentedType;
	}


	public boolean isProtocol()  { return false; }


	/**
	 * Protocols are dropped only when the superclass reports that the interface was invalidated
	 * for this file.
	 */
	public boolean invalidateForFile(_WBInterfaceFile file) {
		if (super.invalidateForFile(file)) {
			synchronized(_dataLock) {
				_protocols = null;
			}
			return true;
		}
		return false;
	}

	/**
	 * Uses the cached keys if present; otherwise it flattens into a temporary array that is not
	 * kept.
	 */
	public String variableDescriptions() {
		String variableDescriptions = "";

		NSMutableArray keyArray = null;
		if (_keys != null)
			keyArray =  _keys;
		else
			keyArray = new NSMutableArray();

		if (_keys == null)
			flattenKeysIntoArray(keyArray);

		int count = keyArray.count();

		for(int i = 0; i < count; i++) {
			_WBKeyDescriptor kd = (_WBKeyDescriptor)keyArray.objectAtIndex(i); 

			variableDescriptions += kd.variableDescription();
		}

		return variableDescriptions;
	}

	/**
	 * For the name "com.x.Foo" this emits "package com.x;" and "class Foo"; a name with no dot
	 * gets ROOT_PACKAGE. Protocol names are joined with ", " after "implements".
	 */
	public String javaDescription() {
		String description = "";
		int count;

		NSArray javaPath = NSArray.componentsSeparatedByString(name(), ".");
		String packageName;
		count = javaPath.count();
				
		if (count > 1)
			packageName = javaPath.subarrayWithRange(new NSRange(0, count-1)).componentsJoinedByString(".");
		else
			packageName = "ROOT_PACKAGE";

		description += "package " + packageName +";\n";

		description += "class " + javaPath.lastObject();

		if (_parentInterface != null) {
			description += " extends " + _parentInterface.name();
		}

		NSMutableArray protocols = _protocols;
		if (protocols != null) {
			description += " implements ";

			count = protocols.count();

			for (int i = 0; i < count; i++) {

				_WBInterface protocol = (_WBInterface)protocols.objectAtIndex(i);

				if (i == 0)
					description += protocol.name();
				else
					description += ", " + protocol.name();
			}
		}

		description += " {\n";

		description += variableDescriptions();

		description += keyDescriptions();

		description += actionDescriptions();

		description += "}\n";

		return description;
	}

	NSMutableArray _protocols; 
	/**
	 * Set through setJavaClass; when null, name resolution falls back to the root package.
	 */
	JavaClass _javaClass; // added to handle resolvedNameOfClass. 

}
