/*
 * Resolves theme resources by name from the app's own package. Each method turns a name into an id
 * with Resources.getIdentifier for one resource type, loads it, and returns a fixed fallback
 * instead of throwing. A name with no match gives id 0, so the fallback path covers missing names
 * as well as load errors.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;

public class LocalThemeResources {

    public static Drawable getLocalDrawable(String name) {
        Drawable drawable;
        Resources res = LockApplication.getInstance().getResources();
        try {
            // A missing name gives id 0, which makes the load throw and lands in a fallback below,
            // so a missing name yields a plain primary-colour drawable.
            int id = res.getIdentifier(name, "drawable", LockApplication.getInstance().getPackageName());
            drawable = ResourcesCompat.getDrawable(res, id, null);
        } catch (OutOfMemoryError oom) {
            // After the failed allocation this asks for a garbage collection and substitutes a
            // solid colour drawable, which needs no large allocation.
            System.gc();
            drawable = new ColorDrawable(LockApplication.getInstance().getResources().getColor(R.color.primary));
        } catch (Exception e) {
            drawable = new ColorDrawable(LockApplication.getInstance().getResources().getColor(R.color.primary));
        }
        return drawable;
    }

    public static int getLocalColor(String name) {
        Resources res = LockApplication.getInstance().getResources();
        try {
            int id = res.getIdentifier(name, "color", LockApplication.getInstance().getPackageName());
            return ResourcesCompat.getColor(res, id, null);
        } catch (Exception e) {
            // -1 is the not-found value; as an ARGB int it is the same as opaque white
            // (0xFFFFFFFF).
            return -1;
        }
    }

    public static Bitmap getLocalBitmap(String name) {
        Resources res = LockApplication.getInstance().getResources();
        try {
            int id = res.getIdentifier(name, "drawable", LockApplication.getInstance().getPackageName());
            return BitmapFactory.decodeResource(res, id);
        } catch (Exception e) {
            return null;
        }
    }

    public static float getLocalDimen(String name) {
        Resources res = LockApplication.getInstance().getResources();
        try {
            int id = res.getIdentifier(name, "dimen", LockApplication.getInstance().getPackageName());
            return res.getDimension(id);
        } catch (Resources.NotFoundException e) {
            // -1f marks a missing dimension; PinTheme treats any value at or below zero as absent
            // and uses its own default.
            return -1f;
        } catch (Exception e) {
            return -1f;
        }
    }
}
