/*
 * Wraps a JCE password-based cipher (PBEWithMD5AndDES). The constructor derives the key from the
 * password and keeps the salt and iteration count. encrypt and decrypt reinitialise the one shared
 * Cipher before each operation, so callers must synchronise on the instance, as CashUtil does.
 * Encrypted output is Base64 text of the cipher bytes, and decrypt reverses both steps.
 */
package com.quatalor.service;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class PbeCipher {
	private Cipher cipher;
	private Key key;
	private PBEParameterSpec paramSpec;

	/**
	 * If setup fails, the fields stay null. Later encrypt calls then yield "", and decrypt calls
	 * return their input unchanged.
	 */
	public PbeCipher(String key, byte[] salt, int iterations) {
		try {
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray());
			this.key = factory.generateSecret(keySpec);
			this.paramSpec = new PBEParameterSpec(salt, iterations);
			this.cipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
			this.cipher = Cipher.getInstance("PBEWithMD5AndDES");
		} catch (Throwable e) {
			CashUtil.logError(e, "failed to set up the cipher");
		}

	}
	private String encryptBytes(byte[] utf8Bytes) {
		String result = "";

		try {
			this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.paramSpec);
			result = Base64Codec.encode(this.cipher.doFinal(utf8Bytes));
		} catch (Throwable e) {
			CashUtil.logError(e, "failed to encrypt");
		}
		return result;
	}
	/**
	 * Converts the text to UTF-8 first; a failure inside encryptBytes is logged there and yields
	 * "".
	 */
	public final String encrypt(String utf8Data) {
		String result = utf8Data;

		try {
			result = this.encryptBytes(CashUtil.getUtf8Bytes(utf8Data));
		} catch (Throwable e) {
			CashUtil.logError(e, "failed to encrypt");
		}

		return result;
	}

	public final String decrypt(String encoded) {
		// On a bad length, invalid Base64 or a failed decryption, the input is returned unchanged
		// with nothing logged.
		String result = encoded;
		try {
			this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.paramSpec);
			byte[] data = Base64Codec.decode(encoded);
			result = CashUtil.decodeUtf8(this.cipher.doFinal(data), "");
		} catch (Throwable e) {
			;
		}

		return result;
	}
}
