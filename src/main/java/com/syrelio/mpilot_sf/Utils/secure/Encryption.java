/*
 * Triple-DES string helpers: getSecretKey turns an ASCII key string into a DESede SecretKey, which
 * encryptData and decryptText then use. encryptData encrypts a string's bytes and returns Base64
 * text, and decryptText Base64-decodes and decrypts it back. Errors are logged, not thrown: a
 * failed key or encryption gives null, and a failed decryption gives an empty string.
 */
package com.syrelio.mpilot_sf.Utils.secure;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import com.syrelio.logging.AppLogging;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Encryption {

    private static AppLogging appLogging = AppLogging.getInstance();


    /**
     * DESedeKeySpec uses the first 24 bytes of the key, so a key shorter than 24 ASCII characters
     * raises InvalidKeyException, which is logged, and null is returned.
     */
    public static SecretKey getSecretKey(String myEncryptionKey)
	{
		SecretKey key = null;						
		try	
		{
			byte[] keyAsBytes = myEncryptionKey.getBytes("ASCII");
			DESedeKeySpec keySpec = new DESedeKeySpec(keyAsBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			key = keyFactory.generateSecret(keySpec);
		}
		catch (UnsupportedEncodingException ex)	{
            appLogging.log(Encryption.class, ex);
		}
		catch (InvalidKeyException ex){
            appLogging.log(Encryption.class, ex);
		}		
		catch (NoSuchAlgorithmException ex){
            appLogging.log(Encryption.class, ex);
		}
		catch (InvalidKeySpecException ex){
            appLogging.log(Encryption.class, ex);
		}	    
		return key;
	}
	
	/**
	 * "DESede" alone leaves mode and padding to the provider's default, so decryptText must use
	 * the same transformation string.
	 */
	public static String encryptData(String data,SecretKey encryptKey ) {
		String encryptedData = null;
		try {
			Cipher cipher = Cipher.getInstance("DESede");	
			cipher.init(Cipher.ENCRYPT_MODE,encryptKey);
			byte[] utf8 = data.getBytes();
			byte[] enc = cipher.doFinal(utf8);
			BASE64Encoder encoder = new BASE64Encoder();
			encryptedData = encoder.encode(enc);
		} catch (Exception e) {
            appLogging.log(Encryption.class, e);

        }
		return encryptedData;		
	}
	
	/**
	 * Because failures are only logged, an empty string comes back whether decoding or decryption
	 * failed.
	 */
	public static String decryptText(SecretKey key, String codedtext) {
        String decryptedText ="";
        
        try 
         { 
            //Get a Cipher and its parameter
            Cipher cipher = Cipher.getInstance("DESede"); 
            //Initialize the cipher for decryption
            cipher.init(Cipher.DECRYPT_MODE, key,cipher.getParameters()); 

            //Decode base64 to get bytes
            BASE64Decoder decoder = new BASE64Decoder();
            byte[] dec = decoder.decodeBuffer(codedtext);
        
            //Decrypt the ciphertext
            byte[] utf8 = cipher.doFinal(dec);
        
            //Return the clear text
            decryptedText = new String(utf8);
         }catch (Exception e) {
        	 AppLogging.getInstance().log(Encryption.class, e);
        }
        return decryptedText;
    }

}
