package com.elvirio.library.utils;

/**
 * Small string helpers that treat null like an empty string.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The empty text, e.g. for a toolbar that shows no title.
     */
    public static String emptyFormat() {
        return "";
    }

    /**
     * null is shown as the empty text; any other string as it is.
     */
    public static String stringFormat(String s) {
        return s == null ? emptyFormat() : s;
    }
}
