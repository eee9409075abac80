/*
 * Supplies pattern-lock theme resources. Every resource name is "pattern_" + the theme id + a
 * suffix. Each getter sends that name to LocalThemeResources when resType is THEME_LOCAL, and to
 * the shared PackageThemeResources for any other resType. The class also converts from a plain
 * Theme and round-trips through a Parcel.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

import android.graphics.Bitmap;
import android.os.Parcel;

public class PatternTheme extends Theme {

    @Override
    protected String buildPreviewResName() {
        return "pattern_" + id + "_preview";
    }

    @Override
    protected String buildBackgroundName() {
        return "pattern_" + id + "_bg";
    }

    @Override
    protected String buildTextColorName() {
        return "pattern_" + id + "_text_color";
    }

    /**
     * Returns -1 when the colour is missing from either source. For id 4 the name looked up is
     * pattern_4_path_color.
     */
    public int getPathColor() {
        int color;
        if (resType == THEME_LOCAL) {
            color = LocalThemeResources.getLocalColor(buildPathColorResName());
        } else {
            color = PackageThemeResources.getInstance().getColor(buildPathColorResName());
        }
        return color;
    }

    public int getDotColor() {
        int color;
        if (resType == THEME_LOCAL) {
            color = LocalThemeResources.getLocalColor(buildDotColorResName());
        } else {
            color = PackageThemeResources.getInstance().getColor(buildDotColorResName());
        }
        return color;
    }

    /**
     * May return null, because both sources give null when the bitmap is missing or cannot be
     * decoded.
     */
    public Bitmap getSelectedBitmap() {
        Bitmap bitmap;
        if (resType == THEME_LOCAL) {
            bitmap = LocalThemeResources.getLocalBitmap(buildSelectedBitmapName());
        } else {
            bitmap = PackageThemeResources.getInstance().getBitmap(buildSelectedBitmapName());
        }
        return bitmap;
    }

    public Bitmap getDotBitmap() {
        Bitmap bitmap;
        if (resType == THEME_LOCAL) {
            bitmap = LocalThemeResources.getLocalBitmap(buildDotBitmapName());
        } else {
            bitmap = PackageThemeResources.getInstance().getBitmap(buildDotBitmapName());
        }
        return bitmap;
    }

    private String buildDotBitmapName() {
        return "pattern_" + id + "_dot";
    }

    private String buildSelectedBitmapName() {
        return "pattern_" + id + "_selected";
    }

    private String buildDotColorResName() {
        return "pattern_" + id + "_dot_color";
    }

    private String buildPathColorResName() {
        return "pattern_" + id + "_path_color";
    }


    /**
     * Rebuilds instances through the Parcel constructor, so a PatternTheme comes back rather than
     * a plain Theme.
     */
    public static final Creator<PatternTheme> CREATOR = new Creator<PatternTheme>() {
        public PatternTheme createFromParcel(Parcel in) {
            return new PatternTheme(in);
        }

        public PatternTheme[] newArray(int size) {
            return new PatternTheme[size];
        }
    };

    public PatternTheme() {
    }

    /**
     * Copies the seven shared fields only, so isVideo and isLocked stay false in the new object.
     */
    public PatternTheme(Theme theme) {
        this.id = theme.getId();
        this.name = theme.getName();
        this.packageName = theme.getPackageName();
        this.themeType = theme.getThemeType();
        this.resType = theme.getResType();
        this.previewUrl = theme.getPreviewUrl();
        this.isNew = theme.isNew();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; both sides must change together
     * or values land in the wrong fields.
     */
    public PatternTheme(Parcel in) {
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
        // Writes seven fields and leaves out isVideo and isLocked, unlike Theme.writeToParcel, so
        // those flags come back false after a Parcel round trip.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(themeType);
        dest.writeInt(resType);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(previewUrl);
    }
}
