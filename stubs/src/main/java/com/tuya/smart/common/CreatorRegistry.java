/*
 * Stand-in for the ORM base types of the SDK (not served by any registry): the creators that make entity
 * instances for a DAO class.
 */
package com.tuya.smart.common;

import com.telink.bluetooth.storage.ModelCreator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CreatorRegistry {

    private static final Map<Class<?>, ModelCreator> CREATORS = new ConcurrentHashMap<>();

    public static void register(Class<?> daoClass, ModelCreator creator) {
        CREATORS.put(daoClass, creator);
    }

    /** The creator registered for daoClass, or null. */
    public static ModelCreator getCreator(Class<?> daoClass) {
        return CREATORS.get(daoClass);
    }
}
