package com.telmerex.configuration;

/**
 * An object that configures itself from a {@link Configuration}.
 */
public interface Configurable {

    /**
     * Configures this object.
     *
     * @param configuration the configuration to read
     * @throws ConfigurationException when the configuration is not valid for this object
     */
    void configure(Configuration configuration) throws ConfigurationException;
}
