/*
 * Encrypts a password into single-line Base64 text with AES in CBC mode under a key stretched from
 * caller-supplied bytes. encrypt first has getSecretKey derive a 128-bit AES key with PBKDF2, then
 * has getCipher build a cipher with the shared IV, then encrypts and encodes. The salt and IV are
 * static and are set once when the class loads.
 */
package com.renriza.at.occapp.framework.commons.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordEncrypter {
    // Salt for the PBKDF2 key derivation
    private static byte[] salt = {
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    // Fixed initialisation vector used for every encryption.
    private static IvParameterSpec ivParameterSpec;

    static {
        try {
            // getCipher needs these bytes to be exactly 16 long, the AES block size, or init
            // throws InvalidAlgorithmParameterException.
            ivParameterSpec = new IvParameterSpec("[B@68861f24     ".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Throwing here fails class initialisation, so every later use of this class fails
            // too.
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String password, byte[] key) {
        try {
            SecretKey secretKey = getSecretKey(key);
            Cipher cipher = getCipher(secretKey);
            // This uses the platform default charset, while getSecretKey decodes the key as UTF-8.
            byte[] cipherText = cipher.doFinal(password.getBytes());
            // PKCS5 padding rounds up to the next 16 bytes, so a 5-byte password gives 16 cipher
            // bytes and 24 Base64 characters, and a 16-byte one gives 32 bytes and 44 characters;
            // NO_WRAP keeps line breaks out.
            String passwordEncrypted = new String(Base64.encode(cipherText, Base64.NO_WRAP));
            return passwordEncrypted;
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException("Problem applying encryption", e);
        } catch (BadPaddingException e) {
            throw new RuntimeException("Problem applying encryption", e);
        }
    }

    private static Cipher getCipher(SecretKey secretKey) {
        try {
            // A new cipher is created for each call, so calls share no cipher state.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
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

    private static SecretKey getSecretKey(byte[] key) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The key bytes become the PBKDF2 password, run for 1024 iterations to give 128 bits,
            // a 16-byte AES key.
            KeySpec keySpec = new PBEKeySpec(new String(key, "UTF-8").toCharArray(), salt, 1024, 128);
            SecretKey secretKey = factory.generateSecret(keySpec);
            // This rewraps the derived bytes so the cipher receives a key labelled AES.
            SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
            return secret;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Problem getting secret key", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Problem getting secret key", e);
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException("Problem getting secret key", e);
        }
    }
}
