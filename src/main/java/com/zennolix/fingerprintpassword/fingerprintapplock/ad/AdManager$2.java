package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

/**
 * Holds the manager and the key captured together.
 */
class AdManager$2 {
    final AdManager adManager;
    final String val$key;

    AdManager$2(AdManager adManager, String str) {
        this.adManager = adManager;
        this.val$key = str;
    }
}
