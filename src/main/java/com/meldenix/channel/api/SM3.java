/*
 * Computes SM3 digests of byte arrays and files, and SM3-based HMACs, using the lightweight digest
 * classes directly. Each method validates its input, feeds it through a fresh digest or HMAC
 * object and returns the 32-byte result, so nothing is shared between calls.
 */
package com.meldenix.channel.api;

import com.meldenix.channel.ErrorCode;
import com.meldenix.channel.SMCryptException;
import com.meldenix.channel.SMCryptKYException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class SM3 {
	
	public static SM3 getInstance() {
		Security.addProvider(SM4.PROVIDER);
		return new SM3();
	}
	
	/**
	 * Empty messages are rejected with E10415, unlike the file digest, which accepts an empty
	 * file.
	 */
	public byte[] CMBSM3Digest(byte[] msg) throws SMCryptException{
		if(msg == null){
			throw new SMCryptKYException(ErrorCode.E10400);
		}
		
		if(msg.length <= 0){
			throw new SMCryptKYException(ErrorCode.E10415);
		}
		
		byte[] md = new byte[32];
		SM3Digest sm3Digest = new SM3Digest();
		sm3Digest.update(msg, 0, msg.length);
		sm3Digest.doFinal(md, 0);
		sm3Digest.reset();
		return md;
	}
	
	/**
	 * Message checks come first, so a null message is reported before a bad key. The key must be
	 * exactly 64 bytes, SM3's block length, or E10423 is thrown.
	 */
	public byte[] CMBSM3HMAC(byte[] key, byte[] msg) throws SMCryptException{
		if(msg == null){
			throw new SMCryptKYException(ErrorCode.E10400);
		}
		
		if(key == null){
			throw new SMCryptKYException(ErrorCode.E10400);
		}
		
		if(msg.length <= 0){
			throw new SMCryptKYException(ErrorCode.E10415);
		}

		if(key.length != 64){
			throw new SMCryptKYException(ErrorCode.E10423);
		}
		
		SM3Digest sm3Digest = new SM3Digest();
		HMac hmac = new HMac(sm3Digest);
		byte[] mac = new byte[32];
		hmac.init(new KeyParameter(key));
		hmac.update(msg, 0, msg.length);
		hmac.doFinal(mac, 0);
		hmac.reset();
		return mac;
	}
	
	/**
	 * Checks run in this order: null path, existence, path longer than 260 characters, regular
	 * file, readable. Because existence comes before length, a long path that does not exist
	 * reports E10109.
	 */
	public byte[] CMBSM3FileDigest(String filePath)throws SMCryptException{
		if (filePath == null){
			throw new SMCryptKYException(ErrorCode.E10400);
		}
		File checkFile = new File(filePath);
		if(!checkFile.exists()){
			throw new SMCryptKYException(ErrorCode.E10109, "Path: " + filePath);
		}
		
		if (filePath.length() > 260){
			throw new SMCryptKYException(ErrorCode.E10108, "Excepted file length.Path: " + filePath);
		}
		
		if(!checkFile.isFile()){
			throw new SMCryptKYException(ErrorCode.E10109, "Excepted file,actual directory. Path: " + filePath);
		}
		
		if(!checkFile.canRead()){
			throw new SMCryptKYException(ErrorCode.E10104 , "Path: " + filePath);
		}
		
		InputStream in = null;
		try{
			in = new BufferedInputStream(new FileInputStream(filePath));
			byte[] md = new byte[32];
			SM3Digest sm3Digest = new SM3Digest();
			byte[] buf = new byte[4096];
			int len = 0;
			// Reads the file in 4096-byte chunks until end of stream, so file size is not bounded
			// by memory.
			while ((len = in.read(buf)) != -1) {
				sm3Digest.update(buf, 0, len);
			}
			sm3Digest.doFinal(md, 0);
			sm3Digest.reset();
			return md;
		}catch(FileNotFoundException e){
			// Opening can still fail after the checks above. If the path is still a regular file,
			// the cause is treated as unreadable (E10104); otherwise it is treated as missing
			// (E10109).
			if(checkFile.exists() && checkFile.isFile()) {
				throw new SMCryptKYException(ErrorCode.E10104);
			}
			throw new SMCryptKYException(ErrorCode.E10109, e);
		}catch(IOException e){
			throw new SMCryptKYException(ErrorCode.E10104, e);
		}finally{
			// Close errors are ignored, so they cannot replace the digest or an exception already
			// thrown.
			if(in != null){
				try{
					in.close();
				}catch(Exception e){}
			}
		}
	}
}
