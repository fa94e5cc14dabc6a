/*
 * Redirects System.out to check that CMBSMSetLog(null) sends the log to the console. The version
 * line comes first, then a tab-separated line per call with a 14-digit timestamp, the method name,
 * elapsed milliseconds and SUCC.
 */
package com.meldenix.channel;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.meldenix.channel.api.Version;

public class ConsoleLogTest {
    @Test
    public void nullPathLogsToTheConsole() throws Exception {
        String version = new Version().getVersion();
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            SMCryptKY crypt = new SMCryptKY();
            crypt.CMBSMSetLog(null);
            crypt.CMBSM3Digest("abc".getBytes());
        } finally {
            System.setOut(out);
        }
        String text = console.toString();
        assertTrue(text, !version.isEmpty() && text.startsWith(version + System.lineSeparator()));
        assertTrue(text, text.matches("(?s).*\\d{14}\tCMBSM3Digest\t\\d+ms\tSUCC\\R.*"));
    }
}
