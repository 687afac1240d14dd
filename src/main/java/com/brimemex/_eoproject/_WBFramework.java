/*
 * An empty class in this package, with no fields or methods.
 */
package com.brimemex._eoproject;

public class _WBFramework {

}
