package com.telmerex.licensing;

import java.util.HashMap;
import java.util.Map;

/**
 * A feature is an element of the domain of a product, that can be switched on for a particular product.
 *
 */
public class Feature
{
	/**
	 * Value given to features enabled through a ProductName option; getBooleanValue reads it as
	 * true.
	 */
	public static final String FEATURE_ENABLED = "true";

    // features
    private String name;
    private String description;
    private String value;
    private Map limitations;
    /**
     * Initializes a new feature instance.
     *
     * No parameters are checked.
     *
     * @param name the name of the feature.
     * @param value the features value. The value can be used to further
     *              define or describe the feature.
     * @param limitations the limitations that apply to this feature.
     */
    public Feature(String name, String value, Map limitations)
    {
        this.limitations = new HashMap(1);
        this.name = name;
        this.value = value;
        // The caller's map is stored as given, while getLimitations hands out a copy.
        this.limitations = limitations;
    }
    /**
     * Initializes a new feature instance with a defined description.
     *
     * No parameters are checked.
     *
     * @param name the name of the feature.
     * @param value the features value. The value can be used to further
     *              define or describe the feature.
     * @param description feature description for a feature.
     * @param limitations the limitations that apply to this feature.
     */
    public Feature(String name, String value, String description, Map limitations) {
        this.limitations = new HashMap(1);

        this.name = name;
        this.value = value;
        this.description = description;
        this.limitations = limitations;
    }

    /**
     * Retrieves the name of the feature.
     *
     * @return the name of the feature.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Retrieves the description of the feature.
     * Description of the feature can be <code>null</code> if no
     * description has been supplied.
     *
     * @return the description of the feature, or <code>null</code> if
     *              no description as defined
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Retrieves the value of the feature applicable to the current system.
     * i.e if the feature has not been enabled for the current system, the
     * value might be set to <i>false</i>.  And if this is the case, the value for the feature
     * will also be <i>false</i>.
     *
     * @param defaultValue The value that should be returned if the {@link #value} cannot be properly parsed.
     * @return The value of the feature.
     */
    public boolean getBooleanValue(boolean defaultValue)
    {
        // Matching ignores case, and any other text, such as "on", returns defaultValue. A null
        // value throws NullPointerException here, unlike in getStringValue.
        boolean result = defaultValue;

        // a value of "true", "yes", "1" or "y" represents a true boolean value.
        if ((this.value.equalsIgnoreCase("true") ||
             this.value.equalsIgnoreCase("yes")  ||
             this.value.equalsIgnoreCase("1")    ||
             this.value.equalsIgnoreCase("y")))
        {
            result = true;
        }
        // a value of "false", "no", "0" or "n" represents a false booelan value
        else if ((this.value.equalsIgnoreCase("false")  ||
                  this.value.equalsIgnoreCase("no")     ||
                  this.value.equalsIgnoreCase("0")      ||
                  this.value.equalsIgnoreCase("n")))
        {
            result = false;
        }

        return result;
    }

    /**
     * Retrieves the value of the feature applicable to the current system.
     * i.e if the feature has not been set for the current system, the
     * value might be set to 2, rather than the possibly desired value of 255.
     * And if this is the case, the value for the feature will be 2.
     *
     * @param defaultValue The value that should be returned if the {@link #value} cannot be properly parsed.
     * @return The value of the feature.
     */
    public int getIntValue(int defaultValue)
    {
        int result = defaultValue;

        try
        {
            // Unparsable text returns defaultValue. This includes " 5" with a space, a number
            // beyond int range, and null, since parseInt(null) throws NumberFormatException.
            result = Integer.parseInt(this.value);
        }
        catch(NumberFormatException ex)
        {
        }

        return result;
    }

    /**
     * Retrieves the value of the feature applicable to the current system.
     *
     * @param defaultValue The value that should be returned if the {@link #value} has not been set.
     * @return The value of the feature.
     */
    public String getStringValue(String defaultValue)
    {
        String result = defaultValue;

        if (this.value != null)
        {
            result = this.value;
        }

        return result;
    }

    /**
     * Retrieves a Map containing the limitations for this feature.
     * @return a limitation Map that holds the limitations for this
     *              feature. If the feature has no limitations, the
     *              Map is of size 0.
     */
    public Map getLimitations()
    {
        // A copy, so changes to it do not affect this feature. A null limitations map throws here.
        return new HashMap(this.limitations);
    }

    /**
     * Retrieves the named limitation from this feature.
     *
     * @param name the limitation name
     * @return the limitation that describes the named limitation, or <code>null</code> if
     *         it does not exist
     */
    public Limitation getNamedLimitation(String name) {
        Limitation result = null;

        // Null when no limitation has that name.
        result = (Limitation)limitations.get(name);

        return result;
    }
}
