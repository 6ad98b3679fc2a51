package com.renriza.at.occapp.framework.commons.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String LOG_TAG = "CryptoUtils";

    /**
     * Encrypts a String with a given principal and initial vector.
     * @param principal AES key
     * @param iv Initial vector
     * @param data Text to be encrypted
     * @return data encrypted with the two params
     */
	public static byte[] encrypt(byte[] principal,
			byte[] iv, String data) {
		try {
			Cipher cipher = getCipher(principal, iv, Cipher.ENCRYPT_MODE);
			byte[] cipherText = cipher.doFinal(data.getBytes("UTF-8"));
			return cipherText;
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException("Problem applying encryption", e);
		} catch (BadPaddingException e) {
			throw new RuntimeException("Problem applying encryption", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Problem applying encryption", e);
		}
	}
	
	/**
	 * Extract a key by XOR-combining two resources, cut or padded to a required length
	 * @param context Context to use
	 * @param firstKey First resource to extract the key from
	 * @param keyLength Number of bytes read from each resource
	 * @param lengthToCompleteLastBlock Length of the resulting key
	 * @param secondKey Second resource to generate the key
	 * @return Combined key
	 */
	public static byte[] extract(Context context, int firstKey, int keyLength, int lengthToCompleteLastBlock, int secondKey) {
        InputStream is1 = null;
        InputStream is2 = null;
        try	{
            is1 = context.getResources().openRawResource(firstKey);
            byte[] buffer1 = new byte[keyLength];
            is1.read(buffer1);
            is2 = context.getResources().openRawResource(secondKey);
            byte[] buffer2 = new byte[keyLength];
            is2.read(buffer2);
            byte[] trueBuffer = new byte[keyLength];
            for (int i = 0; i < keyLength; i++) {
            	trueBuffer[i] = (byte) (buffer1[i] ^ buffer2[i]);
            }
            byte[] result = Arrays.copyOf(trueBuffer, lengthToCompleteLastBlock);
            return result;
        } catch (IOException e) {
            throw new RuntimeException("Error occurred while reading stream", e);
        } finally {
            if (is1 != null) {
                try {
                    is1.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error occurred while closing stream", e);
                }
            }
            if (is2 != null) {
                try {
                    is2.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error occurred while closing stream", e);
                }
            }
        }
	}

    /**
     * Decrypt data into a String with a given key and initial vector
     * @param principal AES key
     * @param iv Initial vector
     * @param data Encrypted data
     * @return Decrypted text
     */
    public static String decrypt(byte[] principal,
                                 byte[] iv, byte[] data) {
        try {
            Cipher cipher = getCipher(principal, iv, Cipher.DECRYPT_MODE);
            byte[] plaintext = cipher.doFinal(data);
            return new String(plaintext, "UTF-8");
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException("Problem applying decryption", e);
        } catch (BadPaddingException e) {
            throw new RuntimeException("Problem applying decryption", e);
        } catch( UnsupportedEncodingException e) {
            throw new RuntimeException("Problem applying decryption", e);
        }
    }

    /**
     * Retrieve an AES/CBC cipher with a given key and initial vector
     * @param principal AES key
     * @param iv Initial vector
     * @param mode Cipher mode (encrypt or decrypt)
     * @return Initialised cipher
     */
    private static Cipher getCipher(byte[] principal,
                                    byte[] iv, int mode) {
        try {
            SecretKeySpec key128 = new SecretKeySpec(principal, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key128, new IvParameterSpec(iv));
            return cipher;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Problem getting cipher", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Problem getting cipher", e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Problem getting cipher", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException("Problem getting cipher", e);
        }
    }
}
