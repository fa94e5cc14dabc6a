/*
 * Enum singleton that appends log lines to a dated file, prints them to standard output, or both,
 * as set by system properties read once when the instance is built. store is the entry point and
 * is synchronized, so dir, file and count are changed one call at a time. When file output is on,
 * store builds the directory and file through createFile from the logging.path property on first
 * use. It moves to the next numbered file once the current one reaches 1 GB, then appends the line
 * with write. Errors while creating or writing the file switch file output off.
 */
package com.meldenix.channel.logger;

import com.meldenix.channel.ErrorCode;
import com.meldenix.channel.SMCryptKYException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志存储: 记录日志到文件或控制台
 *
 */
public enum LoggerStore {
    /**
     * 单例实现
     */
    INSTANCE;

    /**
     * Index source for the file name: counts 1 and 2 both give "_01", 3 gives "_02", 4 gives
     * "_03".
     */
    private final AtomicInteger count = new AtomicInteger(1);
    /**
     * Platform line separator, appended after every message by write.
     */
    private static String NEW_LINE = System.getProperty("line.separator");
    /**
     * 1024 * 1024 * 1024 = 1073741824 bytes, which still fits in int arithmetic.
     */
    private static final long size = 1024 * 1024 * 1024; // 日志文件默认大小1G
    private static final String file_prefix = "CMBSM";   // 日志文件默认名(暂时不可配)
    private static final String file_suffix = ".txt";   // 日志文件默认后缀
    private static final String file_pattern = "yyyyMMdd";  //文件名日期格式
    private static final String file_index = "_%02d"; // 文件序号格式化
    private static final String logging_path = "logging.path";
    private static final String logging_enable_console = "logging.appender.console.enable";
    private static final String logging_enable_file = "logging.appender.file.enable";

    /**
     * Starts as the logging.path property (may be null), then replaced by the checked value in
     * createFile.
     */
    private String dir;
    private File file = null;
    /**
     * Toggled at runtime: set true once a file is usable, false after a missing dir or a failed
     * create or write.
     */
    private AtomicBoolean fileAppender = new AtomicBoolean();
    private final boolean consoleAppender;

    /**
     * Properties are read only here, so changing them later has no effect on this instance.
     */
    LoggerStore() {
        fileAppender.set(fileAppender());
        consoleAppender = consoleAppender();
        this.dir = System.getProperty(logging_path);
    }

    /**
     * 检查dir是否存在，如果不存在则创建
     *
     * @param dir dir
     * @return dir
     * @throws SMCryptKYException throw exception when failed
     */
    private synchronized String checkDirExist(String dir) throws SMCryptKYException {
        File file = new File(dir);
        // An existing path is accepted only if it is a directory; a plain file with that name is
        // rejected with E10101.
        if (file.exists()) {
            if (!file.isDirectory()) {
                throw new SMCryptKYException(ErrorCode.E10101, dir + " is not a directory.");
            } else {
                return dir;
            }
        }
        try {
            if (!file.mkdirs()) {
                throw new SMCryptKYException(ErrorCode.E10102);
            }
        } catch (SMCryptKYException e) {
            // Rethrown as is so the generic catch below does not wrap the E10102 from a failed
            // mkdirs a second time.
            throw e;
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10102, e);
        }
        return dir;
    }

    /**
     * 检查文件，是否存在或新建
     *
     * @return log file
     * @throws SMCryptKYException throw exception when failed
     */
    private File checkFileExist() throws SMCryptKYException {
        SimpleDateFormat sdf = new SimpleDateFormat(file_pattern);
        // Name is dir + separator + "CMBSM" + today's yyyyMMdd + "_" + two-digit index + ".txt",
        // e.g. index 1 gives "..._01.txt".
        String filename = dir + File.separator + file_prefix + sdf.format(new Date()) + String.format(file_index, (count.get() > 1) ? (count.get() - 1) : 1) + file_suffix;
        File file = new File(filename);
        if (file.exists()) {
            try {
                // this.file is assigned before store runs, so store uses this file instead of
                // calling createFile again. The size check in store can then move on to the next
                // index if this file is already full.
                this.file = file;
                fileAppender.set(true);
                store("\n");
            } catch (Exception e) {
                throw new SMCryptKYException(ErrorCode.E10107);
            }
            return this.file;
        }
        try {
            // false means the file appeared after the exists check; this is reported as E10106.
            if (file.createNewFile()) {
                fileAppender.set(true);
            } else {
                throw new SMCryptKYException(ErrorCode.E10106);
            }
            this.file = file;

        } catch (Exception e) {
            // Reached for every failure here, including the E10106 thrown above, so file output
            // ends up disabled.
            fileAppender.set(false);
            throw new SMCryptKYException(ErrorCode.E10106);
        }
        return this.file;
    }

    /**
     * 新建日志文件
     *
     * @param dir log dir
     * @return log file
     * @throws SMCryptKYException throw exception when failed
     */
    public File createFile(String dir) throws SMCryptKYException {
        // Empty directory names are rejected with E10402.
        if (dir.length() <= 0) {
            throw new SMCryptKYException(ErrorCode.E10402);
        }
        // Length is measured in GBK bytes, so a directory name of 260 or more bytes in that
        // encoding is refused.
        if (dir.getBytes(Charset.forName("GBK")).length >= 260) {
            throw new SMCryptKYException(ErrorCode.E10102);
        }
        this.dir = checkDirExist(dir);
        this.file = checkFileExist();
        return this.file;
    }

    /**
     * Only the string "true", in any case, enables output; an absent or other value disables it.
     */
    boolean consoleAppender() {
        final String appender = System.getProperty(logging_enable_console);
        return appender != null && appender.equalsIgnoreCase("true");
    }

    boolean fileAppender() {
        final String appender = System.getProperty(logging_enable_file);
        return appender != null && appender.equalsIgnoreCase("true");
    }

    /**
     * 写入日志信息
     *
     * @param message 消息文本
     * @throws SMCryptKYException throw exception when failed
     */
    synchronized void store(String message) throws SMCryptKYException {
        if (fileAppender.get()) {
            if (this.file == null) {
                // With no directory configured, file output is switched off for good and this
                // message is not written.
                if (this.dir == null || this.dir.length() <= 0) {
                    fileAppender.set(false);
                    return;
                } else {
                    // First write after file output is on creates the directory and file lazily.
                    this.file = createFile(dir);
                }
            }
            // Rolls over once the current file reaches 1 GB, checked before each write. Advancing
            // count moves to the next index; a full file found on the way rolls over again.
            if (this.file.length() >= size) {
                count.incrementAndGet();
                createFile(dir);
            }
            write(message);
        }
        if (consoleAppender) {
            System.out.println(message);
        }
    }

    /**
     * Opens the file in append mode for each message and closes it afterwards, so no handle stays
     * open between calls. An IOException disables file output and is raised as E10107.
     */
    private void write(String message) throws SMCryptKYException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(this.file, true));
            writer.write(message + NEW_LINE);
        } catch (IOException e) {
            fileAppender.set(false);
            throw new SMCryptKYException(ErrorCode.E10107);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Null until the first file is created.
     */
    public File getFile() {
        return this.file;
    }
}
