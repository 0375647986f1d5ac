/*
 * Checks two small utilities: that MessageHasher digests print as lowercase hex, both through the
 * md5() shortcut and through an algorithm named by string, and that MathUtils.clamp pins a value
 * to the nearer end of its range while refusing a range whose minimum is above its maximum.
 */
package cloudutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.digest.MessageHasher;
import math.MathUtils;

@RunWith(RobolectricTestRunner.class)
public class DigestAndClampTest {
    @Test
    public void md5DigestPrintsAsLowerCaseHex() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MessageHasher.md5().hash("abc").toString());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                new MessageHasher("SHA-1").hashBytes("abc".getBytes("UTF-8")).toString());
    }

    @Test
    public void clampKeepsValueInRangeAndRefusesInvertedRange() {
        assertEquals(10, MathUtils.clamp(15, 0, 10));
        assertEquals(0, MathUtils.clamp(-3, 0, 10));
        assertEquals(7, MathUtils.clamp(7, 0, 10));
        try {
            // A minimum of 5 above a maximum of 4 makes the range inverted, so clamp has to throw
            // IllegalArgumentException; reaching fail() means it returned instead.
            MathUtils.clamp(1, 5, 4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
