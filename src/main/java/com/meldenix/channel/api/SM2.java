/*
 * Wraps Bouncy Castle's lightweight SM2 classes over the sm2p256v1 curve for key generation,
 * SM3-based signing and verification, and C1C3C2 encryption. Keys cross the API as raw bytes: a
 * 65-byte uncompressed public point and a 32-byte private scalar. publicKey and privateKey turn
 * them into parameter objects and report any bad key as E10416 or E10417. Each operation checks
 * its data first, then the key, and builds a fresh signer or engine, so only the static curve
 * constants are shared between calls.
 */
package com.meldenix.channel.api;

import com.meldenix.channel.Checker;
import com.meldenix.channel.ErrorCode;
import com.meldenix.channel.SMCryptException;
import com.meldenix.channel.SMCryptKYException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

public class SM2 {
    private static final String PUBLIC_KEY = "publicKey";
    private static final String PRIVATE_KEY = "privateKey";
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE);
    /**
     * For a 256-bit curve, 32 bytes hold the scalar, and 65 bytes hold 0x04 followed by the
     * 32-byte X and 32-byte Y.
     */
    private static final int PRIVATE_KEY_SIZE = 32;
    private static final int PUBLIC_KEY_SIZE = 65;

    /**
     * Security.addProvider leaves an already-installed provider of the same name in place, so
     * repeated calls don't register SM4.PROVIDER twice.
     */
    public static SM2 getInstance(){
        Security.addProvider(SM4.PROVIDER);
        return new SM2();
    }

    /**
     * Only the uncompressed form is accepted; decodePoint throws for coordinates that are not on
     * the curve, and that also becomes E10416.
     */
    private ECPublicKeyParameters publicKey(byte[] key) throws SMCryptException {
        Checker.check(Checker.notNull(key).length == PUBLIC_KEY_SIZE && key[0] == 0x04, ErrorCode.E10416);
        try {
            return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(key), DOMAIN);
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10416, e);
        }
    }

    private ECPrivateKeyParameters privateKey(byte[] key) throws SMCryptException {
        Checker.check(Checker.notNull(key).length == PRIVATE_KEY_SIZE, ErrorCode.E10417);
        try {
            return new ECPrivateKeyParameters(new BigInteger(1, key), DOMAIN);
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10417, e);
        }
    }

    public Map<String, byte[]> CMBSM2KeyGen() throws SMCryptException{
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        Map<String, byte[]> keys = new HashMap<String, byte[]>();
        keys.put(PUBLIC_KEY, ((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(false));
        // asUnsignedByteArray left-pads D with zeros to 32 bytes, so a scalar with leading zero
        // bytes still has the length privateKey requires.
        keys.put(PRIVATE_KEY, BigIntegers.asUnsignedByteArray(PRIVATE_KEY_SIZE, ((ECPrivateKeyParameters) keyPair.getPrivate()).getD()));
        return keys;
    }

    public byte[] CMBSM2SignWithSM3(byte[] privkey, byte[] msg) throws SMCryptException{
        Checker.checkData(msg);
        // No ParametersWithID is given, so SM2Signer uses its default user ID, which a verifier
        // must share; PlainDSAEncoding emits r and s as 32 bytes each, 64 in all.
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
        // The random source supplies a fresh nonce per signature, so signing the same message
        // twice gives different bytes.
        signer.init(true, new ParametersWithRandom(privateKey(privkey), new SecureRandom()));
        signer.update(msg, 0, msg.length);
        try {
            return signer.generateSignature();
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10210, e);
        }
    }

    /**
     * Returns 0 on success and never a failure value: a wrong key, other data or a signature that
     * verifySignature cannot decode all throw E10211.
     */
    public int CMBSM2VerifyWithSM3(byte[] pubkey, byte[] msg, byte[] sign) throws SMCryptException{
        Checker.checkData(msg);
        Checker.notNull(sign);
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
        signer.init(false, publicKey(pubkey));
        signer.update(msg, 0, msg.length);
        if (signer.verifySignature(sign)){
            return 0;
        }

        throw new SMCryptKYException(ErrorCode.E10211);
    }

    public byte[] CMBSM2Encrypt(byte[] pubkey, byte[] msg) throws SMCryptException{
        Checker.checkData(msg);
        // C1C3C2 output is the 65-byte point C1, then the 32-byte SM3 value C3, then C2 as long as
        // msg, so 26 bytes of input give 123.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey(pubkey), new SecureRandom()));
        try {
            return engine.processBlock(msg, 0, msg.length);
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10212, e);
        }
    }

    public byte[] CMBSM2Decrypt(byte[] privkey, byte[] encrypt) throws SMCryptException{
        Checker.checkData(encrypt);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKey(privkey));
        try {
            // A wrong key or altered ciphertext makes processBlock throw, which becomes E10213.
            return engine.processBlock(encrypt, 0, encrypt.length);
        } catch (Exception e) {
            throw new SMCryptKYException(ErrorCode.E10213, e);
        }
    }
}
