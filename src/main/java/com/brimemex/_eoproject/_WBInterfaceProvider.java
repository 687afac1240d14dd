/*
 * Lets a caller get an interface plus its key and action lists, optionally shaped by an instance
 * provider.
 */
package com.brimemex._eoproject;

import com.brimemex.foundation.NSArray;

public interface _WBInterfaceProvider {

    public _WBInterface getInterface();

    public NSArray keys();

    public NSArray keysWithInstanceProvider(_WBInstanceProvider instanceProvider);

    public NSArray actions();

    public NSArray actionsWithInstanceProvider(_WBInstanceProvider instanceProvider);
    }
