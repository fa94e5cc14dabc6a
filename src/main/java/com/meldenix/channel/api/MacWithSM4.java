/*
 * Computes and checks 16-byte SM4 message authentication codes by CBC-encrypting padded input
 * under a zero IV and keeping only the last ciphertext block. Each public generate/verify pair
 * differs only in which shared padding instance it hands to the private sign routine. verify
 * recomputes the code through sign and compares it with the one supplied. Instances hold no state,
 * and getInstance registers the shared provider before returning a new object.
 */
package com.meldenix.channel.api;

import com.meldenix.channel.ErrorCode;
import com.meldenix.channel.SMCryptException;
import com.meldenix.channel.SMCryptKYException;
import com.meldenix.channel.padding.AbstractPadding;
import com.meldenix.channel.padding.ISO_ICE_78164Padding;
import com.meldenix.channel.padding.ZeroPadding;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MacWithSM4{
    private static final Provider PROVIDER = SM4.PROVIDER;
    private static final int BLOCK_SIZE = 16;
    /**
     * Four padding objects are built once and reused by every call; they differ only in padding
     * class and the boolean passed to the constructor.
     */
    private static final AbstractPadding optionalZeroPadding = new ZeroPadding(BLOCK_SIZE, true);
    private static final AbstractPadding optional0x80Padding = new ISO_ICE_78164Padding(BLOCK_SIZE, true);
    private static final AbstractPadding forcedZeroPadding = new ZeroPadding(BLOCK_SIZE, false);
    private static final AbstractPadding forced0x80Padding = new ISO_ICE_78164Padding(BLOCK_SIZE, false);

    public static MacWithSM4 getInstance(){
        // addProvider changes nothing when a provider with that name is already installed, so
        // repeated calls add no duplicates.
        Security.addProvider(PROVIDER);
        return new MacWithSM4();
    }

    /**
     * Null or empty input and a null padding are rejected before the key, which must be exactly 16
     * bytes.
     */
    private byte[] sign(byte[] key, byte[] input, AbstractPadding paddingMode) throws SMCryptException{
        if (input == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (input.length == 0){
            throw new SMCryptKYException(ErrorCode.E10413);
        }

        if (paddingMode == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (key == null || key.length != 16){
            throw new SMCryptKYException(ErrorCode.E10410);
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
        try {
            // With NoPadding, the padded input must be a whole number of 16-byte blocks; otherwise
            // doFinal throws, and that surfaces as E10206 like any other cipher error.
            Cipher cipher = Cipher.getInstance("SM4/CBC/NoPadding",PROVIDER);
            // A fixed zero IV makes the result depend only on key and input, which is what lets
            // verify reproduce it.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[BLOCK_SIZE]);
            cipher.init(Cipher.ENCRYPT_MODE,keySpec,ivSpec);
            byte[] tempOut = cipher.doFinal(paddingMode.pad(input));
            byte[] out = new byte[BLOCK_SIZE];
            // Each CBC block chains through the previous one, so the last block depends on all
            // input; for 32 padded bytes, bytes 16 to 31 become the MAC.
            System.arraycopy(tempOut, tempOut.length-BLOCK_SIZE, out, 0, BLOCK_SIZE);
            return out;
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10206, e);
        }
    }

    /**
     * Returns 0 only on a match; a mismatch throws E10207 instead of returning a nonzero value, so
     * callers must treat that exception as a failed check. A MAC that is not exactly 16 bytes gets
     * E10412.
     */
    private int verify(byte[] mac, byte[] key, byte[] input, AbstractPadding paddingMode) throws SMCryptException{
        if (key == null || key.length != 16){
            throw new SMCryptKYException(ErrorCode.E10410);
        }

        if (input == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (input.length == 0){
            throw new SMCryptKYException(ErrorCode.E10413);
        }

        if (mac == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (paddingMode == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (mac.length != BLOCK_SIZE){
            throw new SMCryptKYException(ErrorCode.E10412);
        }

        byte[] signature = sign(key, input, paddingMode);
        if (MessageDigest.isEqual(signature, mac)){
            return 0;
        }

        throw new SMCryptKYException(ErrorCode.E10207, "It’s just a failure to check, not an exception.");
    }

    public byte[] CMBSM4GenMac_1(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, optionalZeroPadding);
    }

    public int CMBSM4VerMac_1(byte[] key,byte[] input, byte[] mac)throws SMCryptException{
        return verify(mac, key, input, optionalZeroPadding);
    }

    public byte[] CMBSM4GenMac_2(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, optional0x80Padding);
    }

    public int CMBSM4VerMac_2(byte[] key,byte[] input, byte[] mac)throws SMCryptException{
        return verify(mac, key, input, optional0x80Padding);
    }

    public byte[] CMBSM4GenMac_3(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, forcedZeroPadding);
    }

    public int CMBSM4VerMac_3(byte[] key,byte[] input, byte[] mac)throws SMCryptException{
        return verify(mac, key, input, forcedZeroPadding);
    }

    public byte[] CMBSM4GenMac_4(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, forced0x80Padding);
    }

    public int CMBSM4VerMac_4(byte[] key,byte[] input, byte[] mac)throws SMCryptException{
        return verify(mac, key, input, forced0x80Padding);
    }
}
