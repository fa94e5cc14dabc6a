/*
 * Pins the codes raised by each Checker helper. notNull returns its argument or throws E10400, and
 * tooSmall rejects an empty array with E10415. checkData gives E10400 for a null String and E10413
 * for empty data.
 */
package com.meldenix.channel;

import static com.meldenix.channel.SMCryptKYTest.assertCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CheckerTest {
    @Test
    public void checksRaiseTheirCodes() throws Exception {
        String value = "x";
        assertEquals(value, Checker.notNull(value));
        assertCode(10400, () -> Checker.notNull(null));
        assertCode(10415, () -> Checker.tooSmall(new byte[0]));
        assertCode(10400, () -> Checker.checkData((String) null));
        assertCode(10413, () -> Checker.checkData(""));
        assertCode(10413, () -> Checker.checkData(new byte[0]));

        // A formatted check appends " case by : " and the detail to the code's message, and
        // getErrorMsg returns that same text.
        SMCryptKYException e = assertThrows(SMCryptKYException.class,
                () -> Checker.check(false, ErrorCode.E10410, "got %d bytes", 3));
        assertEquals(10410, e.getErrorCode());
        assertEquals(ErrorCode.E10410.getMessage() + " case by : got 3 bytes", e.getMessage());
        assertEquals(e.getMessage(), e.getErrorMsg());
    }

    @Test
    public void checkArgumentThrowsUnchecked() {
        assertEquals("bad 7", assertThrows(IllegalArgumentException.class,
                () -> Checker.checkArgument(false, "bad %d", 7)).getMessage());
    }
}
