/*
 * Carries a numeric error code and message, built from an ErrorCode entry (optionally extended
 * with a cause) or from raw values, and keeps both in fields read by its getters.
 */
package com.meldenix.channel;

public class SMCryptKYException extends SMCryptException {
    private final int errorCode;
    private final String errorMsg;

    public SMCryptKYException(ErrorCode error) {
        // parseInt needs the ErrorCode's code string to be numeric; otherwise a
        // NumberFormatException is thrown instead of this exception.
        super(Integer.parseInt(error.getCode()), error.getMessage());
        this.errorCode = Integer.parseInt(error.getCode());
        this.errorMsg = error.getMessage();
    }

    public SMCryptKYException(ErrorCode error, Exception cause) {
        // The cause text follows " case by : ". A cause with a null message yields the text null
        // there.
        super(Integer.parseInt(error.getCode()), error.getMessage() + " case by : " + cause.getMessage());
        this.errorCode = Integer.parseInt(error.getCode());
        this.errorMsg = error.getMessage() + " case by : " + cause.getMessage();
    }

    public SMCryptKYException(ErrorCode error, String cause) {
        super(Integer.parseInt(error.getCode()), error.getMessage() + " case by : " + cause);
        this.errorCode = Integer.parseInt(error.getCode());
        this.errorMsg = error.getMessage() + " case by : " + cause;
    }

    public SMCryptKYException(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }
}
