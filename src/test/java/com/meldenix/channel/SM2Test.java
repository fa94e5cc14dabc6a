/*
 * Exercises SM2 through the ISMCrypt facade with two generated key pairs: keys for the real calls
 * and other as the wrong key. It checks raw key sizes and signature and ciphertext lengths, and
 * that verification and decryption succeed only with the matching key and data. It also checks
 * which codes bad keys and empty data raise.
 */
package com.meldenix.channel;

import static com.meldenix.channel.SMCryptKYTest.assertCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class SM2Test {
    private static final byte[] DATA = "transfer 100 to account 42".getBytes();

    private final ISMCrypt crypt = new SMCryptKY();
    private final Map<String, byte[]> keys;
    private final Map<String, byte[]> other;

    /**
     * JUnit 4 creates a new instance per test method, so each test gets fresh pairs.
     */
    public SM2Test() throws Exception {
        keys = crypt.CMBSM2KeyGen();
        other = crypt.CMBSM2KeyGen();
    }

    @Test
    public void keyGenGivesRawKeys() {
        assertEquals(2, keys.size());
        assertEquals(32, keys.get("privateKey").length);
        assertEquals(65, keys.get("publicKey").length);
        assertEquals(0x04, keys.get("publicKey")[0]);
        assertFalse(Arrays.equals(keys.get("privateKey"), other.get("privateKey")));
    }

    @Test
    public void signatureVerifiesOnlyForItsDataAndKey() throws Exception {
        byte[] sign = crypt.CMBSM2SignWithSM3(keys.get("privateKey"), DATA);
        // A 32-byte r plus a 32-byte s.
        assertEquals(64, sign.length);
        assertEquals(0, crypt.CMBSM2VerifyWithSM3(keys.get("publicKey"), DATA, sign));

        assertCode(10211, () -> crypt.CMBSM2VerifyWithSM3(keys.get("publicKey"), "other".getBytes(), sign));
        assertCode(10211, () -> crypt.CMBSM2VerifyWithSM3(other.get("publicKey"), DATA, sign));
        // A 3-byte signature can't be decoded as r and s, and is reported as a failed
        // verification, not a format error.
        assertCode(10211, () -> crypt.CMBSM2VerifyWithSM3(keys.get("publicKey"), DATA, new byte[3]));
    }

    @Test
    public void encryptionRoundTripsOnlyWithTheMatchingKey() throws Exception {
        byte[] enc = crypt.CMBSM2Encrypt(keys.get("publicKey"), DATA);
        // C1 of 65 bytes, C3 of 32 and one byte per plaintext byte: 65 + 32 + 26 = 123 for DATA.
        assertEquals(65 + 32 + DATA.length, enc.length);
        assertArrayEquals(DATA, crypt.CMBSM2Decrypt(keys.get("privateKey"), enc));
        assertArrayEquals(new byte[]{1}, crypt.CMBSM2Decrypt(keys.get("privateKey"),
                crypt.CMBSM2Encrypt(keys.get("publicKey"), new byte[]{1})));

        assertCode(10213, () -> crypt.CMBSM2Decrypt(other.get("privateKey"), enc));
    }

    @Test
    public void badKeysAndEmptyDataAreRejected() {
        byte[] pub = keys.get("publicKey");
        byte[] priv = keys.get("privateKey");
        assertCode(10416, () -> crypt.CMBSM2Encrypt(Arrays.copyOf(pub, 64), DATA));
        // The 32-byte private key fails the 65-byte public key check.
        assertCode(10416, () -> crypt.CMBSM2VerifyWithSM3(priv, DATA, new byte[64]));
        byte[] offCurve = pub.clone();
        // One flipped bit of Y gives a point the test expects decodePoint to reject.
        offCurve[64] ^= 1;
        assertCode(10416, () -> crypt.CMBSM2Encrypt(offCurve, DATA));
        assertCode(10417, () -> crypt.CMBSM2SignWithSM3(pub, DATA));
        assertCode(10417, () -> crypt.CMBSM2Decrypt(new byte[32], new byte[100]));
        // Empty data is refused before the key is used.
        assertCode(10413, () -> crypt.CMBSM2SignWithSM3(priv, new byte[0]));
        assertCode(10413, () -> crypt.CMBSM2Encrypt(pub, new byte[0]));
        assertCode(10400, () -> crypt.CMBSM2Encrypt(null, DATA));
    }
}
