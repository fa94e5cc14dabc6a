/*
 * Checked exception carrying an int error code and a message. The message also goes to super, so
 * getMessage matches getErrorMsg.
 */
package com.meldenix.channel;

public class SMCryptException extends Exception {
    private final int errorCode;
    private final String errorMsg;

    public SMCryptException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
