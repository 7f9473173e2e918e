package com.telmerex.configuration;

/**
 * A configuration setting that {@link ConfigurationHelper} finds by XPath.
 */
public interface ConfigurationItem {

    /**
     * @return the XPath location of the setting
     */
    String getXPathLocation();
}
