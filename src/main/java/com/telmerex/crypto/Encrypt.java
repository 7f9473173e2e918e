package com.telmerex.crypto;

import java.security.GeneralSecurityException;

/**
 * Command line utility to encrypt secrets.
 */
public final class Encrypt {

    /**
     * The code encrypts a value that it got passed in on the commandline/shell.
     *
     * @param args optional encryption provider class and the value to be encrypted
     */
    public static void main(String[] args) {
        if (args != null && args.length == 1) {
            defaultEncrypt(args[0]);
        } else if (args != null && args.length == 2){
            customEncrypt(args[0], args[1]);
        } else {
            System.err.println("Usage: Encrypt [KeyProvider class] <secret>");
        }
    }

    /**
     * Encrypt using default key provider
     * 
     * @param secret value to be encrypted
     */
    private static void defaultEncrypt(String secret) {
        Crypto crypto = new Crypto();
        try {
            String encryptedSecret = crypto.encrypt(secret);
            System.out.println("SDL Telmerex configuration value = encrypted:" + encryptedSecret);
        } catch (GeneralSecurityException e) {
            System.err.println("Unable to encrypt secret, check Telmerex installation.");
        }
    }

    /**
     * Encrypt using custom key provider
     * @param className key provider class name
     * @param secret value to be encrypted
     */
    private static void customEncrypt(String className, String secret) {
        try {
            Class<? extends KeyProvider> encryptionProviderClass = Class.forName(className).asSubclass(KeyProvider.class);
            KeyProvider keyProvider = encryptionProviderClass.newInstance();
            Crypto crypto = new Crypto(keyProvider);
            String encryptedSecret = crypto.encrypt(secret);
            System.out.println("SDL Telmerex encrypted = " + encryptedSecret);
        } catch (ClassNotFoundException e) {
            System.err.println("Could not find encryption provider: " + className + "\nMake sure it is on the classpath.");
        } catch (InstantiationException e) {
            System.err.println("Could not instantiate encryption provider: " + className + "\nMake sure the class is not abstract or an interface.");
        } catch (IllegalAccessException e) {
            System.err.println("Could not access encryption provider: " + className + "\nMake sure it has a public (no-arg) constructor.");
        } catch (GeneralSecurityException e) {
            System.err.println("Unable to encrypt secret, please check the " +className+ " implementation.");
        }
    }
}
