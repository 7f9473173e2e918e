package com.telmerex.licensing;

/**
 * Contains constant information for the name and contact information of the
 * company.
 *
 */
public final class Company {

    public static final String SUPPORT_NAME = "Vendor Customer Support";
    public static final String SUPPORT_EMAIL = "support@vendor.example";
    /**
     * Combined form used in log and exception messages: the name followed by the email in
     * parentheses.
     */
    public static final String SUPPORT_CONTACT = SUPPORT_NAME + " (" + SUPPORT_EMAIL + ")";
}
