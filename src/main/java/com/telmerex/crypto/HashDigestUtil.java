package com.telmerex.crypto;

import com.telmerex.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HashDigestUtil {

	/**
	 * Calculates the MAC of the data with the given key.
	 *
	 * @param secretKey key holding the MAC algorithm
	 * @param data data to digest
	 * @return the digest in Base64
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String calculateDigest(SecretKey secretKey, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mc = Mac.getInstance(secretKey.getAlgorithm());
        mc.init(secretKey);
        mc.update(data, 0, data.length);
        final byte[] digest = mc.doFinal();
        return new String(Base64.encode(digest));
	}
	
	/**
	 * Calculates the MAC of the data with a key built from the shared secret.
	 *
	 * @param sharedSecret secret used as key
	 * @param algorithm MAC algorithm
	 * @param data data to digest
	 * @return the digest in Base64, or null if any argument is null
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static String calculateDigest(String sharedSecret, String algorithm, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
		String digest = null;
		if(sharedSecret != null && algorithm != null && data != null) {
			digest = calculateDigest(new SecretKeySpec(sharedSecret.getBytes(), algorithm), data);
        }
		return digest;
	}
}
