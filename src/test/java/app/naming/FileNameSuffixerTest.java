/*
 * Checks incrementSuffix in both modes: false bumps the last run of digits anywhere in the name,
 * and true works only on the extension.
 */
package app.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileNameSuffixerTest {

    @Test
    public void lastDigitRunIsIncrementedWithCarry() {
        // 099 becomes 100 at the same width and the trailing a stays; 999 widens to 1000.
        assertEquals("song100a", FileNameSuffixer.incrementSuffix("song099a", false));
        assertEquals("take1000.wav", FileNameSuffixer.incrementSuffix("take999.wav", false));
    }

    @Test
    public void nameWithoutDigitsHasNoSuffix() {
        assertNull(FileNameSuffixer.incrementSuffix("voice.mp", false));
    }

    @Test
    public void extensionBranchBumpsTwoDigitsOrStartsAtR00() {
        assertEquals("take.r10", FileNameSuffixer.incrementSuffix("take.r09", true));
        // An extension that is not r plus two digits is replaced by r00, and a name with no dot
        // gives null.
        assertEquals("take.r00", FileNameSuffixer.incrementSuffix("take.mp3", true));
        assertNull(FileNameSuffixer.incrementSuffix("take", true));
        assertEquals("take.000", FileNameSuffixer.incrementSuffix("take.999", true)); // the carry stays in the extension
    }
}
