/*
 * Computes and checks 16-byte SM4 codes by folding the padded input into one block with XOR, then
 * encrypting that block's hex text in two ECB steps. sign pads the input, XORs its 16-byte blocks
 * together, and turns each 8-byte half into 16 upper-case hex characters. It then encrypts the
 * left text, XORs the result with the right text and encrypts once more. verify recomputes through
 * sign and compares, and the public pairs differ only in the shared padding instance they pass.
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
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

public class PosmacWithSM4{
    private static final Provider PROVIDER = SM4.PROVIDER;
    private static final int BLOCK_SIZE = 16;
    private static final AbstractPadding optionalZeroPadding = new ZeroPadding(BLOCK_SIZE, true);
    private static final AbstractPadding optional0x80Padding = new ISO_ICE_78164Padding(BLOCK_SIZE, true);
    private static final AbstractPadding forcedZeroPadding = new ZeroPadding(BLOCK_SIZE, false);
    private static final AbstractPadding forced0x80Padding = new ISO_ICE_78164Padding(BLOCK_SIZE, false);

    public static PosmacWithSM4 getInstance(){
        Security.addProvider(PROVIDER);
        return new PosmacWithSM4();
    }

    /**
     * Encrypts each 16-byte block on its own. With NoPadding the input must already be a multiple
     * of 16 bytes, which both calls in sign meet. Any cipher error becomes E10206.
     */
    private byte[] encryptWithECB(SecretKeySpec keySpec, byte[] b) throws SMCryptException{
        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/NoPadding", PROVIDER);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(b);
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10206, e);
        }
    }

    /**
     * The result is as long as b1, so b2 must be at least that long; every call here passes two
     * 16-byte arrays.
     */
    private byte[] XOR(byte[] b1, byte[] b2){
        byte[] b = new byte[b1.length];
        for (int i = 0,len = b1.length; i <len; i++) {
            b[i] = (byte) (b1[i] ^ b2[i]);
        }
        return b;
    }

    private byte[] sign(byte[] key, byte[] input, AbstractPadding paddingMode) throws SMCryptException{
        if (key == null || key.length != 16){
            throw new SMCryptKYException(ErrorCode.E10410);
        }

        if (input == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (input.length == 0){
            throw new SMCryptKYException(ErrorCode.E10413);
        }

        if (paddingMode == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        // Reassigning input makes the block loop below see only the padded bytes.
        input = paddingMode.pad(input);
        SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
        // XOR all blocks together, then encrypt the upper-case hex of both halves
        byte[] xorOfBlocks = new byte[BLOCK_SIZE];
        byte[] block = new byte[BLOCK_SIZE];
        // Integer division counts whole 16-byte blocks. A 48-byte padded input gives three blocks,
        // XORed into an accumulator that starts at zero, so the first pass just copies block 0.
        int len = input.length/BLOCK_SIZE;
        for (int i = 0; i < len; i++) {
            System.arraycopy(input, i*BLOCK_SIZE, block, 0, BLOCK_SIZE);
            xorOfBlocks = XOR(xorOfBlocks, block);
        }

        // 8 bytes become 16 hex characters, so each text is exactly one 16-byte block, as the ECB
        // and XOR steps below require.
        byte[] leftHex = Hex.toHexString(xorOfBlocks, 0, 8).toUpperCase().getBytes();
        byte[] rightHex = Hex.toHexString(xorOfBlocks, 8, 8).toUpperCase().getBytes();

        // Encrypt the left text, XOR it with the right text, then encrypt again; the outer result
        // is the 16-byte code.
        return encryptWithECB(keySpec, XOR(encryptWithECB(keySpec, leftHex), rightHex));
    }

    /**
     * Returns 0 on a match and otherwise throws E10207 with no message, so a failed check arrives
     * as an exception. Checks run on mac first, then key, input and padding. A MAC that is not
     * exactly 16 bytes gets E10412.
     */
    private int verify(byte[] mac, byte[] key, byte[] input, AbstractPadding paddingMode) throws SMCryptException{
        if (mac == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (key == null || key.length != 16){
            throw new SMCryptKYException(ErrorCode.E10410);
        }

        if (input == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (input.length == 0){
            throw new SMCryptKYException(ErrorCode.E10413);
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

        throw new SMCryptKYException(ErrorCode.E10207);
    }

    public byte[] CMBSM4GenPosMac_1(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, optionalZeroPadding);
    }

    public int CMBSM4VerPosMac_1(byte[] key,byte[] input, byte[] posmac)throws SMCryptException{
        return verify(posmac, key, input, optionalZeroPadding);
    }

    public byte[] CMBSM4GenPosMac_2(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, optional0x80Padding);
    }

    public int CMBSM4VerPosMac_2(byte[] key,byte[] input, byte[] posmac)throws SMCryptException{
        return verify(posmac, key, input, optional0x80Padding);
    }

    public byte[] CMBSM4GenPosMac_3(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, forcedZeroPadding);
    }

    public int CMBSM4VerPosMac_3(byte[] key,byte[] input, byte[] posmac)throws SMCryptException{
        return verify(posmac, key, input, forcedZeroPadding);
    }

    public byte[] CMBSM4GenPosMac_4(byte[] key,byte[] input)throws SMCryptException{
        return sign(key, input, forced0x80Padding);
    }

    public int CMBSM4VerPosMac_4(byte[] key,byte[] input, byte[] posmac)throws SMCryptException{
        return verify(posmac, key, input, forced0x80Padding);
    }
}
