/*
 * Static guard helpers that check inputs and throw SMCryptKYException with an ErrorCode when a
 * check fails. The checkArgument forms throw IllegalArgumentException instead. notNull and
 * tooSmall return their argument, so they can wrap a value inline. checkData runs notNull before
 * its length test.
 */
package com.meldenix.channel;

public class Checker {

    public static <T> T notNull(T t) throws SMCryptKYException {
        if (null == t) {
            throw new SMCryptKYException(ErrorCode.E10400);
        }
        return t;
    }

    /**
     * There is no null check here, so call notNull first if a null array should get E10400; only a
     * zero-length array gets E10415.
     */
    public static byte[] tooSmall(byte[] t) throws SMCryptKYException {
        if (t.length == 0) {
            throw new SMCryptKYException(ErrorCode.E10415);
        }
        return t;
    }

    public static void check(boolean condition, ErrorCode errorCode) throws SMCryptKYException {
        if (!condition) {
            throw new SMCryptKYException(errorCode);
        }
    }

    public static void check(boolean condition, ErrorCode errorCode, String msg) throws SMCryptKYException {
        if (!condition) {
            throw new SMCryptKYException(errorCode, msg);
        }
    }

    /**
     * String.format runs only when the check fails, so checks that pass pay no formatting cost.
     */
    public static void check(boolean condition, ErrorCode errorCode, String msgTemplate, Object... args) throws SMCryptKYException {
        if (!condition) {
            throw new SMCryptKYException(errorCode, String.format(msgTemplate, args));
        }
    }

    /**
     * A null input gets E10400 from notNull, and an empty string gets E10413.
     */
    public static void checkData(String data) throws SMCryptKYException {
        notNull(data);
        if (data.length() == 0) {
            throw new SMCryptKYException(ErrorCode.E10413);
        }
    }

    public static void checkData(byte[] data) throws SMCryptKYException {
        notNull(data);
        if (data.length == 0) {
            throw new SMCryptKYException(ErrorCode.E10413);
        }
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) throw new IllegalArgumentException(errorMessage);
    }

    public static void checkArgument(boolean expression, String msgTemplate, Object... args) {
        if (!expression) throw new IllegalArgumentException(String.format(msgTemplate, args));
    }

}
