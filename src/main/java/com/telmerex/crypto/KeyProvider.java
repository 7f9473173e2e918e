package com.telmerex.crypto;

import java.security.Key;

/**
 * Provides the key that {@link Crypto} encrypts and decrypts with.
 */
public interface KeyProvider {

    /**
     * @return the key; its algorithm names the cipher to use
     */
    Key getKey();
}
