/*
 * Lists the library's error codes, each pairing a five-digit decimal string with a short English
 * message; SMCryptKYException carries one, and the tests read the code back as an int through
 * getErrorCode. The leading digits group them: 101xx for log and file problems, 102xx for failed
 * cryptographic operations, 104xx for rejected input and 10500 for anything else.
 */
package com.meldenix.channel;

/**
 * Error codes carried by SMCryptKYException: a decimal code and a short message.
 */
public enum ErrorCode {
    E10101("10101", "The log path is not a directory"),
    E10102("10102", "Failed to create the log directory"),
    E10104("10104", "The file cannot be read"),
    E10106("10106", "Failed to create the log file"),
    E10107("10107", "Failed to write the log file"),
    E10108("10108", "The file path is too long"),
    E10109("10109", "The file does not exist"),
    E10204("10204", "SM4 encryption failed"),
    E10205("10205", "SM4 decryption failed"),
    E10206("10206", "SM4 MAC generation failed"),
    E10207("10207", "SM4 MAC verification failed"),
    E10210("10210", "SM2 signing failed"),
    E10211("10211", "SM2 signature verification failed"),
    E10212("10212", "SM2 encryption failed"),
    E10213("10213", "SM2 decryption failed"),
    E10400("10400", "A parameter is null"),
    E10402("10402", "The log path is empty"),
    E10408("10408", "The data to encrypt is empty"),
    E10409("10409", "The ciphertext is empty or not a multiple of 16 bytes"),
    E10410("10410", "The SM4 key must be 16 bytes"),
    E10411("10411", "The IV must be 16 bytes"),
    E10412("10412", "The MAC must be 16 bytes"),
    E10413("10413", "The data is empty"),
    /**
     * Checker.tooSmall raises this, for example for empty SM3 input, while Checker.checkData
     * raises 10413 for empty data.
     */
    E10415("10415", "The data is too short"),
    E10416("10416", "The SM2 public key is not a valid 65-byte uncompressed point"),
    E10417("10417", "The SM2 private key is not a valid 32-byte scalar"),
    E10423("10423", "The HMAC key must be 64 bytes"),
    E10500("10500", "Unexpected error");

    /**
     * Each code string equals its constant's name without the leading E, and no two constants
     * share a code.
     */
    private final String code;
    private final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
