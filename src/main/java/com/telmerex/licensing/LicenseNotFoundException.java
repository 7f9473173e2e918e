package com.telmerex.licensing;

/**
 * Thrown when the license file cannot be found and no limited mode applies.
 */
public class LicenseNotFoundException extends LicenseException {

    public LicenseNotFoundException(String message) {
        super(message);
    }
}
