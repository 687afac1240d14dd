/*
 * Declares lookup of key descriptors by name and listing of all keys.
 */
package com.brimemex._eoproject;

import com.brimemex.foundation.NSArray;

public interface _WBInterfaceDescriptor {

    public _WBKeyDescriptor keyWithName(String name);
    public NSArray keys();

}
