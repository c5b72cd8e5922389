package app.naming;

public abstract class FileNameSuffixer {
    
    private static boolean isDigit(char c) {
        return !((c < '0') | (c > '9'));
    }
    
    /**
     * Returns the name with its suffix number incremented, or null when no suffix number is found.
     */
    public static String incrementSuffix(String fileName, boolean inExtension) {
        // Without inExtension, bump the last run of digits anywhere in the name: "song099a" gives
        // "song100a". A name with no digits gives null, and so does one whose last digit run
        // starts at index 0.
        if (!inExtension) {
            int length = fileName.length();
            
            int end = length - 1;
            
            while (end >= 0 && !isDigit(fileName.charAt(end))) {
                end--;
            }

            end++;

            int start = end - 1;
            
            while (start >= 0 && isDigit(fileName.charAt(start))) {
                start--;
            }
            
            if (start < 0) {
                return null;
            }
            start++;

            StringBuilder sb = new StringBuilder(length);
            sb.append(fileName, 0, start);
            
            char[] number = new char[end - start];
            fileName.getChars(start, end, number, 0);

            // Increment the digit run, carrying past '9' (':' is the char after '9')
            int j = number.length - 1;
            while (j >= 0) {
                if (++number[j] == ':') {
                    number[j] = '0';
                    j--;
                } else {
                    break;
                }
            }
            // Every digit wrapped, so a 1 is prepended: "99" becomes "100".
            if (j < 0) {
                sb.append('1');
            }
            
            sb.append(number);
            sb.append(fileName, end, length);

            return sb.toString();
        }
        // With inExtension, only a three-char extension after a dot counts. Four chars or fewer gives
        // null.
        int length = fileName.length();
        
        if (length <= 4 || fileName.charAt(length - 4) != '.') {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        
        int start = length - 3;

        sb.append(fileName, 0, start);
        
        // Only the last two extension chars must be digits: "take.r09" gives "take.r10", and
        // "take.mp3" gives "take.r00".
        if (isDigit(fileName.charAt(start + 1)) && isDigit(fileName.charAt(start + 2))) {
            char[] number = new char[3];
            fileName.getChars(start, length, number, 0);

            int j = 2;
            while (j >= 0 && ++number[j] == ':') {
                number[j] = '0';
                j--;
            }
            sb.append(number);
        } else {
            sb.append("r00");
        }

        return sb.toString();
    }
}
