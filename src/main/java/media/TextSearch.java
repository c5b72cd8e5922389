/*
 * Case-insensitive substring test that scans start positions from the last possible one down to 0.
 */
package media;

public abstract class TextSearch {

    public static boolean containsIgnoreCase(String str, String query) {

        int queryLength = query.length();

        if (queryLength == 0) {
            return true;
        }

        char lowCasePattern = Character.toLowerCase(query.charAt(0));
        char upCasePattern = Character.toUpperCase(query.charAt(0));

        // A query longer than str makes n negative, so the loop never runs: "ab" in "a" gives
        // false.
        int n = str.length() - queryLength;
        for (int i = n; i >= 0; i--) {
            char match = str.charAt(i);

            if (match == lowCasePattern || match == upCasePattern) {
                if (str.regionMatches(true, i, query, 0, queryLength)) {
                    return true;
                }
            }
        }

        return false;
    }
}
