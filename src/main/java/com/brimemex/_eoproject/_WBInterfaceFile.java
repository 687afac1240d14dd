/*
 * Keeps one record per file URL, holding the interfaces read from that file and the file's
 * modification time when it was last indexed. A static registry maps each URL to its record, and
 * interfaceFileWithPathURL looks a record up there or builds one. isUpToDate compares the time
 * saved by touchLastIndexTime with the file's current time, so touchLastIndexTime must run after
 * indexing for the record to count as current. The interface list and index time are guarded by a
 * per-record lock; the registry is guarded by locking the registry itself.
 */
package com.brimemex._eoproject;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;

import java.net.URL;
import java.util.Enumeration;

public class _WBInterfaceFile {

    static final String EOJavaPreindexExtension = "jinx";

    /**
     * Every constructor adds itself here, so building a second record for the same URL replaces
     * the first in the map.
     */
    static NSMutableDictionary _fileInterfaces = new NSMutableDictionary();

    URL _pathURL;
    NSMutableArray _interfaces;
    Object _dataLock;
    /**
     * Zero means never indexed, which isUpToDate reports as stale.
     */
    long _lastIndexTime;

    public static _WBInterfaceFile interfaceFileWithPath(String path) {
       return interfaceFileWithPathURL(NSPathUtilities._URLWithPath(path));
    }

    /**
     * Returns null for a null URL. The constructor locks the registry again, re-entering the same
     * monitor, so the lookup and the insert happen as one step.
     */
    public static _WBInterfaceFile interfaceFileWithPathURL(URL pathURL) {
        _WBInterfaceFile fileInterface = null;

        if (pathURL != null) {
          synchronized(_fileInterfaces) {
            fileInterface = (_WBInterfaceFile)_fileInterfaces.objectForKey(pathURL);
            if (fileInterface == null)
                fileInterface = new _WBInterfaceFile(pathURL);
            }
          }

        return fileInterface;
        }
    
    public _WBInterfaceFile(String path) {
       this(NSPathUtilities._URLWithPath(path));
        }
    
    public _WBInterfaceFile(URL pathURL) {
        super();

        _dataLock = new Object();
        _pathURL = pathURL;

         synchronized (_fileInterfaces) {
            _fileInterfaces.setObjectForKey(this, pathURL);
            }
        }

    /**
     * After the first touch, any difference from the file's current time counts as stale, whether
     * that time is earlier or later.
     */
    public boolean isUpToDate() {
        if (_lastIndexTime == 0)
            return false;
        else {
            long modTime = NSPathUtilities._lastModifiedForPathURL(_pathURL);

            if (modTime != _lastIndexTime)
                return false;
            }

        return true;
        }

    public void touchLastIndexTime() {
        long modTime = NSPathUtilities._lastModifiedForPathURL(_pathURL);

        synchronized(_dataLock) {
            _lastIndexTime = modTime;
            }
        }
    
    public String path() {
       return _pathURL.getPath();
        }

    public URL pathURL() {
        return _pathURL;
        }

    /**
     * Example: a path ending in ".jinx" gives false; one ending in ".java", or with no extension,
     * gives true.
     */
    public boolean isSourceFile() {
        if (_pathURL.getPath().endsWith("."+EOJavaPreindexExtension))
            return false;
        else return true;
        }
    
    /**
     * If no list has been made yet, nothing happens.
     */
    public void invalidateInterfaces() {
        synchronized(_dataLock) {
            if (_interfaces == null)
                return;
            Enumeration enumerator = _interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                _WBInterface anInterface = (_WBInterface)enumerator.nextElement();
                anInterface.invalidateForFile(this);
                }
            _interfaces.removeAllObjects();
            }
        }
    
    public void addInterface(_WBInterface anInterface) {
        synchronized(_dataLock) {
            if (_interfaces == null)
                _interfaces = new NSMutableArray();
            _interfaces.addObject(anInterface);
            }
        }
    
    /**
     * Returns null when nothing has been added yet; otherwise a new NSArray built from the list
     * while the lock is held.
     */
    public NSArray interfaces() {
        NSArray interfaces = null;

        if (_interfaces != null) {
          synchronized(_dataLock) {
            interfaces = new NSArray(_interfaces);
            }
         }
      
      return interfaces;
      }

    /**
     * Interfaces found in both lists, matched by identity, are taken out before invalidation, so
     * only dropped ones get invalidateForFile. Example: old [A,B] and new [B,C] invalidates A only
     * and ends with [B,C], each pointed back at this record.
     */
    public void updateToNewInterfaces(NSArray interfaces) {
     
      synchronized(_dataLock) {
            Enumeration enumerator;

            if (_interfaces == null)
                _interfaces = new NSMutableArray();
            enumerator = interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                _WBInterface anInterface = (_WBInterface)enumerator.nextElement();
                _interfaces.removeIdenticalObject(anInterface);
                }

            enumerator = _interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                _WBInterface anInterface = (_WBInterface)enumerator.nextElement();
                anInterface.invalidateForFile(this);
                }

            _interfaces.removeAllObjects();
            _interfaces.addObjectsFromArray(interfaces);

            enumerator = _interfaces.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                _WBInterface anInterface = (_WBInterface)enumerator.nextElement();
                anInterface.setInterfaceFile(this);
                }
            }
        }

    public String toString() {
        return ""+getClass()+": "+pathURL();
        }
    }
