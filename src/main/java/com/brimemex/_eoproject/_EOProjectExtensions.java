package com.brimemex._eoproject;

import com.brimemex.appserver._private.WODeployedBundle;
import com.brimemex.appserver._private.WOProjectBundle;
import com.brimemex.foundation.NSComparator;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSPathUtilities;

import java.io.File;

/**
 * Static string helpers for file paths and dotted Java names; most take the string to work on as
 * their first argument.
 */
public class _EOProjectExtensions {  
	public static final boolean isAbsolutePath(String inString) {
		return new File(inString).isAbsolute();
	}


	/**
	 * Two nulls count as equal; a null only equals null. The match is exact and case-sensitive.
	 */
	public static boolean isEqualToFileName(String self, String other) {
		if (self == null)
			return (other == null);
		return self.equals(other);
	}

	/**
	 * An empty language leaves out the .lproj folder, so ("Res", "", "a.txt") gives "Res/a.txt"
	 * and ("Res", "English", "a.txt") gives "Res/English.lproj/a.txt". A null language throws.
	 */
	public static  String resourcePathByAppendingLanguageFileName(String self, String language, String file) {
		if (language.length() > 0) {
			self = stringByAppendingPathComponent(self, language);
			self = stringByAppendingPathExtension(self, "lproj");
		}
		self = stringByAppendingPathComponent(self, file);

		return self;
	}

	
	public static String stringByResolvingSymlinksInPath(String self) {
		// FIXME: Not sure how to take a symlink out of an abstracted path.
		return self;
	}

	
	public static final String stringByStandardizingPath(String self) {
		// We can't do much standardizing without resolving symlinks first, so let's do what we can
		return self;
	}

	
	/**
	 * Returns the text after the last dot anywhere in the string, not just in the last path
	 * component, so "a.b/c" gives "b/c". With no dot it returns an empty string.
	 */
	public static String pathExtension(String self) {
	    int index = self.lastIndexOf('.');

	    if (index < 0) return "";
	    
	    return self.substring(index + 1);
	}

	
	/**
	 * Strips trailing components until one ends in "lproj", then returns that component without
	 * its extension, so "Res/English.lproj/a.txt" gives "English". When no such component turns up
	 * before the path shrinks to 6 characters or fewer, it returns an empty string.
	 */
	public static String languageFromResourcePath(String self) {

		// 6 is the length of ".lproj". A path that short can hold no language name in front of the
		// extension.
		int minLen = "lproj".length() + 1;
		while (self.length() > minLen &&
				!isEqualToFileName(pathExtension(self), "lproj")) {
			self = stringByDeletingLastPathComponent(self);
		}
		if (self.length() > minLen) {
			self = stringByDeletingPathExtension(self);
			self = lastPathComponent(self);
		} else { // It's not one of the recognized language paths.
			self = "";
		}
		return self;
	}
	
	public static String stringByAppendingPathComponent(String self, String other) {
		return NSPathUtilities.stringByAppendingPathComponent(self, other);
	}
	
	public static String stringByAppendingPathExtension(String self, String other) {
		return NSPathUtilities.stringByAppendingPathExtension(self, other);
	}
	
	public static String stringByDeletingLastPathComponent(String self) {
		return NSPathUtilities.stringByDeletingLastPathComponent(self);
	}
	
	/**
	 * Returns null, not an empty string, when there is no dot, so "Foo" gives null and "a.b.Foo"
	 * gives "Foo".
	 */
	public static String lastJavaComponent(String self) {
		int index = self.lastIndexOf('.');

		if (index < 0) return null;

		return self.substring(index+1);
	}

	/**
	 * Returns null when there is no dot, so "a.b.Foo" gives "a.b" and "Foo" gives null.
	 */
	public static String stringByDeletingLastJavaComponent(String self) {
		int index = self.lastIndexOf('.');

		if (index < 0) return null;

		return self.substring(0, index);
	}

