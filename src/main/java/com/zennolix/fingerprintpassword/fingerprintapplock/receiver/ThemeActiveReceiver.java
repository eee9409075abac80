/*
 * Handles a broadcast that announces an external theme, identified by its package name and a
 * positive id taken from the extras. A theme already in ThemeStore is activated as stored. An
 * unknown id is registered as a new remote theme built from the extras, but only for the PIN or
 * pattern types. Either way, a PIN theme is switched to only when a PIN password is saved, and a
 * pattern theme only when a pattern password is saved.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeStore;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

public class ThemeActiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String pkgName = intent.getStringExtra("theme_receiver_packagename");
        String name = intent.getStringExtra("theme_receiver_name");
        // The default of -1 makes a missing id fail the positive check below.
        int themeId = intent.getIntExtra("theme_receiver_id", -1);
        int type = intent.getIntExtra("theme_receiver_type", -1);
        boolean isVideo = intent.getBooleanExtra("theme_receiver_is_video", false);

        if (!TextUtils.isEmpty(pkgName) && themeId > 0) {
            // Themes are keyed by the id's decimal string, so id 12 looks up "12".
            Theme theme = ThemeStore.loadThemes().get("" + themeId);
            // For a known theme, the name, type and video extras from the broadcast are ignored
            // and the stored record is used.
            if (theme != null) {
                if(theme.getThemeType() == Theme.THEME_PIN) {
                    if(!TextUtils.isEmpty(PreferencesUtil.getPinPassword(context))) {
                        ThemeManager.getInstance().switchTheme(themeId);
                    }
                } else if(theme.getThemeType() == Theme.THEME_PATTERN){
                    if(!TextUtils.isEmpty(PreferencesUtil.getPatternPassword(context))) {
                        ThemeManager.getInstance().switchTheme(themeId);
                    }
                }
            } else {
                // Any other type value, including the -1 default, adds nothing.
                if(type == Theme.THEME_PATTERN || type == Theme.THEME_PIN) {
                    Theme newTheme = new Theme();
                    newTheme.setId(themeId);
                    newTheme.setName(name);
                    newTheme.setPackageName(pkgName);
                    newTheme.setThemeType(type);
                    newTheme.setResType(Theme.THEME_REMOTE);
                    newTheme.setVideo(isVideo);

                    // The theme is added even when no matching password exists yet, in which case
                    // it is just not activated.
                    ThemeManager.getInstance().addTheme(newTheme);

                    if (newTheme.getThemeType() == Theme.THEME_PIN) {
                        if (!TextUtils.isEmpty(PreferencesUtil.getPinPassword(context))) {
                            ThemeManager.getInstance().switchTheme(themeId);
                        }
                    } else if (newTheme.getThemeType() == Theme.THEME_PATTERN) {
                        if (!TextUtils.isEmpty(PreferencesUtil.getPatternPassword(context))) {
                            ThemeManager.getInstance().switchTheme(themeId);
                        }
                    }

                }
            }
        }

    }
}
