/*
 * Base theme model shared by PIN and pattern themes, passed between components as a Parcelable. It
 * stores identity and flags. Its display helpers ask subclasses for resource names through the
 * build*Name hooks, then fetch each resource from the app's own package or from the bound theme
 * package, depending on resType. Video backgrounds are opened only for non-local themes, from the
 * bound package's assets.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

public class Theme implements Parcelable {

    /**
     * Always yields a plain Theme; subclasses declare their own CREATOR to keep their type and
     * their shorter parcel layout.
     */
    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };


    protected int id;

    protected String name;

    protected String packageName;

    /**
     * Holds THEME_PIN or THEME_PATTERN; ThemeManager tests for THEME_PIN and treats any other
     * value as pattern.
     */
    protected int themeType;

    //1000 本地   2000 三方
    protected int resType;

    protected boolean isNew;

    protected String previewUrl;

    protected boolean isVideo;

    protected boolean isLocked;

    /**
     * Hooks overridden by PinTheme and PatternTheme to build per-id names; the base versions
     * supply no real name.
     */
    protected String buildPreviewResName() {
        return "";
    }

    protected String buildBackgroundName() {
        return "";
    }

    protected String buildTextColorName() {
        return "";
    }

    /**
     * themeType values come first, then resType values; code that reads resType compares only
     * against THEME_LOCAL or THEME_REMOTE.
     */
    public static final int THEME_PIN = 100;
    public static final int THEME_PATTERN = 200;
    public static final int THEME_LOCAL = 1000;
    public static final int THEME_REMOTE = 2000;

    public Theme() {
    }

    /**
     * Reads nine fields: the seven common ones in the same order the subclasses use, then isVideo
     * and isLocked. Writer and reader must match field for field.
     */
    public Theme(Parcel in) {
        id = in.readInt();
        name = in.readString();
        packageName = in.readString();
        themeType = in.readInt();
        resType = in.readInt();
        isNew = in.readByte() != 0;
        previewUrl = in.readString();

        isVideo = in.readByte() != 0;
        isLocked = in.readByte() != 0;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setThemePreview(ImageView image) {
        Drawable drawable;
        // Previews always come from the app's own resources
        drawable = LocalThemeResources.getLocalDrawable(buildPreviewResName());
        image.setImageDrawable(drawable);
    }

    public void setThemeBackground(View view) {
        Drawable drawable;
        // Any resType other than THEME_LOCAL is served by PackageThemeResources, which must
        // already be bound through init. While unbound it yields null, and the view's background
        // is removed.
        if (resType == THEME_LOCAL) {
            drawable = LocalThemeResources.getLocalDrawable(buildBackgroundName());
        } else {
            drawable = PackageThemeResources.getInstance().getDrawable(buildBackgroundName());
        }
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Returns -1 when the colour is missing from either source.
     */
    public int getTextColor() {
        int color;
        if (resType == THEME_LOCAL) {
            color = LocalThemeResources.getLocalColor(buildTextColorName());
        } else {
            color = PackageThemeResources.getInstance().getColor(buildTextColorName());
        }
        return color;

    }

    /**
     * Local themes have no video. For other themes the descriptor is cached in
     * PackageThemeResources, so repeated calls return the same object until its next init.
     */
    public AssetFileDescriptor getVideoFileDesc() {
        if (resType == THEME_LOCAL) {
            return null;
        } else {
            return PackageThemeResources.getInstance().openVideoFd(buildVideoName());
        }
    }


    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * Asset name for the video; for example, a theme named ocean opens ocean.mp4.
     */
    protected String buildVideoName() {
        return this.name + ".mp4";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match Theme(Parcel): the seven common fields, then isVideo, then
        // isLocked.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(themeType);
        dest.writeInt(resType);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(previewUrl);

        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isLocked ? 1 : 0));
    }
}
