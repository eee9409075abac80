/*
 * Converts density-independent sizes to pixels, and reads the screen size from the display metrics
 * of the given context.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 and truncates to round to nearest. At density 2.625, 10 dp is 26.25 px, and
        // 26.75 truncates to 26.
        return (int) (dpToPxPrecise(context, dp) + 0.5f);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPxPrecise(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float spToPx(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, unlike the plain density used for
        // dp.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
