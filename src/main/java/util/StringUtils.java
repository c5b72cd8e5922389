/*
 * Abstract holder of a single static helper, so the class itself cannot be instantiated.
 */
package util;

public abstract class StringUtils {

    /** Trims the text a media row gives; null stays null. */
    public static String clean(String text) {
        return text == null ? null : text.trim();
    }
}
