/*
 * Checks that CMBSMSetLog with a folder path creates the folder and appends every later call to
 * that day's file, starting with index 01. The file holds the version line, then one line per
 * call, SetLog itself included, each with SUCC, or ERROR and the code. Setting the same folder
 * again keeps writing to that file, and an empty path or a regular file is refused.
 */
package com.meldenix.channel;

import static com.meldenix.channel.SMCryptKYTest.assertCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File todaysLog(File dir, int index) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The day comes from the local clock in yyyyMMdd form and the index is zero-padded, so
        // index 1 gives _01.
        return new File(dir, String.format("CMBSM%s_%02d.txt", day, index));
    }

    @Test
    public void callsAreLoggedToTheDaysFile() throws Exception {
        File dir = new File(tmp.getRoot(), "logs");
        SMCryptKY crypt = new SMCryptKY();
        assertEquals(0, crypt.CMBSMSetLog(dir.getPath()));
        crypt.CMBSM3Digest("abc".getBytes());
        assertCode(10410, () -> crypt.CMBSM4EncryptWithECB(new byte[3], "abc".getBytes()));

        String log = new String(Files.readAllBytes(todaysLog(dir, 1).toPath()));
        assertTrue(log, log.startsWith(crypt.CMBSMGetVersion() + System.lineSeparator()));
        assertTrue(log, log.matches("(?s).*\\d{14}\tCMBSMSetLog\t\\d+ms\tSUCC\\R.*"));
        assertTrue(log, log.matches("(?s).*\\d{14}\tCMBSM3Digest\t\\d+ms\tSUCC\\R.*"));
        assertTrue(log, log.matches("(?s).*\tCMBSM4EncryptWithECB\t\\d+ms\tERROR\t10410\t.*"));

        // Setting the same folder again reuses the day's file.
        crypt.CMBSMSetLog(dir.getPath());
        assertTrue(new String(Files.readAllBytes(todaysLog(dir, 1).toPath())).startsWith(log));
        // The folder holds just that one file, so the second call opened no new index.
        assertEquals(1, dir.list().length);
    }

    @Test
    public void badLogPathsAreRejected() throws Exception {
        SMCryptKY crypt = new SMCryptKY();
        assertCode(10402, () -> crypt.CMBSMSetLog(""));
        assertCode(10101, () -> crypt.CMBSMSetLog(tmp.newFile("plain").getPath()));
    }
}
