/*
 * Encrypt and decrypt convert strings to and from Base64 AES text, both delegating to cipher.
 * cipher derives a 256-bit AES key from the given password and runs AES in CBC mode with PKCS7
 * padding. The key and IV are rebuilt the same way on every call, so decrypting with the same
 * password reverses encryption without storing either one.
 */
package com.zendatro.passwordmanager.lite;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {
	private final static String engine   = "AES";
	private final static String crypto   = engine + "/CBC/PKCS7Padding";
	
	private static byte[] cipher(byte[] message, String pwd, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		try {
	    	/* Addition of some extra data */	    	
	    	pwd = "h4lka" + pwd + "sadjflksadjf5674lkasdflkasdl76kfjsadkljfwurwei2";

	    	/* 256-bit AES encryption */
	    	SecureRandom rnd = SecureRandom.getInstance("SHA1PRNG", "Crypto");
	    	// The generator is seeded with the padded password before it produces any bytes, so
	    	// the KeyGenerator draws the same key each time for the same password.
	    	rnd.setSeed(pwd.getBytes());
	    	KeyGenerator kgen = KeyGenerator.getInstance(engine);
	    	kgen.init(256, rnd);
	
	    	SecretKey key = kgen.generateKey();
	    	// The IV is a constant, so it does not need to be stored next to the ciphertext.
	    	IvParameterSpec ivSpec = new IvParameterSpec("voi4er8vwer9bd0f".getBytes());	    	
	    	Cipher c = Cipher.getInstance(crypto);
	    	c.init(mode, key, ivSpec);
	    	message = c.doFinal(message);
			
		} catch (NoSuchProviderException e) {
			// A missing provider is rethrown as NoSuchAlgorithmException, so callers only need to
			// handle the declared exception types.
			throw new NoSuchAlgorithmException(e);
		}
	
		return message;
	}
	
	public static String encrypt(String message, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		// String bytes use the platform default charset, and flag 0 selects Base64.DEFAULT.
		return Base64.encodeToString(cipher(message.getBytes(), key, Cipher.ENCRYPT_MODE),0);
	}
	
	public static String decrypt(String message, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		// The decoded bytes are decrypted and turned back into a string with the default charset.
		return new String(cipher(Base64.decode(message,0), key, Cipher.DECRYPT_MODE));
	}	
}
