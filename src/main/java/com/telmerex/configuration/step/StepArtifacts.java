package com.telmerex.configuration.step;

import com.telmerex.configuration.ConfigurationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage for artifacts of a configuration step which can be passed to the next ConfigurationStep if any
 */
public class StepArtifacts {

    private static final Logger log = LoggerFactory.getLogger(StepArtifacts.class);

    /**
     * Internal objects storage
     */
    private final Map<String, Object> configurationArtifacts = new HashMap<String, Object>();

    /**
     * Clears the objects storage
     */
    public void clear() {
        configurationArtifacts.clear();
    }

    /**
     * Add object to configuration artifacts registry
     *
     * @param name
     *         key of the object
     * @param object
     *         to store
     */
    public StepArtifacts addArtifact(String name, Object object) {
        configurationArtifacts.put(name, object);
        return this;
    }

    /**
     * Get object from the configuration artifacts storage
     *
     * @param name of the object
     * @param <T>
     *         cast object
     *
     * @return casted object
     *
     * @throws ConfigurationException if no object with the given name exists
     */
    public <T> T getArtifact(String name) throws ConfigurationException {
        if (configurationArtifacts.containsKey(name)) {
            try {
                return (T) configurationArtifacts.get(name);
            } catch (ClassCastException e) {
                log.error("Unable to retrieve artifact", e);
                throw new ConfigurationException("Unable to retrieve artifact unexpected type", e);
            }
        } else {
            throw new ConfigurationException("Unable to retrieve artifact, was not found");
        }

    }

    /**
     * Get all artifacts as unmodifiable map

     * @return the artifacts
     */
    public Map<String, Object> getArtifacts() {
        return Collections.unmodifiableMap(configurationArtifacts);
    }

    /**
     * Add all artifacts to current storage
     *
     * @param artifacts to merge
     */
    public void mergeArtifacts(StepArtifacts artifacts) {
        configurationArtifacts.putAll(artifacts.getArtifacts());
    }
}
