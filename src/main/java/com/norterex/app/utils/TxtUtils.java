package com.norterex.app.utils;

import android.text.TextUtils;

import com.ibm.icu.text.Bidi;

import java.util.Locale;

/**
 * Text utilities specific for the 3 supported languages - RTL etc.
 */
public class TxtUtils {
    /**
     * Shared and replaced on each stringInverse call.
     */
    static Bidi bidi = new Bidi();

    public static void init() {


    }

    /**
     * Reorders the text for display according to the given paragraph direction and write options
     *
     * @param text          String to reverse
     * @param direction     int for the language direction
     * @param reverseOption int for the reverse options
     * @return String with the reversed text
     */
    public static String stringInverse(String text, int direction,
                                       int reverseOption) {

        // A new Bidi is built for every call, so no state carries over from earlier text.
        bidi = new Bidi();

        bidi.setReorderingMode(3);
        bidi.setPara(text, toParaLevel(direction), null);
        String toCarry = bidi.writeReordered(reverseOption);
        return toCarry;
    }

    private static byte toParaLevel(int direction) {
        switch (direction) {
            case Bidi.DIRECTION_RIGHT_TO_LEFT:
                return Bidi.RTL;
            case Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT:
                return Bidi.LEVEL_DEFAULT_LTR;
            case Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT:
                return Bidi.LEVEL_DEFAULT_RTL;
            default:
                return Bidi.LTR;
        }
    }

    /**
     * @param language String with the language code
     * @return returns true if the language is RTL
     */
    public static boolean isRtl(String language) {
        // "3" is Arabic
        if ("3".equals(language)) {
            return true;
        }
        // "1" is Hebrew
        if ("1".equals(language)) {
            return true;
        }
        return false;
    }

    /**
     * Get Locale object for the selected language code
     *
     * @param language String with the language code
     * @return Locale parsed from the given code
     */
    public static Locale getBookLocale(String language) {
        // Hebrew uses the "iw" code. Unknown codes fall back to the device default locale.
        if ("1".equals(language)) {
            return new Locale("iw", "il");
        }
        if ("3".equals(language)) {
            return new Locale("ar");
        }
        if ("2".equals(language)) {
            return Locale.UK;
        }
        return Locale.getDefault();
    }

    /**
     * Checks if the given bookmark is valid
     *
     * @param strBookmark
     * @return true if is valid
     */
    public static boolean isBookmarkValid(String strBookmark) {
        boolean isValid = false;
        if (TextUtils.isEmpty(strBookmark)) {
            return false;
        }

        // A "#pdfloc" prefix is accepted without further checks.
        if (strBookmark.startsWith("#pdfloc")) {
            isValid = true;
        } else {
            // A string made only of ':' splits into an empty array, which the check below rejects.
            String[] values = strBookmark.split(":");

            if (values.length <= 0) {
                return false;
            }

            // For example, "x:12)" gives "12", which is valid. A non-numeric tail keeps -1 and
            // fails.
            String title = values[values.length - 1].replace(")", "");

            float floatValue = -1;
            try {
                floatValue = Float.parseFloat(title);
            } catch (NumberFormatException e) {
            }

            // Also rejects NaN, because NaN < 2000 is false.
            if (floatValue == -1 || !(floatValue < 2000)) {
                isValid = false;
            } else {
                isValid = true;
            }
        }
        return isValid;
    }
}
