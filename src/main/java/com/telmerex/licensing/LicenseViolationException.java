package com.telmerex.licensing;

/**
 * The LicenseViolationException occurs if an existing limitation or feature was breached in the current system.
 */
@SuppressWarnings({"serial"})
public class LicenseViolationException extends LicenseException {

    // LicenseManager throws this from methods with no throws clause, so the type is unchecked and
    // callers are not forced to catch it.
    public LicenseViolationException( String message ) {
        super(message);
    }

    public LicenseViolationException( String message, Throwable throwable ) {
        super(message, throwable);
    }

    public LicenseViolationException( Throwable throwable ) {
        super(throwable);
    }
}
