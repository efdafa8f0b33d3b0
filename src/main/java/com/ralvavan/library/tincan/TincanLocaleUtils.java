package com.ralvavan.library.tincan;

import java.util.Locale;

/**
 * The language of the texts of the statements.
 */
public class TincanLocaleUtils {

    /** The device's language as a BCP 47 tag ("en-US"). */
    public static String makeDefaultLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }
}
