/*
 * Callbacks that AdManager posts on the main looper when a placement's load succeeds or fails.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

public interface AdListener {
    void onAdLoaded();
    void onAdFailed();
}
