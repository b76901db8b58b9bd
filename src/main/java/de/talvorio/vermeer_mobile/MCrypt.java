/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key comes from a
 * passphrase through setPasskey, and the IV is a fixed one built once in the constructor. One
 * Cipher instance is shared, and each encrypt or decrypt call re-initialises it in its own mode
 * before using it. encrypt returns raw ciphertext bytes, while decrypt expects hex text and turns
 * it back into bytes with hexToBytes; bytesToHex produces that hex form.
 */
package de.talvorio.vermeer_mobile;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt
{
	private String iv = "zIq2k18edgba1dc3";
	
	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;
	private Cipher cipher;
	
	private String SecretKey = "";
 
	public MCrypt(String SecretKey)
	{		
		setPasskey(SecretKey);
		
		ivspec = new IvParameterSpec(iv.getBytes());
		
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}
	
	
	public byte[] encrypt(String text) throws Exception
	{		
		if(text == null || text.length() == 0)
			throw new Exception("Empty string");
		
			
		try{
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
			
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			
			return encrypted;
		}
		catch(Exception e){
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}
	
	public byte[] decrypt(String code) throws Exception
	{
		if(code == null || code.length() == 0)
			throw new Exception("Empty string");
		
		try{
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
			
			byte[] decrypted = cipher.doFinal(hexToBytes(code));
			
			return decrypted;			
		}
		catch(Exception e){
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}
	
	/**
	 * Reads two hex digits per byte, so "0aff" gives {10, -1}. An odd trailing digit is ignored,
	 * and input shorter than two characters yields null.
	 */
	public static byte[] hexToBytes(String str) {
		if (str==null) {
			return null;
		} else if (str.length() < 2) {
			return null;
		} else {
			int len = str.length() / 2;
			byte[] buffer = new byte[len];
				for (int i=0; i<len; i++) {
					buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
			}
		return buffer;
		}
	}
	
	public static String bytesToHex(byte[] data)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			buf.append(byteToHex(data[i]));
		}

		return (new String(buf));
	}
	
	public static String byteToHex(byte data)
	{
		StringBuffer buf = new StringBuffer();
		char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		// Masking after the shift keeps negative bytes in 0..15, so -1 becomes "ff".
		char high = hexChars[ (data >> 4) & 0x0F];
		buf.append(high);
		int low = (data & 0x0F);
		buf.append(hexChars[low]);
		return (new String(buf));
	}
	
	/**
	 * Repeats the passphrase until it is at least 32 characters long, then cuts it to 32. For
	 * example, "abc" grows to 3, 6, 12, 24 and 48 characters and keeps the first 32, which gives a
	 * 32-byte AES key when every character is a single byte.
	 */
	public void setPasskey(String passkey){
		
		while(passkey.length() < 32){
			passkey = passkey + passkey;
		}
		if(passkey.length() > 32){
			passkey = passkey.substring(0,32);
		}

		SecretKey = passkey;
			
		// wrap key data in a key spec to pass to cipher
		keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");
	}
}
