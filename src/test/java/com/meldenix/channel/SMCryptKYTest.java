/*
 * Tests the SMCryptKY facade through ISMCrypt. It covers version reporting, the SM3 digest, HMAC
 * and file digest, SM4 in ECB, CBC, CFB, OFB and CTR, and the GenMac and GenPosMac families, each
 * with the error codes its bad inputs raise. The field ky is the concrete class, used for the CTR
 * overload that takes a 16-byte counter block. assertCode is the helper the other test classes
 * import.
 */
package com.meldenix.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import com.meldenix.channel.api.Version;

public class SMCryptKYTest {
    static final byte[] KEY = Hex.decode("0123456789abcdeffedcba9876543210");
    static final byte[] IV = Hex.decode("000102030405060708090a0b0c0d0e0f");
    /**
     * 30 bytes, not a multiple of 16, so the padding paths run.
     */
    static final byte[] DATA = "the quick brown fox jumps over".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ISMCrypt crypt = new SMCryptKY();
    private final SMCryptKY ky = new SMCryptKY();

    /**
     * Fails unless the call throws SMCryptKYException, then compares its int code.
     */
    static void assertCode(int code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(SMCryptKYException.class, call).getErrorCode());
    }

    @Test
    public void versionIsReported() throws Exception {
        String version = new Version().getVersion();
        assertFalse(version.isEmpty());
        assertEquals(version, crypt.CMBSMGetVersion());
    }

    @Test
    public void sm3DigestMatchesTheStandardVector() throws Exception {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(crypt.CMBSM3Digest("abc".getBytes())));
        // Empty input gives E10415, the too-short code, while a null array gives E10400.
        assertCode(10415, () -> crypt.CMBSM3Digest(new byte[0]));
        assertCode(10400, () -> crypt.CMBSM3Digest(null));
    }

    /**
     * CMBSM3HMAC takes data first and key second. The expected value comes from Bouncy Castle's
     * HMac over SM3 with the same 64-byte key, and a 16-byte key gives E10423.
     */
    @Test
    public void sm3HmacTakesDataThenKey() throws Exception {
        byte[] key = new byte[64];
        Arrays.fill(key, (byte) 7);
        HMac expected = new HMac(new SM3Digest());
        expected.init(new KeyParameter(key));
        expected.update(DATA, 0, DATA.length);
        // SM3 output, and so the HMAC, is 32 bytes.
        byte[] mac = new byte[32];
        expected.doFinal(mac, 0);

        assertArrayEquals(mac, crypt.CMBSM3HMAC(DATA, key));
        assertCode(10423, () -> crypt.CMBSM3HMAC(DATA, new byte[16]));
    }

    @Test
    public void sm3FileDigestEqualsDigestOfContent() throws Exception {
        // 3 * 4096 + 5 = 12293 bytes, a length that is not a whole number of 4096-byte buffers.
        byte[] content = new byte[3 * 4096 + 5];
        Arrays.fill(content, (byte) 'a');
        File file = tmp.newFile("data.bin");
        Files.write(file.toPath(), content);

        assertArrayEquals(crypt.CMBSM3Digest(content), crypt.CMBSM3FileDigest(file.getPath()));
        assertCode(10109, () -> crypt.CMBSM3FileDigest(new File(tmp.getRoot(), "missing").getPath()));
        // A directory path is treated like a missing file and also gives E10109.
        assertCode(10109, () -> crypt.CMBSM3FileDigest(tmp.getRoot().getPath()));
    }

    @Test
    public void sm4EcbMatchesTheStandardVector() throws Exception {
        // The key doubles as the plaintext. Sixteen bytes in give 32 out, so ECB encryption adds a
        // whole padding block to aligned input. Only the first block is checked against the
        // expected value, and decryption strips the padding again.
        byte[] enc = crypt.CMBSM4EncryptWithECB(KEY, KEY);
        assertEquals(32, enc.length);
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(enc, 0, 16));
        assertArrayEquals(KEY, crypt.CMBSM4DecryptWithECB(KEY, enc));
    }

    @Test
    public void sm4ModesRoundTrip() throws Exception {
        byte[] cbc = crypt.CMBSM4EncryptWithCBC(KEY, IV, DATA);
        byte[] cfb = crypt.CMBSM4EncryptWithCFB(KEY, IV, DATA);
        byte[] ofb = crypt.CMBSM4EncryptWithOFB(KEY, IV, DATA);
        byte[] ctr = crypt.CMBSM4EncryptWithCTR(KEY, DATA);
        // The explicit counter block is IV here; the two-argument form matches a counter of 16
        // zero bytes, as the last assertion shows.
        byte[] ctrNonce = ky.CMBSM4EncryptWithCTR(KEY, IV, DATA);
        assertArrayEquals(DATA, crypt.CMBSM4DecryptWithCBC(KEY, IV, cbc));
        assertArrayEquals(DATA, crypt.CMBSM4DecryptWithCFB(KEY, IV, cfb));
        assertArrayEquals(DATA, crypt.CMBSM4DecryptWithOFB(KEY, IV, ofb));
        assertArrayEquals(DATA, crypt.CMBSM4DecryptWithCTR(KEY, ctr));
        assertArrayEquals(DATA, ky.CMBSM4DecryptWithCTR(KEY, IV, ctrNonce));
        // CFB and OFB share their first block; every other pair differs.
        assertArrayEquals(Arrays.copyOf(cfb, 16), Arrays.copyOf(ofb, 16));
        assertFalse(Arrays.equals(cfb, ofb));
        assertFalse(Arrays.equals(cbc, cfb));
        // Different initial counters give different keystreams, so the outputs differ.
        assertFalse(Arrays.equals(ctr, ctrNonce));
        assertArrayEquals(ctr, ky.CMBSM4EncryptWithCTR(KEY, new byte[16], DATA));
    }

    @Test
    public void sm4RejectsBadInput() {
        assertCode(10410, () -> crypt.CMBSM4EncryptWithECB(new byte[15], DATA));
        assertCode(10410, () -> crypt.CMBSM4EncryptWithCBC(new byte[17], IV, DATA));
        assertCode(10408, () -> crypt.CMBSM4EncryptWithECB(KEY, new byte[0]));
        assertCode(10408, () -> crypt.CMBSM4EncryptWithOFB(KEY, IV, new byte[0]));
        // 17 bytes is not a whole number of 16-byte blocks, so decryption refuses it with E10409.
        assertCode(10409, () -> crypt.CMBSM4DecryptWithECB(KEY, new byte[17]));
        assertCode(10409, () -> crypt.CMBSM4DecryptWithCFB(KEY, IV, new byte[20]));
        assertCode(10411, () -> crypt.CMBSM4EncryptWithCBC(KEY, new byte[8], DATA));
        // A null IV gets the IV-length code E10411, whereas null data gets E10400.
        assertCode(10411, () -> crypt.CMBSM4EncryptWithCBC(KEY, null, DATA));
        assertCode(10400, () -> crypt.CMBSM4EncryptWithECB(KEY, null));
    }

    @Test
    public void macsVerifyWithTheirOwnPadding() throws Exception {
        // The first 16 bytes of DATA, exactly one block, for the aligned cases.
        byte[] block = Arrays.copyOf(DATA, 16);
        byte[][] macs = {
                crypt.CMBSM4GenMac_1(KEY, DATA), crypt.CMBSM4GenMac_2(KEY, DATA),
                crypt.CMBSM4GenMac_3(KEY, DATA), crypt.CMBSM4GenMac_4(KEY, DATA)};
        // A match returns 0; a mismatch throws E10207 instead of returning a value.
        assertEquals(0, crypt.CMBSM4VerMac_1(KEY, DATA, macs[0]));
        assertEquals(0, crypt.CMBSM4VerMac_2(KEY, DATA, macs[1]));
        assertEquals(0, crypt.CMBSM4VerMac_3(KEY, DATA, macs[2]));
        assertEquals(0, crypt.CMBSM4VerMac_4(KEY, DATA, macs[3]));
        // Unaligned data pads the same whether padding is optional or forced.
        assertArrayEquals(macs[0], macs[2]);
        assertArrayEquals(macs[1], macs[3]);
        // _1 and _2 differ on unaligned data, so their paddings differ.
        assertFalse(Arrays.equals(macs[0], macs[1]));
        // Aligned data: the optional paddings add nothing, the forced ones a block.
        assertArrayEquals(crypt.CMBSM4GenMac_1(KEY, block), crypt.CMBSM4GenMac_2(KEY, block));
        assertFalse(Arrays.equals(crypt.CMBSM4GenMac_1(KEY, block), crypt.CMBSM4GenMac_3(KEY, block)));
        // The MAC is the last block of CBC under a zero IV.
        assertArrayEquals(Arrays.copyOf(crypt.CMBSM4EncryptWithCBC(KEY, new byte[16], block), 16),
                crypt.CMBSM4GenMac_1(KEY, block));

        assertCode(10207, () -> crypt.CMBSM4VerMac_3(KEY, DATA, macs[1]));
        // The 16-byte length rule is checked before any comparison.
        assertCode(10412, () -> crypt.CMBSM4VerMac_1(KEY, DATA, new byte[8]));
        assertCode(10413, () -> crypt.CMBSM4GenMac_1(KEY, new byte[0]));
        assertCode(10410, () -> crypt.CMBSM4GenMac_2(new byte[8], DATA));
    }

    @Test
    public void posMacsVerifyWithTheirOwnPadding() throws Exception {
        byte[] block = Arrays.copyOf(DATA, 16);
        byte[][] macs = {
                crypt.CMBSM4GenPosMac_1(KEY, DATA), crypt.CMBSM4GenPosMac_2(KEY, DATA),
                crypt.CMBSM4GenPosMac_3(KEY, DATA), crypt.CMBSM4GenPosMac_4(KEY, DATA)};
        assertEquals(0, crypt.CMBSM4VerPosMac_1(KEY, DATA, macs[0]));
        assertEquals(0, crypt.CMBSM4VerPosMac_2(KEY, DATA, macs[1]));
        assertEquals(0, crypt.CMBSM4VerPosMac_3(KEY, DATA, macs[2]));
        assertEquals(0, crypt.CMBSM4VerPosMac_4(KEY, DATA, macs[3]));
        assertFalse(Arrays.equals(macs[0], macs[1]));
        assertFalse(Arrays.equals(crypt.CMBSM4GenPosMac_2(KEY, block), crypt.CMBSM4GenPosMac_4(KEY, block)));
        // A PosMac differs from the GenMac of the same input, so the two families are not
        // interchangeable.
        assertFalse(Arrays.equals(macs[0], crypt.CMBSM4GenMac_1(KEY, DATA)));

        // The _2 MAC fails under _1 padding with E10207.
        assertCode(10207, () -> crypt.CMBSM4VerPosMac_1(KEY, DATA, macs[1]));
        assertCode(10412, () -> crypt.CMBSM4VerPosMac_4(KEY, DATA, new byte[17]));
        // A null MAC gives E10400 rather than the length code.
        assertCode(10400, () -> crypt.CMBSM4VerPosMac_2(KEY, DATA, null));
    }
}
