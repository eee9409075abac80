/*
 * Maps Build.MANUFACTURER to a RecentsSupport: the HuaweiRecents subclass for one maker, the plain
 * base class for another, and null for the rest. Callers tell the makers apart by type.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.device.rom;

import android.os.Build;

import com.zennolix.fingerprintpassword.fingerprintapplock.device.RecentsSupport;

/**
 * The ROM this device runs, for the guide to locking the app in Recents: Huawei's, or ColorOS
 * (Oppo), whose Recents activity the guide also watches for.
 */
public class FeatureSupport {

    /** The ROM's Recents, or null where it cannot lock an app. */
    public static RecentsSupport getCurrentRom() {
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new HuaweiRecents();
        }
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) ? new RecentsSupport() : null;
    }

    public static boolean hasRecentsAnimation() {
        // Same test as RecentsSupport.isSupported(), so the animation is offered on exactly the
        // devices that get the guide.
        return getCurrentRom() != null;
    }

    public static String getRecentsAnimation() {
        return "recents/lock_recents.json";
    }
}
