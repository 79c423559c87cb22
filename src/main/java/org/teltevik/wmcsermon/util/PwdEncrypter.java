package org.teltevik.wmcsermon.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PwdEncrypter {
	private final String CHIP_MODE = "AES/CBC/PKCS7Padding";//AES Key Size 128/192/256 Only
	private final String ENC_MOD1  = "MD5";
	private final String ENC_MOD2  = "AES";
	private final SecretKeySpec key;
	private final IvParameterSpec initalVector;
	private final Cipher rijndael;

	public PwdEncrypter(String enckey,String encvector) throws Exception {
		rijndael = Cipher.getInstance(CHIP_MODE);
		// setup cipher parameters
		MessageDigest md = MessageDigest.getInstance(ENC_MOD1);
		key = new SecretKeySpec(md.digest(enckey.getBytes("UTF8")), ENC_MOD2);
		initalVector = new IvParameterSpec(md.digest(encvector.getBytes("UTF8")));
	}

	public String encrypt(String text) throws Exception {
		if (text==null) text="";
		// convert data into bytes
		rijndael.init(Cipher.ENCRYPT_MODE, key, initalVector);
		byte[] plainText = text.getBytes("UTF8");
		// encrypt data bytes
		byte[] rijndaelCipherText = rijndael.doFinal(plainText);
		// convert encrypted bytes for storage as strings
		return (Base64Encoder.encode(rijndaelCipherText));
	}

	public String decrypt(String password) {
		String rijndaelPlainText = "";
		try {
			if (password==null || password.equals("")) {
				throw new Exception("The cipher string can not be null or an empty string.");
			}
			// convert stored text back into bytes
			rijndael.init(Cipher.DECRYPT_MODE, key, initalVector);
			// decoded text into encrypted bytes
			byte[] rijndaelCipherText = Base64Encoder.decode(password);
			// decrypt bytes to plain text
			byte[] rijndaelPlainBytes = rijndael.doFinal(rijndaelCipherText);
			// convert bytes to string text
			rijndaelPlainText = new String(rijndaelPlainBytes,"UTF8");
		} catch (Exception x) {
			DLog.v("StringEncrypter", x.getMessage());
		}
		return rijndaelPlainText.trim();
	}
}
