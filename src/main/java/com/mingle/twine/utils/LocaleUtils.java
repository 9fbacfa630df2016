/*
 * Maps language codes to their native display names and exposes the fixed list of supported codes.
 * The names are kept as JSON literals with single-quoted strings, which org.json's lenient parser
 * accepts. The code list and the native-name table hold the same 24 keys, so every code from
 * getLanguageCodes resolves to a name.
 */
package com.mingle.twine.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleUtils {
    /**
     * The argument is looked up as a key in the table, such as fr-rCA or en. The whole JSON string
     * is parsed again on every call. The result is null for an unknown key or a parse failure.
     */
    public static String getLanguageName(String countryCode) {
        try {
            JSONObject nativeNames = new JSONObject(nativeNamesJson);
            if (nativeNames.has(countryCode)) {
                return nativeNames.getString(countryCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There is no bounds check: a position outside 0 to 23 throws ArrayIndexOutOfBoundsException.
     */
    public static String getLanguageCode(int position) {
        return languageCodes[position];
    }

    /**
     * Returns the backing array itself, so a caller that writes into it changes what
     * getLanguageCode returns.
     */
    public static String[] getLanguageCodes() {
        return languageCodes;
    }

    /**
     * Codes follow Android resource-qualifier style (fr-rCA for a region), and their order sets
     * the positions used by getLanguageCode.
     */
    private static String[] languageCodes = new String[]{
            "en", "da", "de", "es", "fr", "fr-rCA", "in", "it", "ms", "nl", "nb", "pt-rBR", "pt", "fi", "sv", "fil", "vi", "tr", "el", "th", "zh", "ja", "ko", "ru"
    };

    /**
     * Keyed by the same codes as languageCodes; each value is the language's name in its own
     * script.
     */
    private static String nativeNamesJson = "{\'en\': \'English\'," +
            "\'vi\': \'Tiếng Việt\'," +
            "\'th\': \'ไทย\'," +
            "\'fil\': \'Tagalog\'," +
            "\'es\': \'Español\'," +
            "\'zh\': \'中国 (简体)\'," +
            "\'da\': \'Danske\'," +
            "\'fi\': \'Suomi\'," +
            "\'fr-rCA\': \'Français (Canada)\'," +
            "\'de\': \'Deutsch\'," +
            "\'in\': \'Indonesian\'," +
            "\'it\': \'Italiano\'," +
            "\'ja\': \'日本人\'," +
            "\'nl\': \'Nederlanders\'," +
            "\'fr\': \'Français\'," +
            "\'el\': \'Ελληνική\'," +
            "\'ko\': \'한국어\'," +
            "\'ms\': \'Melayu\'," +
            "\'nb\': \'Norsk\'," +
            "\'pt-rBR\': \'Português (Brasil)\'," +
            "\'pt\': \'Português (Portugal)\'," +
            "\'sv\': \'Svenska\'," +
            "\'tr\': \'Türk\'," +
            "\'ru\': \'русский\'" +
            "}";

    private static String englishNamesJson = "{\'en\': \'English\'," +
            "\'vi\': \'Vietnamese\'," +
            "\'th\': \'Thai\'," +
            "\'fil\': \'Filipino\'," +
            "\'es\': \'Spanish\'," +
            "\'zh\': \'Chinese (Simplified)\'," +
            "\'da\': \'Danish\'," +
            "\'fi\': \'Finnish\'," +
            "\'fr-rCA\': \'French (Canada)\'," +
            "\'de\': \'German\'," +
            "\'in\': \'Indonesian\'," +
            "\'it\': \'Italian\'," +
            "\'ja\': \'Japanese\'," +
            "\'nl\': \'Dutch\'," +
            "\'fr\': \'French\'," +
            "\'el\': \'Greek\'," +
            "\'ko\': \'Korean\'," +
            "\'ms\': \'Malay\'," +
            "\'nb\': \'Norwegian\'," +
            "\'pt-rBR\': \'Portuguese (Brazil)\'," +
            "\'pt\': \'Portuguese (Portugal)\'," +
            "\'sv\': \'Swedish\'," +
            "\'tr\': \'Turkish\'," +
            "\'ru\': \'Russian\'" +
            "}";
}
