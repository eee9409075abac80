package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

/**
 * Declares no members. AdManager.KeyedAd extends it.
 */
public class AdBase {
}
