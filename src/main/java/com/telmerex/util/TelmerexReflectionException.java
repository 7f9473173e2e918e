package com.telmerex.util;

/**
 * Thrown by {@link ReflectionUtil} when a class cannot be loaded, instantiated or invoked.
 */
public class TelmerexReflectionException extends Exception {

    public TelmerexReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
