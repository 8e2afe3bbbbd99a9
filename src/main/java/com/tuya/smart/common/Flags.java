/*
 * Wraps a mutable boolean in an object so several holders can share and change it.
 */
package com.tuya.smart.common;

public final class Flags {

    public Flags() {
        super();
    }

    public static final class BooleanFlag {
        public boolean flag = false;

        public BooleanFlag(boolean flag) {
            this.flag = flag;
        }
    }
}
