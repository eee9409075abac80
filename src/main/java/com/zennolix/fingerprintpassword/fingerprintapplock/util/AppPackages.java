/*
 * Holds one constant. String.split(";") on it gives 23 package names in the order written, with no
 * empty name, since there is no trailing separator. Nothing here checks whether a package is
 * installed.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

/** Apps recommended for locking on first run, separated by ';'. */
public class AppPackages {
    public static final String defaultAppPackages = "com.whatsapp;com.facebook.katana;com.facebook.orca;"
            + "com.instagram.android;com.snapchat.android;com.twitter.android;org.telegram.messenger;"
            + "com.tencent.mm;com.viber.voip;com.skype.raider;com.android.mms;com.google.android.apps.messaging;"
            + "com.android.contacts;com.android.dialer;com.google.android.dialer;com.android.email;"
            + "com.google.android.gm;com.android.gallery3d;com.google.android.apps.photos;com.android.settings;"
            + "com.android.vending;com.android.chrome;com.google.android.youtube";
}
