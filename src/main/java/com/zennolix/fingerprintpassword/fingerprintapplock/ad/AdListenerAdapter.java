/*
 * No-op AdListener, so callers override only the callback they need.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

public abstract class AdListenerAdapter implements AdListener {

    @Override
    public void onAdLoaded() { }

    @Override
    public void onAdFailed() { }
}
