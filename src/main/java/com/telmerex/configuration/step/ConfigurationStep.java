package com.telmerex.configuration.step;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

/**
 * Represents a configuration step in the flow Configuration -> ConfigurationStep -> ConfigurationStep -> ... ->
 * Business object
 * <p/>
 * When implementing the configuration step you have to implement the configure method where you can do your
 * configuration work.
 * <p/>
 * You always have two parameters:
 * <p/>
 * Configuration is the Configuration that was originally passed to the creator implementation. A
 * StepArtifacts object representing artifacts. This should contain the objects you want to pass to the
 * next configuration step.
 */
public interface ConfigurationStep {

    /**
     * Perform work and return the artifacts
     *
     * @param configuration
     *         original Configuration
     * @param objects
     *         artifacts passed on from the previous steps
     *
     * @return configured artifacts
     *
     * @throws ConfigurationException occurs when configuration fails
     */
    public StepArtifacts configure(Configuration configuration, StepArtifacts objects) throws ConfigurationException;
}
