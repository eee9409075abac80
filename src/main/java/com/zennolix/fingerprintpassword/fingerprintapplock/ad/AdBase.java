package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

/**
 * Declares no members. AdManager$3 extends it.
 */
public class AdBase {
}
