/*
 * Hands the usage-access check to the permission FeatureSupport, so below API 21 it always reports
 * true.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.core;

import android.content.Context;

import com.zennolix.fingerprintpassword.fingerprintapplock.device.permission.FeatureSupport;

public class LockStateChecker {

    public static boolean hasUsagePermission(Context context) {
        return FeatureSupport.hasUsageAccess(context);
    }
}
