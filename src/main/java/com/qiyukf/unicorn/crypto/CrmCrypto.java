/*
 * The random key from generateKey feeds encrypt for the text and encryptKey for wrapping; the
 * caller must keep the same key for both calls. All inputs and outputs are Base64 without line
 * breaks.
 */
package com.qiyukf.unicorn.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hybrid encryption of the CRM text: a random AES key encrypts the text (AES/GCM, the 12-byte IV
 * before the cipher text), and the CRM public key (RSA, PKCS#1 padding) encrypts that key. Keys
 * and results are Base64 text.
 */
public final class CrmCrypto {

    public static String generateKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // A 128-bit key, which is 16 bytes and 24 characters of Base64.
        generator.init(128);
        return encode(generator.generateKey().getEncoded());
    }

    public static String encrypt(String text, String key) throws Exception {
        // A fresh random IV per call, since GCM must never reuse an IV with the same key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(decode(key), "AES"), new GCMParameterSpec(128, iv));
        // doFinal appends the 16-byte tag, so a 5-byte text gives 12 + 5 + 16 = 33 bytes, or 44
        // Base64 characters.
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return encode(out);
    }

    public static String encryptKey(String key, String publicKey) throws Exception {
        PublicKey rsaKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
        // What is encrypted is the UTF-8 bytes of the key's Base64 text, not the 16 raw key bytes,
        // so decrypting yields that text.
        return encode(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)));
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
