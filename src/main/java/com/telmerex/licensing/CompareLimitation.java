package com.telmerex.licensing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Limitation implementation for comparison of discrete values and ranges.
 * <p>
 * This limitation describes the permitted value ranges for a particular
 * permission which is valid for the current system.
 * Instances of this class will be used in conjunction with other values to
 * determine the result of a license check.
 * Comparisons will be made between discrete values.
 * <br/><br/>
 *
 */
public class CompareLimitation implements Limitation {

    private String name;
    private String description;
    private Object limitationValue;
    private int compareMode;

    /**
     * Bit flags for compareMode. checkLimitation tests them in the order EQUAL_TO, LESS_THAN,
     * LESS_THAN_OR_EQUAL, GREATER_THAN and applies only the first one set. So LESS_THAN | EQUAL_TO
     * acts as EQUAL_TO alone.
     */
    public static final int LESS_THAN = 0x1;
    public static final int GREATER_THAN = 0x2;
    public static final int EQUAL_TO = 0x4;
    public static final int LESS_THAN_OR_EQUAL = 0x8;
    
    /**
     * Sole constructor.
     */
    public CompareLimitation(String name, String description, Object value, int comparison) {
        this.name = name;
        this.description = description;
        limitationValue = value;
        compareMode = comparison;
    }

    /**
     * @see com.telmerex.licensing.Limitation#getName()
     */
    public String getName() {
        return this.name;
    }

    /**
     * @see com.telmerex.licensing.Limitation#getDescription()
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @see com.telmerex.licensing.Limitation#getLimitationValue()
     */
    public Object getLimitationValue() {
        return this.limitationValue;
    }
    
    /**
     * Returns the bitwise operator specified in the constructor.
     * @return An integer bitwise value to identify the permitted
     * comparative operator(s) that can be used against
     * {@link #getLimitationValue()}.
     */
    public int getCompareMode()
    {
        return compareMode;
    }


    /**
     * @see com.telmerex.licensing.Limitation#checkLimitation(java.lang.Object)
     */
    public void checkLimitation(Object value) throws LicenseViolationException {
        // A String limit ignores compareMode. The value passes if it equals the limit ignoring
        // case, or if it contains the limit case-sensitively. Limits of any other type, including
        // null, accept every value. value.toString() is called, so value must not be null.
        if (limitationValue instanceof String)
        {
            // Try to match the strings exactly
            if (!((String)limitationValue).equalsIgnoreCase(value.toString()))
            {
                // If there is no exact match, try to match substrings
                String testString = value.toString();
                boolean found = testString.indexOf((String)limitationValue) >= 0;
                if (!found)
                    throw generateException(value);
            }
        }
        else if (limitationValue instanceof Number)
        {
            // Numbers are compared as long values, so fractions are truncated: a Double limit of
            // 4.9 compares as 4.
            long limitation = ((Number)limitationValue).longValue();
            long testValue = 0;
            // A String that is not a valid long makes Long.parseLong throw NumberFormatException
            // rather than a license exception.
            if (value instanceof String)
                testValue = Long.parseLong((String)value);
            else if (value instanceof Number)
                testValue = ((Number)value).longValue();
            else
                throw generateException(value);
            
            if ((compareMode & EQUAL_TO) == EQUAL_TO)
            {
                if (limitation == testValue)
                    return;
            }
            else if ((compareMode & LESS_THAN) == LESS_THAN)
            {
                if (testValue < limitation)
                    return;
            }
            else if ((compareMode & LESS_THAN_OR_EQUAL) == LESS_THAN_OR_EQUAL)
            {
                if (testValue <= limitation)
                    return;
            }
            else if ((compareMode & GREATER_THAN) == GREATER_THAN)
            {
                if (testValue > limitation)
                    return;
            }
            
            // Reached when the selected comparison fails, or when compareMode has none of the
            // known flags set.
            throw generateException(value);
        }
        else if (limitationValue instanceof Date)
        {
            Date testValue = null;
            Date limitation = (Date)limitationValue;
            
            if (value instanceof String)
            {
                try
                {
                    // Parsed with the default-locale SimpleDateFormat pattern; text in any other
                    // format counts as a violation.
                    testValue = new SimpleDateFormat().parse((String)value);
                }
                catch (ParseException pe)
                {
                    throw generateException(value);
                }
            }
            else if (value instanceof Date)
                testValue = (Date)value;
            else
                throw generateException(value);
            
            // Negative when testValue is before the limit. With LESS_THAN, an expiry limit passes
            // only strictly before the expiration moment.
            int comparison = testValue.compareTo(limitation);
            
            if ((compareMode & EQUAL_TO) == EQUAL_TO)
            {
                if (comparison == 0)
                    return;
            }
            else if ((compareMode & LESS_THAN) == LESS_THAN)
            {
                if (comparison < 0)
                    return;
            }
            else if ((compareMode & LESS_THAN_OR_EQUAL) == LESS_THAN_OR_EQUAL)
            {
                if (comparison <= 0)
                    return;
            }
            else if ((compareMode & GREATER_THAN) == GREATER_THAN)
            {
                if (comparison > 0)
                    return;
            }
            
            throw generateException(value);
        }
    }
    
    private LicenseException generateException(Object comparisonValue)
    {
        return new LicenseViolationException("License terms have been violated. Condition "
                                             + name + " has actual value " + comparisonValue
                                             + ". This does not match the allowed value of "
                                             + limitationValue);
    }
}
