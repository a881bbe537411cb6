/*
 * Registers, under the provider name AndroidKeyStore, a KeyStore and an AES KeyGenerator that
 * share one static map from alias to key. The generator makes random AES key bytes, sized by the
 * KeyGenParameterSpec it was initialized with. It files the key under that spec's alias. The key
 * store then answers lookups, listings and deletions from that map. Because the map is static,
 * keys outlive any single KeyStore instance.
 */
package com.torteria.tvbox.settings;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the box's Android keystore, which the host (Robolectric) lacks: the AES keys that
 * the program's encrypted settings (CoreApplication.securePrefs, PCSettings) are kept under are
 * generated under their alias and held in memory, so the settings keep what the program stores.
 */
public final class BoxKeyStore extends KeyStoreSpi {

    /**
     * Alias to key, written by both the generator and engineSetKeyEntry.
     */
    private static final Map<String, Key> keys = new HashMap<>();

    /** Adds the keystore, after the host's own providers, before the program starts */
    static void install() {
        // Security.addProvider appends at the lowest priority and ignores a second provider of the
        // same name, so calling this in each test's setup keeps the first registration.
        Provider provider = new Provider("AndroidKeyStore", "1", "The box's keystore") {
        };
        // Class names, not instances: the provider creates a new key store or generator by
        // reflection on each getInstance call, so both need public no-argument constructors.
        provider.put("KeyStore.AndroidKeyStore", BoxKeyStore.class.getName());
        provider.put("KeyGenerator.AES", Generator.class.getName());
        Security.addProvider(provider);
    }

    /** Generates an AES key under the alias of its KeyGenParameterSpec */
    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // The alias and the key size are read from this spec at generation; for example, a
            // 256-bit size gives 32 random bytes.
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Filing the key under the alias is what lets the program load it back later through
            // the key store.
            keys.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        // The password is ignored, and an unknown alias gives null.
        return keys.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return keys.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return keys.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
        keys.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(keys.keySet());
    }

    @Override
    public int engineSize() {
        return keys.size();
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        // Only keys are held, so no alias has certificate data.
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        keys.put(alias, key);
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }
}
