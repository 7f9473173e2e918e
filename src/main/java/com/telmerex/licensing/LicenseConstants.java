package com.telmerex.licensing;

/**
 * Contains the definition of constant values for licensing.
 * <br/><br/>
 *
 */
public interface LicenseConstants {

    // Identifiers for the limitations
	public static final String MAX_CPU_IDENTIFIER = "MAX CPU COUNT";
    /**
     * These strings key the limitations map built by the license reader.
     */
    public static final String ALLOWED_HOST_IDENTIFIER = "ALLOWED HOSTNAME";
    public static final String EXPIRY_DATE_IDENTIFIER = "EXPIRY DATE";
    
    /**
     * Host name tried last for a node-locked key, after the exact and uppercase host names.
     */
    public static final String HOST_WILDCARD = "*";
}
