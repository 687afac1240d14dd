package com.brimemex._eoproject;

/* An instance provider is an abstract object which handles access to external instances. */

public interface _WBInstanceProvider {

    /* If the provider has a live instance, we return it, based on use of the key to find the instance. */
    public Object instanceForKey(_WBKeyDescriptor key);

    /* If the provider has no live instance, we set it to something, based on use of the key to decide what 
     * to use for the live instance. */
    public void setInstanceForKey(Object instance, _WBKeyDescriptor key);

    /* If the provider has a live instance, we remove it, based on its key. */
    public void removeInstanceForKey(_WBKeyDescriptor key);

}
