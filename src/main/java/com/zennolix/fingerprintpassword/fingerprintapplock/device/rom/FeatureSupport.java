package com.zennolix.fingerprintpassword.fingerprintapplock.device.rom;

import android.os.Build;

import com.zennolix.fingerprintpassword.fingerprintapplock.device.RecentsSupport;

import java.util.Locale;

/**
 * The ROM this device runs, for the guide to locking the app in Recents.
 */
public class FeatureSupport {

    /** The ROM's Recents, or null where it cannot lock an app. */
    public static RecentsSupport getCurrentRom() {
        if (!RecentsSupport.isSupported()) {
            return null;
        }
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.US);
        return maker.contains("huawei") || maker.contains("honor") ? new HuaweiRecents() : new RecentsSupport();
    }

    public static boolean hasRecentsAnimation() {
        return getCurrentRom() != null;
    }

    public static String getRecentsAnimation() {
        return getCurrentRom().getRecentsAnimation();
    }
}
