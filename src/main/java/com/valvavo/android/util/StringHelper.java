package com.valvavo.android.util;

import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

/**
 * This class has utility methods for Handling Strings
 */
public class StringHelper {
    /**
     * Splits on any run of whitespace, so repeated spaces produce no empty words.
     */
    private static String WHITESPACE_REGEX = "\\s+";

    /**
     * Check if a string is null or blank (or 'null' string).
     */
    /** True for null or an empty string (whitespace counts as text, unlike isBlank). */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // The literal text "null" counts as blank, in any case and with surrounding whitespace.
        return s == null || s.trim().equalsIgnoreCase("") || s.trim().equalsIgnoreCase("null");
    }

    /**
     * Check if a string is null, blank, 'null' or '0'.
     */
    public static boolean isBlankOrZero(String s) {
        return s == null || s.trim().equalsIgnoreCase("") || s.trim().equalsIgnoreCase("null") || s.trim().equalsIgnoreCase("0");
    }

    /**
     * Check if a string is blank or n/a
     */
    public static boolean isBlankOrNa(String s) {
        return isBlank(s) || s.trim().equalsIgnoreCase("na") || s.trim().equalsIgnoreCase("n/a");
    }

    /**
     * Convert the string into capitalize word
     */
    public static String capitalizeWord(String str) {
        // Null becomes "". Only the first character is uppercased and the rest lowercased, e.g.
        // "hELLO" gives "Hello".
        if (str == null) str = "";
        String capitalize = "";

        for (int i = 0; i < str.length(); i++) {
            if (i == 0)
                capitalize += Character.toUpperCase(str.charAt(i));
            else
                capitalize += Character.toLowerCase(str.charAt(i));
        }

        return capitalize;
    }

    /**
     * Safe method for string.split. Catches the PatternSyntaxException that may be thrown by the method
     * and returns the whole string as the only fragment.
     */
    public static String[] splitSafely(String string, String separator) {
        String[] fragments = {string};
        try {
            // On a bad pattern the one-element array holding the whole input is kept.
            fragments = string.split(separator);
        } catch (PatternSyntaxException e) {
        }

        return fragments;
    }

    /*
     * Converts the string passed in to title case. If the String has more than one
     * word it will return each word with an uppercase first letter.
     */
    public static String toTitleCase(String input) {
        String ret = "";

        String[] fragments = splitSafely(input, WHITESPACE_REGEX);
        for (String word : fragments) {
            // Example: "  new  ARRIVALS" splits to "", "new", "arrivals"; each word is capitalized
            // and the result is trimmed to "New Arrivals".
            ret += capitalizeWord(word) + " ";
        }
        return ret.trim();
    }

    public static String joinSelectedNames(RefineAttribute filterTypes) {
        ArrayList<FilterOption> enabledOptions = filterTypes.getOptions();
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < enabledOptions.size(); j++) {
            if (enabledOptions.get(j).isEnabled()) {
                sb.append(enabledOptions.get(j).getKey());
                sb.append(", ");
            }
        }
        // The trim leaves a trailing comma that is then cut, e.g. "A, B, " becomes "A, B".
        String values = sb.toString().trim();
        if (values.contains(",")) values = values.substring(0, values.length() - 1);
        return values;
    }

    public static int[] toDigitArray(String str) {
        int[] digits = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            // Every character must be a digit, or parseInt throws NumberFormatException.
            digits[i] = Integer.parseInt("" + str.charAt(i));
        }
        return digits;
    }

    /*
     * Applies the given (target, replacement) pairs in order. Blank or n/a input
     * is returned unchanged; a trailing unpaired argument is ignored.
     */
    public static String replaceAllPairs(String base, String... pairs) {
        if (isBlankOrNa(base)) return base;
        String replaced = base;
        // Stopping at length - 1 skips an odd trailing target.
        for (int i = 0; i < pairs.length - 1; i = i + 2) {
            replaced = replaced.replace(pairs[i], pairs[i + 1]);
        }
        return replaced;
    }

    public static boolean equalsIgnoreCaseNullSafe(String string1, String string2) {
        // Two nulls count as equal, and a single null is never equal to anything.
        return string1 == null && string2 == null ? true : (string1 != null && string2 != null ? string1.equalsIgnoreCase(string2) : false);
    }
}
