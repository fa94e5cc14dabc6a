/*
 * Exposes SM2, SM3 and SM4 operations and a log setup call behind one ISMCrypt object, where
 * nearly every public method is the same timed wrapper around a call to one of the delegates held
 * in the final fields. Each wrapper reads the clock, asks getMethodName for its own name from the
 * stack, and calls the delegate. It then writes a success entry with the elapsed milliseconds, or,
 * on SMCryptException, a failure entry before rethrowing the same exception. Only SMCryptException
 * is caught, so any other exception from a delegate passes up with no log entry. CMBSMSetLog
 * differs: it sets JVM system properties and opens a log file instead of delegating a crypto call.
 */
package com.meldenix.channel;

import com.meldenix.channel.api.MacWithSM4;
import com.meldenix.channel.api.PosmacWithSM4;
import com.meldenix.channel.api.SM2;
import com.meldenix.channel.api.SM3;
import com.meldenix.channel.api.SM4;
import com.meldenix.channel.api.Version;
import com.meldenix.channel.logger.Logger;
import com.meldenix.channel.logger.LoggerStore;

import java.util.Map;

public class SMCryptKY implements ISMCrypt {
    /**
     * Unlike the other delegates, this one is built per instance in the constructor. It is read
     * both by CMBSMGetVersion and by CMBSMSetLog, which writes the version string as a log
     * message.
     */
    private final Version version;
    private final SM2 sm2;
    private final SM3 sm3;
    private final SM4 sm4;
    private final MacWithSM4 macWithSM4;
    private final PosmacWithSM4 posmac;
    /**
     * Logger that receives one success or failure entry per wrapped call, keyed by the method name
     * found on the stack.
     */
    private final Logger log = Logger.getInstance();

    /**
     * Wires the delegates once: all come from their getInstance methods except Version. Later
     * calls therefore only forward to these objects and never construct crypto objects themselves.
     */
    public SMCryptKY() {
        this.version = new Version();
        this.sm2 = SM2.getInstance();
        this.sm3 = SM3.getInstance();
        this.sm4 = SM4.getInstance();
        this.macWithSM4 = MacWithSM4.getInstance();
        this.posmac = PosmacWithSM4.getInstance();
    }

    /**
     * Even the version lookup goes through the timed wrapper, so it produces a log entry like any
     * crypto call.
     */
    public String CMBSMGetVersion() throws SMCryptException {
        String result = "";
        // The clock is read before getMethodName, so the stack walk is included in the reported
        // duration; every wrapper below follows the same order.
        long begin = System.currentTimeMillis();
        // This must be called directly from the public method body. getMethodName reads a fixed
        // stack depth, so moving the call into another helper would log that helper's name
        // instead.
        String methodName = getMethodName();
        try {
            result = this.version.getVersion();
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            // Rethrows the same exception after logging so the caller still receives its code and
            // message; returning the empty default instead would hide the failure.
            throw e;
        }

        return result;
    }

    /**
     * A null path selects console output and returns 0 at once without a success entry. A non-null
     * path has LoggerStore create the file, writes the version, then logs success. If file
     * creation throws, file output is switched off and the exception is rethrown without a failure
     * entry.
     */
    public int CMBSMSetLog(String path) throws SMCryptException {
        // Read before either branch and outside any try, so an SMCryptException here reaches the
        // caller unlogged and no property is changed.
        String version = this.version.getVersion();
        if (path == null) {
            // System properties are JVM-wide, so these two settings apply to everything in the
            // process that reads them, not only to this instance.
            System.setProperty("logging.appender.console.enable", "true");
            System.setProperty("logging.appender.file.enable", "false");
            this.log.message(version);
            return 0;
        } else {
            long begin = System.currentTimeMillis();
            String methodName = getMethodName();
            try {
                LoggerStore.INSTANCE.createFile(path);
                this.log.message(version);
                this.log.success(methodName, timeConsuming(begin));
                return 0;
            } catch (SMCryptException e) {
                // Only the file property is reset here; the console property keeps whatever value
                // it had before this call.
                System.setProperty("logging.appender.file.enable", "false");
                throw e;
            }
        }
    }

