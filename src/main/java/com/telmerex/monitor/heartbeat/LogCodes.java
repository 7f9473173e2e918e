/*
 * Defines log message prefixes for the heartbeat monitor, each joining the shared PREFIX with a
 * five-digit code and a trailing space.
 */
package com.telmerex.monitor.heartbeat;

public class LogCodes
{
    public static final String PREFIX = "TMA-HB-";

    /**
     * The trailing space separates the code from message text appended after it.
     */
    public static final String DEBUG = PREFIX + "00000 ";

    public static final String INFO = PREFIX + "10000 ";

    public static final String ERROR = PREFIX + "30000 ";

    public static final String ACCESS_DENIED_WARNING = PREFIX + "20001 ";

    public static final String PROTOCOL_ERROR = PREFIX + "30202 ";

    public static final String PARSE_ERROR = PREFIX + "30203 ";

    public static final String NETWORK_ERROR = PREFIX + "40001 ";
}
