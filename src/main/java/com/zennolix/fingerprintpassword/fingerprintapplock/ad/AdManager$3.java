package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

/**
 * Captures the manager and the key. AdBase adds no members.
 */
class AdManager$3 extends AdBase {
    final AdManager adManager;
    final String val$key;

    AdManager$3(AdManager adManager, String str) {
        super();
        this.adManager = adManager;
        this.val$key = str;
    }
}
