package com.meldenix.channel;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConsoleLogTest {
    @Test
    public void nullPathLogsToTheConsole() throws Exception {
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
        assertTrue(text, text.startsWith("KeYou-1.17" + System.lineSeparator()));
        assertTrue(text, text.matches("(?s).*\\d{14}\tCMBSM3Digest\t\\d+ms\tSUCC\\R.*"));
    }
}
