/*
 * Process-wide list of groups built on DataStorageImpl, with lookups by mesh address that box the
 * int and match it through the reflective field search.
 */
package com.braralor.meshlamp.model;

public class Groups extends DataStorageImpl<Group> {

    private static Groups mThis;

    private Groups() {
    }

    public static Groups getInstance() {
        if (mThis == null)
            mThis = new Groups();
        return mThis;
    }

    public boolean contains(int meshAddress) {
        return contains("meshAddress", meshAddress);
    }

    public Group getByMeshAddress(int meshAddress) {
        return get("meshAddress", meshAddress);
    }
}
