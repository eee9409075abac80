/*
 * A lazily built singleton: the first get() creates one AppAdConfig over LockApplication's
 * instance, and every later get() returns the same holder, so all callers share that config.
 */
package com.renlero.welcome;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;

/**
 * Holds the app's ad config, built over the application on first use.
 */
public class MngntApp {
    private static MngntApp instance;
    private final ILoadConfigRepo config;

    private MngntApp() {
        config = new AppAdConfig(LockApplication.getInstance());
    }

    /**
     * Synchronized so two threads calling get() at once can't both see null and build two holders.
     */
    public static synchronized MngntApp get() {
        if (instance == null) {
            instance = new MngntApp();
        }
        return instance;
    }

    public ILoadConfigRepo getConfig() {
        return config;
    }
}
