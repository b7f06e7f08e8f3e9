package com.norterex.app.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Utility class for font handling.
 */
public class FontUtils {
    /**
     * Slot i caches the typeface for mFontFiles[i]. Both arrays and FONT_MAX must stay at the same
     * length.
     */
    private static Typeface[] mFonts = new Typeface[FontUtils.FONT_MAX];
    private static String[] mFontFiles = {
            "fonts/HelveticaNeueLTStd-Bd.otf",
            "fonts/HelveticaNeueLTStd-Roman.otf",
            "fonts/HelveticaNeueLTStd-Th.otf",
            "fonts/FbOgen-Regular.otf",
            "fonts/OpenSansHebrew-Regular.otf",
            "fonts/OpenSansHebrew-Bold.otf",
            "fonts/opensanshebrew-italic.ttf"
    };
    /**
     * Valid indexes run from 0 to FONT_MAX - 1. Indexes 0 to 2 have no named constant.
     */
    public static final int FONT_MAX = 7;
    public static final int FONT_FB_OGEN = 3;
    public static final int FONT_OPEN_SANS = 4;
    public static final int FONT_OPEN_SANS_BOLD = 5;
    public static final int FONT_OPEN_SANS_HEBREW_ITALIC = 6;

    /**
     * Lazily load the fonts, we don't want to create them all or create a font unless is intended to be used.
     * The second time a used font is returned the font is cached for later use.
     *
     * @param context Context
     * @param font    int with the font to return
     * @return Typeface with the given font
     */
    public static Typeface getFont(Context context, int font) {
        Typeface typeface = mFonts[font];
        if (typeface != null) {
            return typeface;
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), mFontFiles[font]);
            mFonts[font] = typeface;
            return typeface;
        }
    }

}
