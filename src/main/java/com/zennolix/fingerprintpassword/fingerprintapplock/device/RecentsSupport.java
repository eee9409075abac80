package com.zennolix.fingerprintpassword.fingerprintapplock.device;

import android.os.Build;

import java.util.Locale;

/**
 * A ROM's Recents screen, as far as locking an app there goes (so that clearing Recents does not
 * kill it). This base stands for the ROMs whose Recents lock needs no words of its own.
 */
public class RecentsSupport {
    /** Makers whose ROMs can lock an app in the Recents screen. */
    private static final String[] MAKERS = {"huawei", "honor", "xiaomi", "oppo", "vivo", "oneplus", "meizu"};

    /** Asset of the Lottie guide that shows the lock in Recents. */
    public String getRecentsAnimation() {
        return "recents/lock_recents.json";
    }

    /** Whether this device's Recents screen can lock an app. */
    public static boolean isSupported() {
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.US);
        for (String m : MAKERS) {
            if (maker.contains(m)) {
                return true;
            }
        }
        return false;
    }
}
