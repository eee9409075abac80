/*
 * Holds one app entry for the clean screen: package name, display label, optional icon and a
 * memory figure.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.clean;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private Drawable icon;
    private String label;
    /**
     * Megabytes summed from process PSS by the running-services scan. The recent-usage scan leaves
     * it at 0.
     */
    private int memorySize;
    private String packageName;

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMemorySize() {
        return this.memorySize;
    }

    public void setMemorySize(int memorySize) {
        this.memorySize = memorySize;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
