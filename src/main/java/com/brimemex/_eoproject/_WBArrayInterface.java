/*
 * A standalone class that always reports itself as an aggregate interface.
 */
package com.brimemex._eoproject;

public class _WBArrayInterface {

	public boolean isAggregateInterface() { return true; }

}
