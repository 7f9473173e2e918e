package com.telmerex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public static DateFormat getDateTimeFormatter() {
		// A new formatter is made on each call because SimpleDateFormat is not safe to share
		// between threads. The 'Z' is literal text, and the UTC zone is what makes it accurate.
		SimpleDateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		TimeZone zone = TimeZone.getTimeZone("UTC");
		utcFormatter.setTimeZone(zone);
		return utcFormatter;
	}

	public static long convertTimeToMs( int value, String units )
	{
		// Widening to long before multiplying keeps large values in range. For example, 1000 hours
		// is 3,600,000,000 ms, past the int limit.
		long time = value;

		// Unit names ignore case, except "ms", which must be lower case. For example, 2 with "min"
		// gives 120000.
		if ("s".equalsIgnoreCase(units) || "sec".equalsIgnoreCase(units) || "seconds".equalsIgnoreCase(units))
			time *= 1000;
		else if ("m".equalsIgnoreCase(units) || "min".equalsIgnoreCase(units) || "minutes".equalsIgnoreCase(units))
			time *= 60 * 1000;
		else if ("h".equalsIgnoreCase(units) || "hours".equalsIgnoreCase(units))
			time *= 60 * 60 * 1000;
		else if ("ms".equals(units)) {
			//no need to adjust the units
		} else {
			throw new IllegalArgumentException("Unknown time units: " + units);
		}

		return time;
	}

	public static long convertTimeToMs( String text )
	{
		// Returns -1 for no match, an int overflow or unknown units instead of throwing. " 5 sec "
		// gives 5000. Because \d+ can give up digits to \w+, "10" matches as 1 with units "0" and
		// yields -1.
		Pattern pattern = Pattern.compile("\\s*(\\d+)\\s*(\\w+)\\s*");

		Matcher matcher = pattern.matcher(text);
		if (matcher.matches()) {
			try {
				String valueString = matcher.group(1);
				int value = Integer.parseInt(valueString);
				String units = matcher.group(2);

				return convertTimeToMs(value, units);
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

    /**
     * Creates String representation of Date in format yyyy-MM-dd HH:mm:ss.SSS
     * @param stringDate Date string representation with given format
     * @param dateFormat Java Date format used for parsing string
     * @return String representation of Date in format yyyy-MM-dd HH:mm:ss.SSS
     * @throws java.text.ParseException
     */
    public static String createInternalStringDate( String stringDate, String dateFormat )
            throws ParseException
    {
        return createInternalStringDate( parseDate( stringDate, dateFormat ) );
    }

    /**
     * @param stringDate Date string representation with given format
     * @param dateFormat Java Date format used for parsing string
     * @return Date
     * @throws ParseException
     *
     */
    public static Date parseDate(String stringDate, String dateFormat) throws ParseException
    {
        // Parsing is lenient and uses the JVM default time zone and locale.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(dateFormat);
        return inputDateFormat.parse(stringDate);
    }

	/**
	 * Creates String representation of Date in format yyyy-MM-dd HH:mm:ss.SSS
	 * @param inputDate Java Date
	 * @return String representation of the Date
	 */
	public static String createInternalStringDate(final Date inputDate)
	{
		// Formats in the JVM default time zone.
		final SimpleDateFormat internalDateFormatter = new SimpleDateFormat( TimeUtils.DATE_FORMAT );
		return internalDateFormatter.format( inputDate );
	}
}
