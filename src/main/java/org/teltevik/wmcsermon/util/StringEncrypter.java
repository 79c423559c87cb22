/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and accepting
 * Base64 text. Key and IV are fixed at construction, so equal inputs always give equal ciphertext.
 */
package org.teltevik.wmcsermon.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypter {
	private final SecretKeySpec key;
	private final IvParameterSpec initalVector;
	private final Cipher rijndael;

	public StringEncrypter() throws Exception {
		String stringKey = "YOUR_ENCRYPTION_KEY";
	    String initVector = "YOUR_INIT_VECTOR";
	    
		// Each MD5 digest is 16 bytes, so the key is AES-128 and the IV matches the 16-byte block
		// size.
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digestOfPassword = md.digest(stringKey.getBytes("UTF8"));
		key = new SecretKeySpec(digestOfPassword,"AES");
		
		byte[] initialVectorDigest = md.digest(initVector.getBytes("UTF8"));
		initalVector = new IvParameterSpec(initialVectorDigest);
		rijndael = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}
	
	public String encrypt(String string) throws Exception {

		if (null == string) {
			string = "";
		}
		// The single Cipher is re-initialised on each call, so one instance must not be used from
		// several threads at once.
		rijndael.init(Cipher.ENCRYPT_MODE, this.key, this.initalVector);
		byte[] plaintext = string.getBytes("UTF8");
		byte[] ciphertext = rijndael.doFinal(plaintext);
		return Base64.encodeToString(ciphertext,Base64.DEFAULT);
	}

	public String decrypt(String string) throws Exception {

		if (null == string || string.equals("")) {
			throw new Exception("The cipher string can not be null or an empty string.");
		}
		rijndael.init(Cipher.DECRYPT_MODE, this.key, this.initalVector);
		
		byte[] ciphertext = Base64.decode(string,Base64.DEFAULT);
		byte[] plaintext = rijndael.doFinal(ciphertext);

		return new String(plaintext, "UTF8");
	}
}
