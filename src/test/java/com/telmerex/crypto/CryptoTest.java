/*
 * Checks the command-line Encrypt program, Crypto and HashDigestUtil through round trips. The
 * encrypt helper sends both System.out and System.err into one buffer, runs Encrypt.main and
 * restores the streams, so each call yields the program's combined, trimmed output. encryptProgram
 * cuts the ciphertext out of that output and decrypts it with a Crypto built on the matching key
 * provider, then checks the usage and provider-loading messages. encryptDecryptAndDigest checks
 * that a Crypto decrypts its own output, that another key gives another ciphertext, and one known
 * HMAC digest.
 */
package com.telmerex.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The Encrypt program and encrypted settings.
 */
public class CryptoTest {

    /**
     * Public static nested class, so Encrypt can be given it by class name while the test hands
     * the same provider to Crypto directly; both sides then use the same fixed AES key.
     */
    public static class TestKeyProvider implements KeyProvider {
        @Override
        public Key getKey() {
            return new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        }
    }

    /** Runs Encrypt and returns what it printed on standard output and standard error. */
    private static String encrypt(String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true);
        // Both streams share one buffer, so the text can be compared as one string whichever
        // stream Encrypt writes a message to.
        System.setOut(capture);
        System.setErr(capture);
        try {
            Encrypt.main(args);
        } finally {
            // Restored in finally so an exception from main does not leave later tests writing
            // into the buffer.
            System.setOut(out);
            System.setErr(err);
        }
        // trim drops the trailing line separator, which lets the usage text be compared with
        // assertEquals.
        return printed.toString().trim();
    }

    @Test
    public void encryptProgram() throws Exception {
        String printed = encrypt("s3cret");
        String prefix = "SDL Telmerex configuration value = encrypted:";
        assertTrue(printed, printed.startsWith(prefix));
        assertEquals("s3cret", new Crypto().decrypt(printed.substring(prefix.length())));

        // With two arguments the first names the key provider class. Taking the text after the
        // first "= " avoids depending on the prefix wording.
        printed = encrypt(TestKeyProvider.class.getName(), "s3cret");
        String encrypted = printed.substring(printed.indexOf("= ") + 2);
        assertEquals("s3cret", new Crypto(new TestKeyProvider()).decrypt(encrypted));

        // Both no arguments and three arguments are expected to print the usage line.
        assertEquals("Usage: Encrypt [KeyProvider class] <secret>", encrypt());
        assertEquals("Usage: Encrypt [KeyProvider class] <secret>", encrypt("a", "b", "c"));
        assertTrue(encrypt("no.such.Provider", "x").startsWith("Could not find encryption provider: no.such.Provider"));
        // Naming the interface itself gives a class that exists but cannot be instantiated, which
        // is a separate error from a missing class.
        assertTrue(encrypt(KeyProvider.class.getName(), "x").startsWith("Could not instantiate encryption provider"));
    }

    @Test
    public void encryptDecryptAndDigest() throws Exception {
        Crypto crypto = new Crypto();
        String encrypted = crypto.encrypt("pass word");
        assertEquals("pass word", crypto.decrypt(encrypted));
        // The same plaintext under the other key provider must give different ciphertext.
        assertNotEquals(encrypted, new Crypto(new TestKeyProvider()).encrypt("pass word"));

        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=", HashDigestUtil.calculateDigest("key", "HmacSHA256",
                "The quick brown fox jumps over the lazy dog".getBytes()));
        // A null key is expected to give null rather than an exception.
        assertNull(HashDigestUtil.calculateDigest(null, "HmacSHA256", new byte[0]));
    }
}
