/*
 * Treats a null collection and a collection with no elements alike as empty, so callers need no
 * separate null check.
 */
package com.evtalor.framework.util;

import java.util.Collection;

/**
 * 集合工具
 */
public class CollectionUtils {

    /**
     * null和空集合都算空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
