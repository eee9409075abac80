package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

/**
 * Holds the manager, the key and the index captured together.
 */
class AdManager$1 {
    final AdManager adManager;
    final String val$key;
    final int val$index;

    AdManager$1(AdManager adManager, String str, int i) {
        this.adManager = adManager;
        this.val$key = str;
        this.val$index = i;
    }
}