	/**
	 * An empty base returns the component as given.
	 */
	public static String stringByAppendingJavaComponent(String self, String component) {
		if (self.length() < 1) return component;

		// When the component starts with the base's last segment plus a dot, that segment counts
		// once, so ("a.b", "b.c") gives "a.b.c". A base with no dot tests against "null.".
		if (component.startsWith(lastJavaComponent(self) + "."))
			return stringByDeletingLastJavaComponent(self) + "." + component;

		// Let's remove characters that don't belong
		if (self.endsWith("*"))
			self = self.substring(0, self.length()-1);

		// The trim runs in this order: a trailing "*", then a trailing dot, then a leading dot. So
		// "a.b.*" plus "C" gives "a.b.C".
		if (self.endsWith("."))
			self = self.substring(0, self.length()-1);

		if (self.startsWith("."))
			self = self.substring(1, self.length());

		return self + "." + component;
	}
	

	/**
	 * Orders key descriptors by name, case-sensitive. Both arguments must be _WBKeyDescriptor, and
	 * a null name throws.
	 */
	static class KeyComparator extends NSComparator {
		public int compare(Object aKey, Object anotherKey) throws ComparisonException {
			_WBKeyDescriptor key1 = (_WBKeyDescriptor)aKey;
			_WBKeyDescriptor key2 = (_WBKeyDescriptor)anotherKey;

			int comparison = key1.name().compareTo(key2.name());

			if (comparison > 0) {
				return NSComparator.OrderedDescending;
			}
			if (comparison < 0) {
				return NSComparator.OrderedAscending;
			}
			return NSComparator.OrderedSame;

		}
	}
	
	/**
	 * Created lazily on first sort and shared by every call after that.
	 */
	static KeyComparator keyComparator = null;
	
	/**
	 * Sorts by name, then walks from the end. Each run of same-named keys collapses into the one
	 * kept last, which takes the other keys' implementation masks ORed together and the last
	 * non-null documented type seen. Keys with a filtered name or a leading underscore are
	 * dropped. Any exception is logged and leaves the array partly processed.
	 */
	public static void sortAndUniqueAsKeyArray(NSMutableArray array) {
		// First, I need a comparator, so I can use NSMutableArray's sorting mechanism. 
		if (keyComparator == null)
			keyComparator = new KeyComparator();

		try {
			int i = array.count();
			
			_WBKeyDescriptor lastObject = null;
			
			array.sortUsingComparator(keyComparator);
			
			// Going backwards means a removal never shifts the indices still to be visited.
			while (i-- > 0) {
				_WBKeyDescriptor currentKey = (_WBKeyDescriptor)array.objectAtIndex(i);

				// Run through the array and uniquify. 
				String name = currentKey.name();
				
				// Only kept keys become lastObject, so a filtered key never takes part in a merge.
				if (name != null && lastObject != null && name.equals(lastObject.name())) {
					// Duplicate keys are merged into one, combining both implementations. 
					_WBInterface documentedType = currentKey.documentedType();

					// FIXME: Deal with cases where there are two documentedTypes.
					if (documentedType != null) { 
						lastObject.setDocumentedType(documentedType.name());
					}

					lastObject.setImplementationMask(lastObject.implementationMask() | 
							currentKey.implementationMask());

					// Purge an object. 
					array.removeObjectAtIndex(i); 

				} else if (_WBInterface.filteredNames().containsObject(currentKey.name()) ||
						currentKey.name().startsWith("_")) {
					// If we have a key with one of the filtered names, we purge it. 
					array.removeObjectAtIndex(i);
				} else
					lastObject = currentKey;
				
			}
		} catch (Exception e) {
			if (NSLog.debugLoggingAllowedForLevel(3))
				NSLog.debug.appendln("_EOProjectExtensions sortAndUniqueAsKeyArray -- sorting exception " + e);
			e.printStackTrace();
		}
	}
  	public static boolean isReadableFileAtPath(String path) {
  		return new File(path).canRead();
  	}

  	public static boolean fileExistsAtPath(String path) {
  		return new File(path).exists();
  	}
  	
  	public static boolean isPathToFrameworkProject(String frameworkPath) {
  		return WODeployedBundle.bundleWithPath(frameworkPath) instanceof WOProjectBundle;
  	}

	public static String stringByDeletingPathExtension(String self) {
		int index = self.lastIndexOf('.');

		if (index < 0) return self;

		return self.substring(0, index);
	}

	public static String lastPathComponent(String self) {
		return NSPathUtilities.lastPathComponent(self);
	}

}
