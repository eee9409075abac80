/*
 * Gson fills versionCode by field name, and it stays 0 when the JSON has no such field.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.update;

/**
 * The update JSON, as Gson reads it: the version code of the newest release.
 */
public class UpdateModel {
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
