package com.telmerex.licensing;

/**
 * Exception to be thrown when the specified license file is invalid, an
 * SAX exception occurred or parsing was incorrect.
 *
 */
public class InvalidLicenseException extends LicenseException {

    /**
     * Initializes an InvalidLicenseException instance using the supplied
     * error message.
     *
     * @param message
     */
    public InvalidLicenseException(String message)
    {
        super(message);
    }

    /**
     * Initializes an InvalidLicenseException instance with the supplied
     * error message and underlying throwable element.
     *
     * @param message
     * @param throwable
     */
    public InvalidLicenseException(String message, Throwable throwable)
    {
        // The cause is kept by LicenseException as its embedded throwable and appended to
        // getMessage.
        super(message, throwable);
    }

    /**
     * Initializes an InvalidLicenseException instance with the
     * throwable element that caused the license exception to be
     * thrown.
     *
     * @param throwable
     */
    public InvalidLicenseException(Throwable throwable) {
        // The message becomes a single space followed by the cause's message.
        super(throwable);
    }
}
