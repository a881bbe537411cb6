/*
 * Turns strings into Base64 AES text and back with one key made in the constructor; each call
 * builds its own Cipher, so calls share only the final key, and every crypto failure surfaces as
 * SecurePreferencesException.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values kept in the local database. The same text always gives the same value, so a
 * query can look an encrypted value up.
 */
public class Encryptor {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec mKey;

    public Encryptor() {
        try {
            // The key is the first 16 bytes of the SHA-256 of the class name, so AES-128 and the
            // same on every run; renaming or moving the class changes it, and values stored before
            // stop decrypting.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Encryptor.class.getName().getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new SecurePreferences.SecurePreferencesException(e);
        }
    }

    public String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            // NO_WRAP keeps the result on one line; decrypt must decode with the same flag.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new SecurePreferences.SecurePreferencesException(e);
        }
    }

    public String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SecurePreferences.SecurePreferencesException(e);
        }
    }
}
