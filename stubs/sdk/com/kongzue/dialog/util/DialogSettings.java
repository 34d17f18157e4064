/*
 * Stand-in for Kongzue DialogV3's settings (not served by any registry): the values the app sets,
 * kept here. The stand-in dialogs draw one plain style.
 */
package com.kongzue.dialog.util;

import android.content.Context;

public final class DialogSettings {
    public enum STYLE { STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS, STYLE_MIUI }

    public enum THEME { LIGHT, DARK }

    public static boolean DEBUGMODE;
    public static boolean isUseBlur;
    public static boolean autoShowInputKeyboard;
    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;

    private DialogSettings() {
    }

    public static void init() {
    }

    /** The stand-in blurs nothing, so it reports no RenderScript support. */
    public static boolean checkRenderscriptSupport(Context context) {
        return false;
    }
}
