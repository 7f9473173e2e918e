package com.telmerex.crypto;

import com.telmerex.util.Base64;
import com.telmerex.util.SecurityPolicyUtil;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * Encrypts and decrypts configuration secrets. By default it uses the simple
 * {@link com.telmerex.crypto.KeyProvider} implementation; a custom {@link com.telmerex.crypto.KeyProvider}
 * implementation can be passed to the constructor.
 * <p/>
 * For encryption you can use the utility class {@link com.telmerex.crypto.Encrypt}
 * to encrypt the password.
 */
public final class Crypto {

    static {
        SecurityPolicyUtil.enforcePackageAccessPolicy("com.telmerex.crypto.");
    }

    private final KeyProvider keyProvider;

    /**
     * The default constructor, using the built-in key provider.
     */
    public Crypto() {
        keyProvider = new SimpleKeyProvider();
    }

    /**
     * The constructor with a custom key provider.
     *
     * @param keyProvider the keyProvider to be used for encryption/decryption.
     */
    public Crypto(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    /**
     * Encrypts a secret value, so that it does not need to be stored in plaintext in the configuration
     * file.
     *
     * @param input the value to be coded.
     * @return The encrypted value in Base64.
     * @throws GeneralSecurityException This will be a {@link java.security.NoSuchAlgorithmException NoSuchAlgorithmException}
     *                                  to indicate that the algorithm is not available.
     */
    public String encrypt(String input) throws GeneralSecurityException {
        final byte[] encrypted = cipher(input.getBytes(), javax.crypto.Cipher.ENCRYPT_MODE);
        return new String(Base64.encode(encrypted));
    }

    /**
     * Decrypts a secret value, previously encoded by the encrypt(String) method.
     *
     * @param input the value to be decoded.
     * @return The decrypted value.
     * @throws GeneralSecurityException This will be a {@link java.security.NoSuchAlgorithmException NoSuchAlgorithmException}
     *                                  to indicate that the algorithm is not available.
     */
    public String decrypt(String input) throws GeneralSecurityException {
        final byte[] raw, decrypted;

        raw = Base64.decode(input.getBytes());
        decrypted = cipher(raw, javax.crypto.Cipher.DECRYPT_MODE);

        return new String(decrypted);
    }

    /**
     * @param value the value to be ciphered
     * @param mode  Encrypt or Decrypt
     * @return the encrypted/decrypted value
     * @throws GeneralSecurityException This will be a {@link java.security.NoSuchAlgorithmException NoSuchAlgorithmException}
     */
    private byte[] cipher(byte[] value, int mode) throws GeneralSecurityException {
        final Key key;
        final Cipher cipher;

        key = keyProvider.getKey();
        cipher = javax.crypto.Cipher.getInstance(key.getAlgorithm());
        cipher.init(mode, key);

        return cipher.doFinal(value);
    }
}