    /**
     * Returns the map produced by the SM2 delegate as it is; its keys and contents are defined
     * there.
     */
    public Map<String, byte[]> CMBSM2KeyGen() throws SMCryptException {
        Map<String, byte[]> result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm2.CMBSM2KeyGen();
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM2SignWithSM3(byte[] privkey, byte[] msg) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm2.CMBSM2SignWithSM3(privkey, msg);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * The int comes straight from the SM2 verify call. The initial 0 is never returned on failure,
     * because a thrown SMCryptException leaves the method before the return; the same holds for
     * every Ver method below.
     */
    public int CMBSM2VerifyWithSM3(byte[] pubkey, byte[] msg, byte[] sign) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm2.CMBSM2VerifyWithSM3(pubkey, msg, sign);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM2Encrypt(byte[] pubkey, byte[] msg) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm2.CMBSM2Encrypt(pubkey, msg);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM2Decrypt(byte[] privkey, byte[] encrypt) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm2.CMBSM2Decrypt(privkey, encrypt);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * Hashes an in-memory array; CMBSM3FileDigest below does the same for a file path.
     */
    public byte[] CMBSM3Digest(byte[] msg) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm3.CMBSM3Digest(msg);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * Takes a path rather than bytes, so reading the file happens inside the SM3 delegate. Only
     * problems it reports as SMCryptException are logged here; any other exception type passes
     * through unlogged.
     */
    public byte[] CMBSM3FileDigest(String filePath) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm3.CMBSM3FileDigest(filePath);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * The SM4 wrappers take the key, then an iv or nonce where the mode has one, then the data.
     * They pass arguments to the SM4 delegate in that same order.
     */
    public byte[] CMBSM4EncryptWithECB(byte[] key, byte[] plain) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4EncryptWithECB(key, plain);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4DecryptWithECB(byte[] key, byte[] encrypt) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4DecryptWithECB(key, encrypt);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4EncryptWithCBC(byte[] key, byte[] ivec, byte[] plain) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4EncryptWithCBC(key, ivec, plain);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4DecryptWithCBC(byte[] key, byte[] ivec, byte[] encrypt) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4DecryptWithCBC(key, ivec, encrypt);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4EncryptWithCFB(byte[] key, byte[] iv, byte[] plain) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4EncryptWithCFB(key, iv, plain);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4DecryptWithCFB(byte[] key, byte[] iv, byte[] enc) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4DecryptWithCFB(key, iv, enc);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4EncryptWithOFB(byte[] key, byte[] iv, byte[] plain) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4EncryptWithOFB(key, iv, plain);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4DecryptWithOFB(byte[] key, byte[] iv, byte[] enc) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4DecryptWithOFB(key, iv, enc);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * This two-argument CTR form has no nonce parameter, unlike the three-argument overloads
     * further down. Each form is forwarded to the SM4 overload of the same shape.
     */
    public byte[] CMBSM4EncryptWithCTR(byte[] key, byte[] plain) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4EncryptWithCTR(key, plain);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4DecryptWithCTR(byte[] key, byte[] enc) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4DecryptWithCTR(key, enc);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * Java chooses this overload over the two-argument one purely by argument count; the nonce is
     * handed to the SM4 delegate without change.
     */
    public byte[] CMBSM4EncryptWithCTR(byte[] key, byte[] nonce, byte[] plain) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4EncryptWithCTR(key, nonce, plain);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4DecryptWithCTR(byte[] key, byte[] nonce, byte[] enc) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm4.CMBSM4DecryptWithCTR(key, nonce, enc);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * MAC variants 1 to 4 each pair a Gen method returning MAC bytes with a Ver method. The Ver
     * method takes key, data and mac and returns the delegate's int. Both go to the same
     * MacWithSM4 instance.
     */
    public byte[] CMBSM4GenMac_1(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4GenMac_1(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerMac_1(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4VerMac_1(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4GenMac_2(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4GenMac_2(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerMac_2(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4VerMac_2(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4GenMac_3(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4GenMac_3(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerMac_3(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4VerMac_3(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4GenMac_4(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4GenMac_4(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerMac_4(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.macWithSM4.CMBSM4VerMac_4(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    /**
     * The PosMac family matches the MAC family in argument shape and wrapping but delegates to
     * PosmacWithSM4 instead.
     */
    public byte[] CMBSM4GenPosMac_1(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4GenPosMac_1(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerPosMac_1(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4VerPosMac_1(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4GenPosMac_2(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4GenPosMac_2(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerPosMac_2(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4VerPosMac_2(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4GenPosMac_3(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4GenPosMac_3(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerPosMac_3(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4VerPosMac_3(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public byte[] CMBSM4GenPosMac_4(byte[] key, byte[] data) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4GenPosMac_4(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    public int CMBSM4VerPosMac_4(byte[] key, byte[] data, byte[] mac) throws SMCryptException {
        int result = 0;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.posmac.CMBSM4VerPosMac_4(key, data, mac);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }

    // Name of the public API method that called this helper; Android adds one extra stack frame.
    private static String getMethodName() {
        // getStackTrace normally places itself at index 0 and this helper at index 1, so index 2
        // is the public method that called it. For example, inside CMBSM3Digest, st[2] names
        // CMBSM3Digest.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        StackTraceElement ste = st[2];
        // isAndroid runs on every call, so each wrapped operation also pays for one Class.forName
        // lookup.
        if (isAndroid()) {
            ste = st[3];
        }
        return ste.getMethodName();
    }

    private static boolean isAndroid() {
        try {
            // The only test is whether android.app.Activity can be loaded. A runtime without that
            // class, such as a standard JVM, gets false through the ClassNotFoundException branch.
            Class clazz = Class.forName("android.app.Activity");
            if (clazz == null) {
                return false;
            } else {
                return true;
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns elapsed wall-clock milliseconds since begin; for example, begin 1000 and a current
     * time of 1035 give 35. The method is package-private, so other classes in this package can
     * time calls the same way.
     */
    static long timeConsuming(long begin) {
        return System.currentTimeMillis() - begin;
    }

    /**
     * Parameters arrive as data then key, but the SM3 delegate is called with key first. Changing
     * either signature without keeping this swap would exchange key and data.
     */
    public byte[] CMBSM3HMAC(byte[] data, byte[] key) throws SMCryptException {
        byte[] result = null;
        long begin = System.currentTimeMillis();
        String methodName = getMethodName();
        try {
            result = this.sm3.CMBSM3HMAC(key, data);
            this.log.success(methodName, timeConsuming(begin));
        } catch (SMCryptException e) {
            this.log.failed(methodName, timeConsuming(begin), e);
            throw e;
        }
        return result;
    }
}
