/*
 * Lets settings code ask about the Recents guide without depending on the ROM classes. The answer
 * follows Build.MANUFACTURER alone, so it cannot change while the app runs.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.support.device;

import com.zennolix.fingerprintpassword.fingerprintapplock.device.RecentsSupport;

/**
 * Device features the settings screen offers only where they exist.
 */
public class FeatureSupport {

    /** Locking the app in Recents (the whitelist guide) needs a Recents screen that can lock. */
    public static boolean isRecentsWhitelistSupported() {
        return RecentsSupport.isSupported();
    }
}
