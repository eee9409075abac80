package com.zennolix.fingerprintpassword.fingerprintapplock.bean;

/**
 * One entry of AlphaAdConfig's ad list; no caller reads a member of it.
 */
public class AlphaAd {
}
