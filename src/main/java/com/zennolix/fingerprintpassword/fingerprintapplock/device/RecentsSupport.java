/*
 * Serves as the common type that rom.FeatureSupport hands back per ROM. A null from there, not a
 * flag here, is what marks an unsupported device.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.device;

import com.zennolix.fingerprintpassword.fingerprintapplock.device.rom.FeatureSupport;

/**
 * A ROM's Recents screen, where the app can be locked so that clearing Recents does not kill it.
 */
public class RecentsSupport {

    /** Whether this device's ROM is one whose Recents can lock an app. */
    public static boolean isSupported() {
        return FeatureSupport.getCurrentRom() != null;
    }
}
