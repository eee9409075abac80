/*
 * Holds one app's icon, package name, label and checked flag, and gives instances a natural order:
 * checked apps sort before unchecked ones.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.bean;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable {
  private Drawable icon;

  private String packageName;

  private String label;

  private boolean checked;

  /**
   * Casts its argument to AppInfo, so comparing against any other type throws ClassCastException.
   */
  @Override
  public int compareTo(Object o) {
    return compareOrder((AppInfo) o);
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  // Checked entries come first; entries with the same state are sorted by label.
  public int compareOrder(AppInfo appInfo) {
    // When both have the same checked state, the order is by label, which needs both labels
    // non-null; e.g. two checked apps labelled "Mail" and "Camera" give a positive result, so
    // "Camera" sorts first.
    if ((this.checked && appInfo.isChecked()) || (!this.checked && !appInfo.isChecked())) {
      return this.label.compareTo(appInfo.getLabel());
    } else {
      // The states differ here: returning 1 when only the other entry is checked places this one
      // after it.
      if (appInfo.isChecked()) {
        return 1;
      } else {
        return -1;
      }
    }
  }
}
