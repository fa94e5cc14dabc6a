/*
 * Walks one call of each kind through the ISMCrypt facade: it prints the library version and
 * round-trips a string through SM4 CBC. It then prints the SM3 digest of "abc", generates an SM2
 * key pair, signs a message with the private key and verifies it with the public one.
 */
import com.meldenix.channel.ISMCrypt;
import com.meldenix.channel.SMCryptKY;

import java.util.Map;

import org.bouncycastle.util.encoders.Hex;

/**
 * A caller of the library: SM4 CBC, an SM3 digest and an SM2 signature.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        ISMCrypt crypt = new SMCryptKY();
        System.out.println("version:    " + crypt.CMBSMGetVersion());

        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        // A 16-byte IV of zeros; decryption must be given the same key and IV.
        byte[] iv = new byte[16];
        byte[] enc = crypt.CMBSM4EncryptWithCBC(key, iv, "hello, SM4".getBytes());
        System.out.println("SM4 CBC:    " + Hex.toHexString(enc));
        System.out.println("decrypted:  " + new String(crypt.CMBSM4DecryptWithCBC(key, iv, enc)));

        System.out.println("SM3(abc):   " + Hex.toHexString(crypt.CMBSM3Digest("abc".getBytes())));

        Map<String, byte[]> keys = crypt.CMBSM2KeyGen();
        byte[] sign = crypt.CMBSM2SignWithSM3(keys.get("privateKey"), "hello, SM2".getBytes());
        System.out.println("SM2 sign:   " + Hex.toHexString(sign));
        System.out.println("verify:     " + crypt.CMBSM2VerifyWithSM3(keys.get("publicKey"), "hello, SM2".getBytes(), sign));
    }
}
