/*
 * Performs SM4 encryption and decryption in ECB, CBC, CFB, OFB and CTR modes through one shared
 * provider. Every public method routes to doECBCipher or doCipher. These check arguments, pad on
 * encryption, run the cipher with NoPadding, and unpad after decryption. Because padding is
 * applied in every mode, ciphertext is always whole 16-byte blocks, and decryption insists on
 * that.
 */
package com.meldenix.channel.api;

import com.meldenix.channel.Checker;
import com.meldenix.channel.ErrorCode;
import com.meldenix.channel.SMCryptException;
import com.meldenix.channel.SMCryptKYException;
import com.meldenix.channel.padding.PKCS5Padding;

import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM4 {
    /**
     * This single provider instance is also referenced by MacWithSM4, PosmacWithSM4 and SM3.
     */
    public static final Provider PROVIDER = new BouncyCastleProvider();
    private static final String SM4 = "SM4";
    private static final int BLOCK_SIZE = 16;

    /**
     * Each SM4 instance uses one padding object for both padding and unpadding.
     */
    private final PKCS5Padding padding = new PKCS5Padding(BLOCK_SIZE);

    public static SM4 getInstance(){
        Security.addProvider(PROVIDER);
        return new SM4();
    }

    /**
     * Encryption requires non-empty input. Decryption requires a non-empty multiple of 16 bytes,
     * so 31 bytes fail with E10409 while 32 pass. Checker.check is given the condition and the
     * code to report.
     */
    private byte[] doECBCipher(byte[] key, byte[] b, int opmode) throws SMCryptException {
        if (key == null || key.length != 16){
            throw new SMCryptKYException(ErrorCode.E10410);
        }

        if (b == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (opmode == Cipher.ENCRYPT_MODE){
            Checker.check(b != null && b.length > 0, ErrorCode.E10408);
            b = padding.pad(b);
        } else{
            Checker.check(b != null && b.length > 0 && b.length % BLOCK_SIZE == 0, ErrorCode.E10409);
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, SM4);

        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/NoPadding", PROVIDER);
            cipher.init(opmode, keySpec);

            if (opmode == Cipher.ENCRYPT_MODE){
                return cipher.doFinal(b);
            } else{
                // Unpadding runs inside the try, so bad padding after decryption is reported as
                // E10205 like any other decryption error.
                return padding.unpad(cipher.doFinal(b));
            }
        } catch (Exception e) {
            // Failures are mapped by direction: E10204 for encryption and E10205 for decryption.
            if (opmode == Cipher.ENCRYPT_MODE){
                throw new SMCryptKYException(ErrorCode.E10204, e);
            }

            throw new SMCryptKYException(ErrorCode.E10205, e);
        }
    }

    /**
     * mode is spliced into the transformation string, so it must be a mode name the provider
     * accepts. The IV must be exactly 16 bytes; null and wrong length both give E10411. The data
     * length checks run before the IV length check.
     */
    private byte[] doCipher(byte[] key, byte[] iv, byte[] b, String mode, int opmode) throws SMCryptException {
        if (key == null || key.length != 16){
            throw new SMCryptKYException(ErrorCode.E10410);
        }

        if (b == null){
            throw new SMCryptKYException(ErrorCode.E10400);
        }

        if (iv == null){
            throw new SMCryptKYException(ErrorCode.E10411);
        }

        if (opmode == Cipher.ENCRYPT_MODE){
            if (!(b != null && b.length > 0)){
                throw new SMCryptKYException(ErrorCode.E10408);
            }

            b = padding.pad(b);
        } else{
            if (!(b != null && b.length > 0 && b.length % BLOCK_SIZE == 0)){
                throw new SMCryptKYException(ErrorCode.E10409);
            }
        }

        if (iv == null || iv.length != BLOCK_SIZE){
            throw new SMCryptKYException(ErrorCode.E10411);
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, SM4);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        try {
            Cipher cipher = Cipher.getInstance("SM4/" + mode + "/NoPadding", PROVIDER);
            cipher.init(opmode, keySpec, ivSpec);

            if (opmode == Cipher.ENCRYPT_MODE){
                return cipher.doFinal(b);
            } else{
                return padding.unpad(cipher.doFinal(b));
            }
        } catch (Exception e) {
            if (opmode == Cipher.ENCRYPT_MODE){
                throw new SMCryptKYException(ErrorCode.E10204, e);
            }

            throw new SMCryptKYException(ErrorCode.E10205, e);
        }
    }

    public byte[] CMBSM4EncryptWithECB(byte[] key,byte[] b)throws SMCryptException{
        return doECBCipher(key, b, Cipher.ENCRYPT_MODE);
    }

    public byte[] CMBSM4DecryptWithECB(byte[] key,byte[] b)throws SMCryptException{
        return doECBCipher(key, b, Cipher.DECRYPT_MODE);
    }

    public byte[] CMBSM4EncryptWithCBC(byte[] key,byte[] iv,byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "CBC", Cipher.ENCRYPT_MODE);
    }

    public byte[] CMBSM4DecryptWithCBC(byte[] key,byte[] iv,byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "CBC", Cipher.DECRYPT_MODE);
    }

    public byte[] CMBSM4EncryptWithCFB(byte[] key,byte[] iv,byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "CFB", Cipher.ENCRYPT_MODE);
    }


    public byte[] CMBSM4DecryptWithCFB(byte[] key,byte[] iv,byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "CFB", Cipher.DECRYPT_MODE);
    }

    public byte[] CMBSM4EncryptWithOFB(byte[] key,byte[] iv,byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "OFB", Cipher.ENCRYPT_MODE);
    }

    public byte[] CMBSM4DecryptWithOFB(byte[] key,byte[] iv,byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "OFB", Cipher.DECRYPT_MODE);
    }

    public byte[] CMBSM4EncryptWithCTR(byte[] key,byte[] b)throws SMCryptException{
        // This overload uses a zero-filled 16-byte IV. Its ciphertext therefore matches the
        // explicit-IV overload only when that IV is also all zero.
        byte[] iv = new byte[BLOCK_SIZE];
        return doCipher(key, iv, b, "CTR", Cipher.ENCRYPT_MODE);
    }

    public byte[] CMBSM4DecryptWithCTR(byte[] key,byte[] b)throws SMCryptException{
        byte[] iv = new byte[BLOCK_SIZE];
        return doCipher(key, iv, b, "CTR", Cipher.DECRYPT_MODE);
    }

    public byte[] CMBSM4EncryptWithCTR(byte[] key,byte[] iv, byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "CTR", Cipher.ENCRYPT_MODE);
    }

    public byte[] CMBSM4DecryptWithCTR(byte[] key,byte[] iv, byte[] b)throws SMCryptException{
        return doCipher(key, iv, b, "CTR", Cipher.DECRYPT_MODE);
    }
}
