/*
 * Minimal Controller subclass for the service host tests. It passes true to the base constructor,
 * reads example_conf.xml without a schema, answers every item type with the plain
 * getConfiguration() result, has no manifest URL, and clears ExampleService's static controller
 * when flushed.
 */
package com.telmerex.example;

import com.telmerex.Controller;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

import java.net.URL;

/**
 * Example product controller in limited mode, configured by example_conf.xml.
 */
public class ExampleController extends Controller {

    public ExampleController() throws ConfigurationException {
        super(true);
    }

    @Override
    public void configure(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected String getConfigFileName() {
        return "example_conf.xml";
    }

    @Override
    protected String getConfigSchemaName() {
        return null;
    }

    @Override
    protected void flushInstance() {
        // Dropping the static reference means ExampleService.getInstance returns null after a
        // flush, until main runs again.
        ExampleService.controller = null;
    }

    @Override
    public String getProductName() {
        return "ExampleProduct";
    }

    @Override
    public Configuration getConfiguration(int itemType) {
        return getConfiguration();
    }

    @Override
    public URL getManifestURL() {
        return null;
    }
}
