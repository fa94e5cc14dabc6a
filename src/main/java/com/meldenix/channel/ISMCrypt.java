/*
 * Declares the SM2, SM3 and SM4 operations a provider must implement. SM2 covers key generation,
 * signing, verification and public-key encryption. SM3 covers digests of bytes or of a named file,
 * plus HMAC. SM4 covers encryption in ECB, CBC, CFB, OFB and CTR modes, and four numbered MAC and
 * POS MAC generate/verify pairs. Every method reports failure through SMCryptException, and the
 * verify methods return an int rather than a boolean.
 */
package com.meldenix.channel;

import java.util.Map;

/**
 * 国密金融函数接口
 */
public interface ISMCrypt {


    /**
     * 获取当前版本
     *
     * @return 版本号
     */
    String CMBSMGetVersion() throws SMCryptException;


    int CMBSMSetLog(String filepath) throws SMCryptException;


    /**
     * Returns the generated key material as byte arrays in a map; the implementation defines the
     * map's key strings.
     */
    Map<String, byte[]> CMBSM2KeyGen() throws SMCryptException;


    /**
     * Takes the private key first and the data second. The returned signature is checked by
     * CMBSM2VerifyWithSM3, using the matching public key and the same data bytes.
     */
    byte[] CMBSM2SignWithSM3(byte[] args_private_key, byte[] data) throws SMCryptException;

    /**
     * SM2验签， 内部采用SM3做摘要。
     *
     * @param args_public_key 公钥
     * @param data            数据
     * @param sign            签名
     */
    int CMBSM2VerifyWithSM3(byte[] args_public_key, byte[] data, byte[] sign) throws SMCryptException;

    /**
     * Encrypts with the public key; CMBSM2Decrypt reverses it only with the matching private key.
     */
    byte[] CMBSM2Encrypt(byte[] args_pszPublicKey, byte[] args_pbPlainData) throws SMCryptException;

    byte[] CMBSM2Decrypt(byte[] args_pszPrivateKey, byte[] args_pb_cipherData) throws SMCryptException;

    byte[] CMBSM3Digest(byte[] data) throws SMCryptException;

    /**
     * SM3 HMAC计算
     *
     * @return 摘要
     */
    byte[] CMBSM3HMAC(byte[] data, byte[] key) throws SMCryptException;

    byte[] CMBSM3FileDigest(String filename) throws SMCryptException;

    /**
     * SM4 methods take the key as the first argument, unlike CMBSM3HMAC, which takes data first
     * and key second. Both are byte[], so swapping them still compiles. ECB takes no IV.
     */
    byte[] CMBSM4EncryptWithECB(byte[] args_pbSM4Key, byte[] args_psz_data) throws SMCryptException;

    byte[] CMBSM4DecryptWithECB(byte[] args_pbSM4Key, byte[] args_pszSM4Data) throws SMCryptException;

    /**
     * CBC, CFB and OFB take an IV between key and data, and decryption must receive the same IV
     * that was used to encrypt.
     */
    byte[] CMBSM4EncryptWithCBC(byte[] args_pbSM4Key, byte[] args_pbIV, byte[] args_pbData) throws SMCryptException;

    byte[] CMBSM4DecryptWithCBC(byte[] args_pbSM4Key, byte[] args_pbIV, byte[] args_pbSM4Data) throws SMCryptException;

    byte[] CMBSM4EncryptWithCFB(byte[] args_pbSM4Key, byte[] args_pbIV, byte[] args_pbData) throws SMCryptException;

    byte[] CMBSM4DecryptWithCFB(byte[] args_pbSM4Key, byte[] args_pbIV, byte[] args_pbSM4Data) throws SMCryptException;

    byte[] CMBSM4EncryptWithOFB(byte[] args_pbSM4Key, byte[] args_pbIV, byte[] args_pbData) throws SMCryptException;

    byte[] CMBSM4DecryptWithOFB(byte[] args_pbSM4Key, byte[] args_pbIV, byte[] args_pbSM4Data) throws SMCryptException;

    /**
     * CTR takes no IV parameter, so encrypt and decrypt calls pair on key and data alone.
     */
    byte[] CMBSM4EncryptWithCTR(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    byte[] CMBSM4DecryptWithCTR(byte[] args_pbSM4Key, byte[] args_pbSM4Data) throws SMCryptException;

    /**
     * Pair each GenMac_n with the VerMac_n of the same number, using the same key and data; the
     * received MAC goes in as the third argument.
     */
    byte[] CMBSM4GenMac_1(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerMac_1(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

    byte[] CMBSM4GenMac_2(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerMac_2(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

    byte[] CMBSM4GenMac_3(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerMac_3(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

    byte[] CMBSM4GenMac_4(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerMac_4(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

    /**
     * The POS MAC methods follow the same numbered pairing: GenPosMac_n with VerPosMac_n.
     */
    byte[] CMBSM4GenPosMac_1(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerPosMac_1(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

    byte[] CMBSM4GenPosMac_2(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerPosMac_2(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

    byte[] CMBSM4GenPosMac_3(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerPosMac_3(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

    byte[] CMBSM4GenPosMac_4(byte[] args_pbSM4Key, byte[] args_pbData) throws SMCryptException;

    int CMBSM4VerPosMac_4(byte[] args_pbSM4Key, byte[] args_pbData, byte[] args_pbMac) throws SMCryptException;

}
