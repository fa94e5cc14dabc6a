/*
 * Makes the day's first log file look full by growing it to 1 GiB. It then checks that the next
 * call goes to index 02 and that the full file keeps its size and modification time.
 */
package com.meldenix.channel;

import static com.meldenix.channel.FileLogTest.todaysLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogRolloverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fullFileRollsOverToTheNextIndex() throws Exception {
        SMCryptKY crypt = new SMCryptKY();
        crypt.CMBSMSetLog(tmp.getRoot().getPath());
        File first = todaysLog(tmp.getRoot(), 1);
        try (RandomAccessFile file = new RandomAccessFile(first, "rw")) {
            // 1L << 30 is 1,073,741,824 bytes, at or above the logger's limit, since the next
            // entry moves on to index 02.
            file.setLength(1L << 30);
        }
        long modified = first.lastModified();

        crypt.CMBSM3Digest("abc".getBytes());

        String second = new String(Files.readAllBytes(todaysLog(tmp.getRoot(), 2).toPath()));
        assertTrue(second, second.contains("\tCMBSM3Digest\t"));
        assertEquals(1L << 30, first.length());
        assertEquals(modified, first.lastModified());
    }
}
