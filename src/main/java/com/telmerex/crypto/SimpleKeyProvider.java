package com.telmerex.crypto;

import com.telmerex.util.SecurityPolicyUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * The default key provider implementation.
 */
final class SimpleKeyProvider implements KeyProvider {

    static {
        SecurityPolicyUtil.enforcePackageAccessPolicy("com.telmerex.crypto.");
    }

    /**
     * The algorithm to be used.
     */
    private static final String ALGORITHM = "AES";

    /**
     * The key length in bytes.
     */
    private static final int KEY_BYTES_LENGTH = 16;

    /**
     * Creates the secret key from a fixed seed.
     *
     * @return SecretKey to use for encryption
     */
    @Override
    public Key getKey() {
        final byte[] key = generateKey();
        return new SecretKeySpec(key, ALGORITHM);
    }

    /**
     * Computes the static key bytes.
     *
     * @return A byte array containing the key to be used for encryption.
     */
    private byte[] generateKey() {
        byte[] key = new byte[KEY_BYTES_LENGTH];

        for (int i = 0; i < key.length; i++) {
            key[i] = Byte.parseByte("" + (i * i + i - 1) % 127);
        }

        return key;
    }

    /**
     * Final to prevent subclasses from modifying the behavior.
     *
     * @return throws an exception
     * @throws CloneNotSupportedException always.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Final to prevent subclasses from modifying the behavior.
     *
     * @throws IOException always.
     */
    protected final void writeObject(ObjectInputStream in) throws IOException {
        throw new IOException("Class cannot be serialized");
    }

    /**
     * Final to prevent subclasses from modifying the behavior.
     *
     * @throws IOException always.
     */
    protected final void readObject(ObjectInputStream in) throws IOException {
        throw new IOException("Class cannot be deserialized");
    }
}
