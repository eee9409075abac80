/*
 * Shared through one stateless instance. Fraction 0 gives from and 1 gives to, and the fraction is
 * not clamped.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

/** Interpolates between two ARGB colours, channel by channel. */
public class ColorEvaluator {
    private static final ColorEvaluator INSTANCE = new ColorEvaluator();

    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }

    public int interpolateColor(float fraction, int from, int to) {
        // The unsigned shift keeps alpha in 0 to 255, where a signed shift would make alpha values
        // above 127 negative.
        int a = channel(fraction, from >>> 24, to >>> 24);
        int r = channel(fraction, (from >> 16) & 0xff, (to >> 16) & 0xff);
        int g = channel(fraction, (from >> 8) & 0xff, (to >> 8) & 0xff);
        int b = channel(fraction, from & 0xff, to & 0xff);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(float fraction, int from, int to) {
        // Adding 0.5 before truncation rounds to nearest: halfway from 0 to 255 gives 127.5 + 0.5,
        // which truncates to 128.
        return (int) (from + fraction * (to - from) + 0.5f);
    }
}
