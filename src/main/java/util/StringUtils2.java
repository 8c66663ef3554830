package util;

/**
 * String checks used by the push notification code.
 */
public class StringUtils2 {

    /** True for null, empty or blank text, and for the literal "null" that optString gives. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    /** Null-safe equality. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
