package com.meldenix.channel.logger;

import com.meldenix.channel.ErrorCode;
import com.meldenix.channel.SMCryptKYException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具自身的日志打印接口
 *
 */
public enum Logger {
    /**
     * instance
     */
    INSTANCE;
    private final static String TIME_FORMAT = "yyyyMMddHHmmss";
    private final static String SUCCESS = "SUCC";
    private final static String ERROR = "ERROR";

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * 对外预留的输出success日志
     *
     * @param method        对应方法
     * @param timeConsuming 最终耗时
     * @throws SMCryptKYException throw exception when failed
     */
    public void success(String method, long timeConsuming) throws SMCryptKYException {
        // SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing one
        // across callers of this singleton.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        // Tab-separated line: timestamp, method, time in ms, SUCC, e.g. a 12 ms call gives
        // "<yyyyMMddHHmmss>\tencrypt\t12ms\tSUCC".
        final String message = sdf.format(new Date()) + "\t" + method + "\t" + timeConsuming + "ms" + "\t"
                + SUCCESS;
        LoggerStore.INSTANCE.store(message);
    }

    /**
     * 对外预留的输出日志消息接口
     *
     * @param message 消息内容
     * @throws SMCryptKYException throw exception when failed
     */
    public void message(String message) throws SMCryptKYException {
        // Stored as given, with no timestamp or status fields added.
        LoggerStore.INSTANCE.store(message);
    }

    /**
     * 对外预留的输出failed日志
     *
     * @param method        对应方法
     * @param timeConsuming 最终耗时
     * @param errorCode     出错原因
     * @throws SMCryptKYException throw exception when failed
     */
    public void failed(String method, long timeConsuming, ErrorCode errorCode) throws SMCryptKYException {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        // errorCode must be non-null; its code and message become the last two fields.
        final String message = sdf.format(new Date()) + "\t" + method + "\t" + timeConsuming + "ms" + "\t"
                + ERROR + "\t" + errorCode.getCode() + "\t" + errorCode.getMessage();
        LoggerStore.INSTANCE.store(message);
    }

    /**
     * 对外预留的输出failed具体异常
     *
     * @param method        对应方法
     * @param timeConsuming 最终耗时
     * @param e             exception
     * @throws SMCryptKYException throw exception when failed
     */
    public void failed(String method, long timeConsuming, Throwable e) throws SMCryptKYException {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        // SMCryptKYException keeps its own code and message. Any other throwable is logged as
        // E10500 with its message in parentheses. e must be non-null.
        if (e instanceof SMCryptKYException) {
            final String message = sdf.format(new Date()) + "\t" + method + "\t" + timeConsuming + "ms" + "\t" +
                    ERROR + "\t" + ((SMCryptKYException) e).getErrorCode() + "\t" + ((SMCryptKYException) e).getErrorMsg();
            LoggerStore.INSTANCE.store(message);
        } else {
            final String message = sdf.format(new Date()) + "\t" + method + "\t" + timeConsuming + "ms" + "\t" +
                    ERROR + "\t" + ErrorCode.E10500.getCode() + "\t" + ErrorCode.E10500.getMessage() + "(" + e.getMessage() + ")";
            LoggerStore.INSTANCE.store(message);
        }
    }
}
