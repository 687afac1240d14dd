package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EOModel;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;

/* The purpose of this class is to load an EOModel and also read in the entityIndex from the index of an EOModel. 
 * This is required because of the slowness of repeatedly reading the index file and accessing the EOModel entries. */

public class _WBEOModel extends EOModel {
	public static String WBEOModelEntityIndexKey = "entities";
	public static String WBEOModelEntityNameKey = "name";
	public static String WBEOModelClassNameKey = "className";
	public static String WBEOModelParentClassNameKey = "parent";

	public _WBEOModel(String path) {
		super(path);
	}
	
	public _WBEOModel(URL url) {
		super(url);
	}
	
	protected void _initWithTableOfContentsPropertyListPathURL(NSDictionary tableOfContents, URL anURL) {
		super._initWithTableOfContentsPropertyListPathURL(tableOfContents, anURL);
		
	    // The modification time of index.eomodeld is stored as _loadTime. isUpToDate compares it
	    // later.
	    String path = anURL.getPath();
	    String datePath = NSPathUtilities.stringByAppendingPathComponent(path, "index.eomodeld");
	    File f = new File(datePath);
	    long modTime = f.lastModified();
		
		NSArray entityIndex = (NSArray)tableOfContents.objectForKey(WBEOModelEntityIndexKey);		
		// When the contents lack an "entities" array, neither the map nor _loadTime is set, and
		// entityForClassNamed then always returns null.
		if (entityIndex != null) {
			_classToEntityMap = new NSMutableDictionary();
			Enumeration entityEnumerator = entityIndex.objectEnumerator();
			NSDictionary entityEntry;
			while (entityEnumerator.hasMoreElements()) {
				entityEntry = (NSDictionary)entityEnumerator.nextElement();
				String className = (String)entityEntry.objectForKey(WBEOModelClassNameKey);
					
				// We skip over the EOGenericRecord, and only add entries for the actual classes. 
				if (className != null && entityEntry != null && !className.equals("EOGenericRecord")) {
					_classToEntityMap.setObjectForKey(entityEntry, className);
				}
			}
			_loadTime = modTime;
		}
	}
	
	/**
	 * Compares for inequality, not ordering, so any change counts, including a file that is
	 * deleted, whose time then reads as 0.
	 */
	public boolean isUpToDate() {

	    String datePath = NSPathUtilities.stringByAppendingPathComponent(path(), "index.eomodeld");
	    File f = new File(datePath);
	    long modTime = f.lastModified();
	
	    if ( modTime != _loadTime )
	      {
	        return false;
	      }

	    return true;
	}
	
	public EOEntity entityForClassNamed(String className) {
		/* Because my autoscanned index will not contain info about anything that subclasses
		 * EOGenericRecord, the lack of an entity may not be an error, and then we don't have to ask. */
		EOEntity result = null;
		if (_classToEntityMap == null) {
			if (NSLog.debugLoggingAllowedForLevel(3))
				NSLog.debug.appendln("entityForClassNamed _classToEntityMap == null!!!!!");
			result = null;
		}
		else {
			NSDictionary dict = (NSDictionary)_classToEntityMap.objectForKey(className);
			if (dict == null) {
				result = null;
			}
			else {
				String entityName = (String)dict.objectForKey(WBEOModelEntityNameKey);
				if (entityName != null)
					result = entityNamed(entityName);
				else
					result = null;
			}
		}
		if (NSLog.debugLoggingAllowedForLevel(3))
			NSLog.debug.appendln("entityForClassNamed: " +  className + " --> " + result);

		return result;
	}

	public NSDictionary classToEntityMap() {
		return _classToEntityMap;
	}
	
	/**
	 * Empty when the index had no entities array, because the map is null in that case.
	 */
	public NSArray classNames() {
		return _classToEntityMap != null ? _classToEntityMap.allKeys() : new NSArray();
	}
	
	
	long _loadTime; 
	NSMutableDictionary _classToEntityMap;
}
