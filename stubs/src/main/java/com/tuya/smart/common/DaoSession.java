/*
 * Stand-in for the ORM base types of the SDK (not served by any registry): the session the entities are attached to.
 */
package com.tuya.smart.common;

public class DaoSession {
}
