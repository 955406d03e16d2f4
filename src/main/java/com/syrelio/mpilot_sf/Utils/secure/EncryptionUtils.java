/*
 * AES helpers built around one 16-byte key derived in the constructor from a key string. encrypt
 * and decrypt work on byte arrays, encryptFile and decryptFile rewrite a file in place, and the
 * two stream methods wrap streams so data is encrypted on write or decrypted on read. Each method
 * builds a fresh "AES" Cipher from the same key bytes, so output from one can be read back by
 * another instance made from the same key string. DecryptFileBody reads files through
 * getCipherInputStream with the application's security key.
 */
package com.syrelio.mpilot_sf.Utils.secure;

import com.syrelio.logging.AppLogging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
  /**
   * Null when the constructor failed; every other method then throws before touching a cipher.
   */
  byte[] genkey;
  private final AppLogging appLogging = AppLogging.getInstance();
	
  public EncryptionUtils(String key) {
	byte[] salt=key.getBytes();
	try {
		// An empty key raises an exception that the generic handler below catches, so the
		// constructor returns normally with genkey left null.
		if(key == null || key.length() < 1)
			throw new Exception ("Invalid Key in " + this.getClass().getName().toString());
	    
		// Derive the AES key deterministically from the given key string
		// (128 bits of its SHA-256 digest; the "Crypto" SHA1PRNG provider is gone from Android 7.0)
	    genkey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(salt), 16);

	} 
	catch (NoSuchAlgorithmException e) {
        appLogging.log(EncryptionUtils.class, e);
	    genkey=null;
	}
	catch(Exception e)
	{
        appLogging.log(EncryptionUtils.class, e);
		genkey=null;
	}
  
  }
	
  public byte[] encrypt(byte[]  data) throws Exception {
	  
	  if (genkey==null)
		  throw new Exception ("Key Not generated yet");
	  
      // The key spec is rebuilt from genkey on each call, so encrypt and decrypt share no cipher
      // state between calls.
      SecretKeySpec skeySpec = new SecretKeySpec(genkey, "AES");

      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

      byte[] encrypted = cipher.doFinal(data);

      return encrypted;
  }
	
  public byte[] decrypt(byte[] encrypted) throws Exception {
	  if (genkey==null)
		  throw new Exception ("Key Not generated yet");
	  
      SecretKeySpec skeySpec = new SecretKeySpec(genkey, "AES");

      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.DECRYPT_MODE, skeySpec);

      byte[] decrypted = cipher.doFinal(encrypted);

      return decrypted;
  }

  /**
   * The whole file is held in memory, then overwritten with its ciphertext, so memory use grows
   * with file size.
   */
  public void encryptFile(File file) throws Exception {
	  if (genkey==null)
		  throw new Exception ("Key Not generated yet");
	  
	  // Read the whole file before opening it for writing, which truncates it
	  FileInputStream in = new FileInputStream(file);
	  ByteArrayOutputStream plain = new ByteArrayOutputStream();

	  byte[] buffer = new byte[1024];
	  int count = 0;

	  while ((count = in.read(buffer)) != -1) {
	      plain.write(buffer, 0, count);
	  }

	  in.close();

	  FileOutputStream out = new FileOutputStream(file);

	  SecretKeySpec skeySpec = new SecretKeySpec(genkey, "AES");

      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

	  CipherOutputStream cos = new CipherOutputStream(out, cipher);

	  cos.write(plain.toByteArray());

	  // Closing the cipher stream finishes the cipher and writes its final block; without close
	  // the file would end short.
	  cos.flush();
	  cos.close();
  }

  /**
   * Decrypting before the file is reopened means a wrong key makes doFinal throw while the
   * ciphertext on disk is still intact.
   */
  public void decryptFile(File file) throws Exception {
	  if (genkey==null)
		  throw new Exception ("Key Not generated yet");
	  
	  // Read the whole file before opening it for writing, which truncates it
	  FileInputStream in = new FileInputStream(file);
	  ByteArrayOutputStream encrypted = new ByteArrayOutputStream();

	  byte[] buffer = new byte[1024];
	  int count = 0;

	  while ((count = in.read(buffer)) != -1) {
	      encrypted.write(buffer, 0, count);
	  }

	  in.close();

	  SecretKeySpec skeySpec = new SecretKeySpec(genkey, "AES");

	  Cipher cipher = Cipher.getInstance("AES");
	  cipher.init(Cipher.DECRYPT_MODE, skeySpec);

	  // Decrypt fully in memory before the file is opened for writing
	  byte[] decrypted = cipher.doFinal(encrypted.toByteArray());

	  FileOutputStream out = new FileOutputStream(file);
	  try {
	      out.write(decrypted);
	      out.flush();
	  } finally {
	      out.close();
	  }
	}
	
	/**
	 * Decryption happens lazily as the caller reads, and closing the returned stream closes the
	 * stream passed in.
	 */
	public CipherInputStream getCipherInputStream
	(InputStream in) throws Exception
	{
		if (genkey==null)
			  throw new Exception ("Key Not generated yet");
		  
		  SecretKeySpec skeySpec = new SecretKeySpec(genkey, "AES");

		  Cipher cipher = Cipher.getInstance("AES");
		  cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		  CipherInputStream cis = new CipherInputStream(in, cipher);
		  
		  return cis;
	}
	
	/**
	 * The encrypted data is complete only once the caller closes the returned stream, which writes
	 * the final block.
	 */
	public CipherOutputStream getCipherOutputStream(OutputStream out) throws Exception
	{
		
		if (genkey==null)
			  throw new Exception ("Key Not generated yet");
		
		SecretKeySpec skeySpec = new SecretKeySpec(genkey, "AES");

	      Cipher cipher = Cipher.getInstance("AES");
	      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		  CipherOutputStream cos = new CipherOutputStream(out, cipher);
		  
		  return cos;
	}
}
