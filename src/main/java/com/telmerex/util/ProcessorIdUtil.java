package com.telmerex.util;

import java.lang.management.ManagementFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessorIdUtil {

    private final static Pattern pattern = Pattern.compile("[0-9]{1,9}");

    /**
     * Returns the id of this processor
     * @return the id of this processor
     */
    public static String getProcessorId() {
        // On common JVMs this name has the form "pid@hostname", for example "12345@host".
        return ManagementFactory.getRuntimeMXBean().getName();
    }

    /**
     * Returns the int version id of this processor
     * @return the int version id of this processor
     */
    public static int getIntegerProcessorId() {
        String processorId = getProcessorId();
        Matcher matcher = pattern.matcher(processorId);

        // Takes the first run of digits, at most nine. Nine digits always fit in an int, so
        // parseInt cannot overflow. Returns -1 when the name contains no digit.
        if (matcher.find()) {
            return Integer.parseInt(matcher.group());                                    
        } else {
            return -1;
        }
    }

}
