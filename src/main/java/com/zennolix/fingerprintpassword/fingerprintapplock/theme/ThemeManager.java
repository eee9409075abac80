/*
 * Keeps the process-wide current theme and saves the choice to preferences. init must run first:
 * it stores the context, loads the theme map from ThemeStore keyed by id strings, and restores the
 * saved PIN or pattern theme, binding PackageThemeResources for remote themes. switchTheme saves
 * the new mode and id. It falls back to theme 0 (PIN) or theme 2 (pattern) when a theme package
 * cannot be bound, and announces each change with the intent_switch_theme broadcast.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

import android.content.Context;
import android.content.Intent;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.LinkedHashMap;

public class ThemeManager implements ThemeStore.ThemeSyncCallback {

    private Context context;

    /**
     * Set to the size of the theme map at init. Sync callbacks can only raise it, and addTheme
     * leaves it unchanged.
     */
    private int themeCount;

    private Theme currentTheme;

    private static final ThemeManager instance = new ThemeManager();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;

        LinkedHashMap<String, Theme> themes = ThemeStore.loadThemes();
        themeCount = themes.size();
        // Mode 0 selects the PIN branch and any other value selects pattern. A saved id missing
        // from the map, or a remote theme whose package can't be bound, switches to default theme
        // 0 or 2.
        if (PreferencesUtil.getPinPatternLockMode(context) == 0) {
            currentTheme = themes.get("" + PreferencesUtil.getPinThemeId(context));
            if (currentTheme == null) {
                // currentTheme is null here, so the same-id check in switchTheme cannot skip this
                // fallback.
                switchTheme(0);
                return;
            }
            if (currentTheme.getResType() == Theme.THEME_REMOTE) {
                if (!PackageThemeResources.getInstance().init(context, currentTheme.getPackageName())) {
                    /**
                     * 原有三方资源找不到，切换到本地主题
                     */
                    switchTheme(0);
                    return;
                }
            }
        } else {
            currentTheme = themes.get("" + PreferencesUtil.getPatternThemeId(context));
            if (currentTheme == null) {
                switchTheme(2);
                return;
            }
            if (currentTheme.getResType() == Theme.THEME_REMOTE) {
                if (!PackageThemeResources.getInstance().init(context, currentTheme.getPackageName())) {
                    /**
                     * 原有三方资源找不到，切换到本地主题
                     */
                    switchTheme(2);
                    return;
                }
            }
        }
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    public void switchTheme(int id) {
        // Skips reloading and re-broadcasting when the requested theme is already active. This
        // check also stops the fallback recursion if a default theme itself fails to bind, because
        // currentTheme already holds that theme.
        if (currentTheme != null && currentTheme.getId() == id) {
            return;
        }
        LinkedHashMap<String, Theme> themes = ThemeStore.loadThemes();
        Theme theme = themes.get("" + id);
        if (theme != null) {
            currentTheme = theme;
            if (currentTheme.getThemeType() == Theme.THEME_PIN) {
                // Mode and id are saved before the package is bound; if binding fails, the
                // recursive fallback call overwrites them.
                PreferencesUtil.setPinPatternLockMode(context, 0);
                PreferencesUtil.setPinThemeId(context, currentTheme.getId());
                if (currentTheme.getResType() == Theme.THEME_REMOTE) {
                    if (!PackageThemeResources.getInstance().init(context, currentTheme.getPackageName())) {
                        /**
                         * 三方资源找不到，切换到默认
                         */
                        switchTheme(0);
                        return;
                    }
                }
            } else {
                PreferencesUtil.setPinPatternLockMode(context, 1);
                PreferencesUtil.setPatternThemeId(context, currentTheme.getId());
                if (currentTheme.getResType() == Theme.THEME_REMOTE) {
                    if (!PackageThemeResources.getInstance().init(context, currentTheme.getPackageName())) {
                        /**
                         * 三方资源找不到，切换到默认
                         */
                        switchTheme(2);
                        return;
                    }
                }
            }
            // Sent only after a successful switch, so an unknown id changes nothing and sends
            // nothing. On a fallback, the recursive call sends the broadcast instead.
            context.sendBroadcast(new Intent("intent_switch_theme"));
        }
    }

    /**
     * Re-reads the saved mode and id but does not rebind PackageThemeResources. If the saved id is
     * missing from the map, currentTheme becomes null. The broadcast is sent in every case.
     */
    public void reloadCurrentTheme() {
        int mode = PreferencesUtil.getPinPatternLockMode(context);
        LinkedHashMap<String, Theme> themes = ThemeStore.loadThemes();
        if (mode == 0) {
            currentTheme = themes.get("" + PreferencesUtil.getPinThemeId(context));
        } else {
            currentTheme = themes.get("" + PreferencesUtil.getPatternThemeId(context));
        }
        context.sendBroadcast(new Intent("intent_switch_theme"));
    }

    public int getThemeCount() {
        return themeCount;
    }

    /**
     * Existing ids are left untouched; a new theme is saved under its id string, e.g. id 7 under
     * "7".
     */
    public void addTheme(Theme theme) {
        if (theme == null) {
            return;
        }
        LinkedHashMap<String, Theme> themes = ThemeStore.loadThemes();
        if (themes.get("" + theme.getId()) == null) {
            themes.put("" + theme.getId(), theme);
            ThemeStore.saveThemes(themes);
        }
    }

    public void refreshRegistry(boolean forceNetwork) {
        // Results arrive through onSuccess or onError on this instance.
        ThemeStore.syncFromServer(this, forceNetwork);
    }

    @Override
    public void onSuccess(LinkedHashMap<String, Theme> themes) {
        // For example, with a count of 12, a synced map of 10 keeps the count at 12, and a map of
        // 15 sets it to 15.
        if (themes != null && themes.size() >= themeCount) {
            themeCount = themes.size();
        }
    }

    @Override
    public void onError() {
    }
}
