/*
 * Triple DES encryption of strings, with a key taken from the UTF-8 bytes of a shared string.
 * encrypt Base64-encodes the text, encrypts it and Base64-encodes the result; decrypt undoes the
 * same three steps in reverse order. Both reuse one Cipher, re-initialised on each call, and both
 * log any failure and return null.
 */
package pl.dalmevia.android.noti;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESEncryption {

	private static final String UNICODE_FORMAT = "UTF8";
	public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
	 
	private Cipher cipher;
	SecretKey key;

	public DESEncryption(String sharedKey)
			throws Exception 
			{
		
			// DESedeKeySpec needs at least 24 key bytes and uses the first 24; a shorter key
			// throws here, out of the constructor.
			byte[] keyAsBytes = sharedKey.getBytes(UNICODE_FORMAT);
		
			
				KeySpec myKeySpec = new DESedeKeySpec(keyAsBytes);
			
				SecretKeyFactory mySecretKeyFactory = SecretKeyFactory
						.getInstance(DESEDE_ENCRYPTION_SCHEME);
				// The bare DESede name leaves the mode and padding to the provider's defaults.
				cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
				key = mySecretKeyFactory.generateSecret(myKeySpec);
			}

	/**
	 * Each byte becomes one char; this round-trips because the decrypted bytes are Base64 ASCII
	 * text.
	 */
	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}

	public String encrypt(String unencryptedString) {
		
		String encryptedString = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			// the plain text is Base64 encoded before encryption
			byte[] plainText = Base64.encodeToString(unencryptedString.getBytes(UNICODE_FORMAT),Base64.DEFAULT).getBytes(UNICODE_FORMAT);
			byte[] b = cipher.doFinal(plainText);
			encryptedString = Base64.encodeToString(b, Base64.DEFAULT);
		} catch (Exception e) {
			Noti.log(e);
		}
		return encryptedString;
	}
	
	
	public String decrypt(String encryptedString) { 
		String base64decodedText=null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] encryptedText = Base64.decode(encryptedString,Base64.DEFAULT);
			byte[] plainText = cipher.doFinal(encryptedText);
			String decryptedText = bytes2String(plainText);
			base64decodedText = new String(Base64.decode(decryptedText, Base64.DEFAULT));
		} catch (Exception e) {
			Noti.log(e);
		}
		
		return base64decodedText;
	}
}
