/*
 * Byte totals for one storage volume, filled by getStorageInfo.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.clean;

public class StorageInfo {
    public long availableBytes;
    public long totalBytes;
}
