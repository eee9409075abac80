package com.zennolix.fingerprintpassword.fingerprintapplock.clean;

import android.graphics.drawable.Drawable;

/**
 * One app entry. memorySize is in MB and stays 0 for usage-event lists. icon is set only when
 * icons were requested.
 */
public class AppInfo {
    private Drawable icon;
    private String label;
    private int memorySize;
    private String packageName;

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String str) {
        this.packageName = str;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public int getMemorySize() {
        return this.memorySize;
    }

    public void setMemorySize(int i) {
        this.memorySize = i;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }
}
