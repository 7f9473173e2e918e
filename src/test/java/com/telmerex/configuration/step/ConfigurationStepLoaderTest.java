package com.telmerex.configuration.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

import org.junit.Test;

/**
 * Running the configuration steps of a steps file in order.
 */
public class ConfigurationStepLoaderTest {

    public static class First implements ConfigurationStep {
        @Override
        public StepArtifacts configure(Configuration configuration, StepArtifacts objects) throws ConfigurationException {
            return new StepArtifacts().addArtifact("site", configuration.getChild("Global").getParameterValue("Site"));
        }
    }

    public static class Second implements ConfigurationStep {
        @Override
        public StepArtifacts configure(Configuration configuration, StepArtifacts objects) throws ConfigurationException {
            String site = objects.getArtifact("site");
            return objects.addArtifact("url", "http://" + site + "/");
        }
    }

    @Test
    public void stepsRunInOrderAndShareArtifacts() throws Exception {
        Configuration configuration = new Configuration("Configuration");
        Configuration global = new Configuration("Global");
        Configuration param = new Configuration("Param");
        param.setAttribute("Name", "Site");
        param.setAttribute("Value", "www");
        global.addConfiguration(param);
        configuration.addConfiguration(global);

        StepArtifacts artifacts = new ConfigurationStepLoader<StepArtifacts>("test_conf.xml").configure(configuration,
                new StepArtifacts());
        assertEquals("http://www/", artifacts.getArtifact("url"));
    }

    @Test
    public void unknownStepClassAndMissingArtifactFail() throws Exception {
        try {
            new ConfigurationStepLoader<StepArtifacts>("bad_steps.xml").configure(null, new StepArtifacts());
            fail();
        } catch (ConfigurationException expected) {
        }
        try {
            new StepArtifacts().getArtifact("none");
            fail();
        } catch (ConfigurationException expected) {
        }
    }
}
