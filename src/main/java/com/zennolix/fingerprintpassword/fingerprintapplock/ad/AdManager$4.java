package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

class AdManager$4 {
    final AdManager adManager;
    final String val$key;

    AdManager$4(AdManager adManager, String str) {
        this.adManager = adManager;
        this.val$key = str;
    }

    /**
     * Dismissal resets the manager. Click, fail, present and receive do nothing.
     */
    public void onAdDismissed() {
        this.adManager.reset();
    }

    public void onAdClicked() {
    }

    public void onAdFail(int i) {
    }

    public void onAdPresent() {
    }

    public void onAdReceive() {
    }
}
