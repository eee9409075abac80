/*
 * Loads theme resources by name from another installed package, chosen at run time through one
 * shared instance. init records the package name, drops any cached video descriptor and binds a
 * package context. The getters then fetch that package's Resources on every call, look up the
 * identifier, and return a fixed default (null or -1) when the id is 0, the package is gone, or
 * loading fails. A video descriptor is opened once and reused until the next init.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;

public class PackageThemeResources {
    /**
     * Created by getInstance on its first call; every caller shares this one binding.
     */
    private static PackageThemeResources instance;
    /**
     * Set only when binding succeeds; the getters treat null as unbound and return their defaults.
     */
    private Context context;
    private String packageName;
    /**
     * Opened by openVideoFd and closed only by init in this class.
     */
    private AssetFileDescriptor videoFileDescriptor;

    private PackageThemeResources() {
    }

    public static PackageThemeResources getInstance() {
        if (instance == null) {
            instance = new PackageThemeResources();
        }
        return instance;
    }

    /**
     * Closes and clears the cached video descriptor first, so a video from the previous package
     * isn't handed out. packageName is stored even when binding fails, and lookups use it directly.
     */
    public boolean init(Context context, String packageName) {
        if (this.videoFileDescriptor != null) {
            try {
                this.videoFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.videoFileDescriptor = null;
        this.packageName = packageName;
        return bindPackage(context, packageName);
    }

    /**
     * A null or empty name fails without touching the context. On NameNotFoundException
     * this.context keeps whatever an earlier successful bind stored, so the getters' null check
     * can still pass.
     */
    private boolean bindPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            this.context = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Drawable getDrawable(String name) {
        if (context == null) {
            return null;
        }
        try {
            // The bound context only provides the PackageManager; the Resources object itself is
            // looked up by packageName on each call.
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(name, "drawable", packageName);
            // getIdentifier returns 0 for an unknown name; this skips the load and falls through
            // to the null default.
            if (id != 0) {
                return res.getDrawable(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            // After an out-of-memory error this asks for a garbage collection and returns null, as
            // it does for any other failure.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getColor(String name) {
        // -1 is the not-found value, which as an ARGB int equals opaque white.
        int color = -1;
        if (context == null) {
            return color;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(name, "color", packageName);
            if (id != 0) {
                return res.getColor(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public Bitmap getBitmap(String name) {
        if (context == null) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(name, "drawable", packageName);
            if (id != 0) {
                return BitmapFactory.decodeResource(res, id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getDimen(String name) {
        // -1 marks a missing dimension; PinTheme replaces any value at or below zero with its own
        // default.
        float dimen = -1;
        if (context == null) {
            return dimen;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(name, "dimen", packageName);
            if (id != 0) {
                return res.getDimension(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dimen;
    }

    public AssetFileDescriptor openVideoFd(String name) {
        // Returns the cached descriptor whatever name is passed, so the name only matters on the
        // first call after init.
        if (videoFileDescriptor != null) {
            return videoFileDescriptor;
        }
        try {
            // When nothing is bound, context is null; the resulting NullPointerException is caught
            // below and the method returns null.
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // Opens the named file from the package's assets. For example, a theme named ocean
            // opens "ocean.mp4".
            videoFileDescriptor = res.getAssets().openFd(name);
            return videoFileDescriptor;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
