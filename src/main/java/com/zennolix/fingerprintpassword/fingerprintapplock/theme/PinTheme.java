/*
 * Supplies PIN-lock theme resources and layout sizes. Names follow "pin_" + id + "_" + a key.
 * Every lookup uses LocalThemeResources for THEME_LOCAL themes and the shared
 * PackageThemeResources for any other resType. Each size getter replaces a missing or non-positive
 * dimension with a built-in default, so layout code gets a usable size instead of the -1 marker.
 * Key images are resolved as selector drawables and set straight onto an ImageView.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.widget.ImageView;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;

public class PinTheme extends Theme {

    /**
     * Default sizes in dp, converted to pixels through DisplayUtils.dpToPx when the theme lacks
     * the matching dimension.
     */
    private static final int DEFAULT_DOT_MARGIN = 6;

    private static final int DEFAULT_DOT_SIZE = 10;


    private static final int DEFAULT_H_KEY_MARGIN = 28;

    private static final int DEFAULT_KEY_DOT_MARGIN = 12;

    private static final int DEFAULT_V_KEY_MARGIN = 12;

    private static final int DEFAULT_KEY_SIZE = 62;

    @Override
    protected String buildBackgroundName() {
        return "pin_" + id + "_bg";
    }

    @Override
    protected String buildTextColorName() {
        return "pin_" + id + "_text_color";
    }

    @Override
    protected String buildPreviewResName() {
        return "pin_" + id + "_preview";
    }


    public float getDotMargin() {
        float margin;
        if (resType == THEME_LOCAL) {
            margin = LocalThemeResources.getLocalDimen(buildDimenResName("dot_margin"));
        } else {
            margin = PackageThemeResources.getInstance().getDimen(buildDimenResName("dot_margin"));
        }
        // Both sources return -1 when the dimension is absent, so this test catches missing values
        // as well as explicit zeros. For example, theme 5 without pin_5_dot_margin gets dpToPx(6).
        if (margin <= 0) {
            margin = DisplayUtils.dpToPx(LockApplication.getInstance(), DEFAULT_DOT_MARGIN);
        }
        return margin;
    }

    public float getDotSize() {

        float size;
        if (resType == THEME_LOCAL) {
            size = LocalThemeResources.getLocalDimen(buildDimenResName("dot_size"));
        } else {
            size = PackageThemeResources.getInstance().getDimen(buildDimenResName("dot_size"));
        }
        if (size <= 0) {
            size = DisplayUtils.dpToPx(LockApplication.getInstance(), DEFAULT_DOT_SIZE);
        }
        return size;
    }

    /**
     * Looks up pin_<id>_h_key_margin and falls back to DEFAULT_H_KEY_MARGIN in dp.
     */
    public float gethKeyMargin() {

        float size;
        if (resType == THEME_LOCAL) {
            size = LocalThemeResources.getLocalDimen(buildDimenResName("h_key_margin"));
        } else {
            size = PackageThemeResources.getInstance().getDimen(buildDimenResName("h_key_margin"));
        }
        if (size <= 0) {
            size = DisplayUtils.dpToPx(LockApplication.getInstance(), DEFAULT_H_KEY_MARGIN);
        }
        return size;
    }

    public float getKeyDotMargin() {

        float size;
        if (resType == THEME_LOCAL) {
            size = LocalThemeResources.getLocalDimen(buildDimenResName("key_dot_margin"));
        } else {
            size = PackageThemeResources.getInstance().getDimen(buildDimenResName("key_dot_margin"));
        }
        if (size <= 0) {
            size = DisplayUtils.dpToPx(LockApplication.getInstance(), DEFAULT_KEY_DOT_MARGIN);
        }
        return size;
    }

    /**
     * Looks up pin_<id>_v_key_margin and falls back to DEFAULT_V_KEY_MARGIN in dp.
     */
    public float getvKeyMargin() {

        float size;
        if (resType == THEME_LOCAL) {
            size = LocalThemeResources.getLocalDimen(buildDimenResName("v_key_margin"));
        } else {
            size = PackageThemeResources.getInstance().getDimen(buildDimenResName("v_key_margin"));
        }
        if (size <= 0) {
            size = DisplayUtils.dpToPx(LockApplication.getInstance(), DEFAULT_V_KEY_MARGIN);
        }
        return size;
    }

    public float getKeySize() {

        // Starts at -1 so that an exception from either lookup still falls through to the fallback
        // below.
        float size = -1;
        try {
            if (resType == THEME_LOCAL) {
                size = LocalThemeResources.getLocalDimen(buildDimenResName("key_size"));
            } else {
                size = PackageThemeResources.getInstance().getDimen(buildDimenResName("key_size"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (size <= 0) {
            // This fallback comes from an app dimension resource rather than a dp constant;
            // getDimension already returns it in pixels.
            size = LockApplication.getInstance().getResources().getDimension(R.dimen.default_key_size);
        }
        return size;
    }

    /**
     * For example, id 2 with pinRes "del" looks up pin_2_del_selector. A missing local image
     * becomes a primary-colour drawable, while a missing package image arrives as null and clears
     * the ImageView.
     */
    public void setDrawable(ImageView target, String pinRes) {
        Drawable drawable;
        if (resType == THEME_LOCAL) {
            drawable = LocalThemeResources.getLocalDrawable(buildResName(pinRes));
        } else {
            drawable = PackageThemeResources.getInstance().getDrawable(buildResName(pinRes));
        }
        target.setImageDrawable(drawable);
    }

    private String buildDimenResName(String dimen) {
        return "pin_" + id + "_" + dimen;
    }

    private String buildResName(String name) {
        return "pin_" + id + "_" + name + "_selector";
    }


    /**
     * Rebuilds instances through the Parcel constructor, so a PinTheme comes back rather than a
     * plain Theme.
     */
    public static final Creator<PinTheme> CREATOR = new Creator<PinTheme>() {
        public PinTheme createFromParcel(Parcel in) {
            return new PinTheme(in);
        }

        public PinTheme[] newArray(int size) {
            return new PinTheme[size];
        }
    };

    public PinTheme() {
    }

    /**
     * Copies the seven shared fields only, so isVideo and isLocked stay false in the new object.
     */
    public PinTheme(Theme theme) {
        this.id = theme.getId();
        this.name = theme.getName();
        this.packageName = theme.getPackageName();
        this.themeType = theme.getThemeType();
        this.resType = theme.getResType();
        this.previewUrl = theme.getPreviewUrl();
        this.isNew = theme.isNew();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; keep both sides in step.
     */
    public PinTheme(Parcel in) {
        super();
        id = in.readInt();
        name = in.readString();
        packageName = in.readString();
        themeType = in.readInt();
        resType = in.readInt();
        isNew = in.readByte() != 0;
        previewUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven fields and leaves out isVideo and isLocked, so those flags come back false
        // after a Parcel round trip.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(themeType);
        dest.writeInt(resType);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(previewUrl);
    }
}
