package com.telmerex.configuration;

/**
 * Thrown when a configuration cannot be read, validated or interpreted.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
