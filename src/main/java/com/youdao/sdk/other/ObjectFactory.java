/*
 * The static create delegates to the replaceable shared instance, so a subclass assigned to that
 * field changes how every holder is built; the default wraps the given holder and name.
 */
package com.youdao.sdk.other;

/**
 * ObjectFactory creates response holders.
 * The shared instance decides how new instances are created.
 */
public class ObjectFactory {

    protected static ObjectFactory create = new ObjectFactory();

    public static Holders.ResponseHolder create(Object holder,String name){
        return create.newInstance(holder,name);
    }

    protected Holders.ResponseHolder newInstance(Object holder,String name){
        return new Holders.ResponseHolder(holder,name);
    }

}
