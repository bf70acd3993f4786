/*
 * Maps the integer theme index stored in preferences to a style resource and a title string. Both
 * lookups scan values() for a constant whose mIndex matches.
 */
package com.lanrano.coastline;

/**
 * Enum describes the possible themes
 */
public enum EAppThemes {
    APP_THEME_LIGHT(0, R.style.Theme_AppThemeLight, R.string.theme_light),
    APP_THEME_DARK(1, R.style.Theme_AppThemeDark, R.string.theme_dark);

    private int mIndex;
    private int mId;
    private int mTitleId;

    EAppThemes(int index, int themeId, int themeTitleId) {
        mIndex = index;
        mId = themeId;
        mTitleId = themeTitleId;
    }

    /**
     * Counts the declared constants, currently two.
     */
    public static int getThemesCount() {
        return EAppThemes.values().length;
    }

    /**
     * Returns the style for the first constant whose mIndex matches. For example, 1 gives
     * Theme_AppThemeDark. An index with no match, such as 5, gives 0.
     */
    public static int getThemeId(int idx) {
        int result = 0;
        for (EAppThemes theme : EAppThemes.values()) {
            if (theme.mIndex == idx) {
                result = theme.mId;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the same scan as getThemeId but yields the title string id, again 0 when no index
     * matches.
     */
    public static int getThemeTitleId(int idx) {
        int result = 0;
        for (EAppThemes theme : EAppThemes.values()) {
            if (theme.mIndex == idx) {
                result = theme.mTitleId;
                break;
            }
        }
        return result;
    }
}
