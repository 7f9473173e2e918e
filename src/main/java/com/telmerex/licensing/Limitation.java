package com.telmerex.licensing;

/**
 * A Limitation is a piece of licensing which has to be checked against the current environment.
 */
public interface Limitation {

    /**
     * Returns the name of this limitation
     *
     * @return Name of this limitation
     */
    String getName();

    /**
     * The limitations of this piece of licensing.
     * Can be checked against the live environment.
     *
     * @return Description of this limitation
     */
    String getDescription();

    /**
     * Returns the value of this limitation.
     * This value can be used to check the limitation or for reasons of transparency. The type of the object
     * depends on the limitation.
     * @return value should be of a type specified by the LicenseConstants
     */
    Object getLimitationValue();


    /**
     * Checks the given value against the parameters of this limitation.
     * This is used to make sure a system license is valid for the system its currently running on.
     *
     * @param value should be of a type specified by the LicenseConstants
     */
    void checkLimitation( Object value ) throws LicenseViolationException;
}
