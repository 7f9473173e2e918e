package com.telmerex.configuration.step;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.configuration.XMLConfigurationReader;
import com.telmerex.util.ReflectionUtil;
import com.telmerex.util.TelmerexReflectionException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load multiple ConfigurationStep(s)
 */
public class ConfigurationStepLoader<T extends StepArtifacts> {

    private Logger log = LoggerFactory.getLogger(ConfigurationStepLoader.class);

    private String configurationStepsFile;

    /**
     * Constructor with location of xml configuration steps definition
     *
     * @param configurationStepsFile describing the list of steps
     */
    public ConfigurationStepLoader(String configurationStepsFile) {
        this.configurationStepsFile = configurationStepsFile;
    }

    /**
     * Runs all configured steps in order on the given artifacts.
     *
     * @param configuration the configuration passed to each step
     * @param configurationArtifacts the artifacts shared between the steps
     * @return the artifacts after all steps have run
     */
    public T configure(Configuration configuration, T configurationArtifacts) throws ConfigurationException {
        List<StepData> steps = getSteps();
        for (StepData stepData : steps) {
            log.info("Executing configuration step: {}", stepData.getName());
            StepArtifacts stepArtifacts = stepData.getStep().configure(configuration, configurationArtifacts);
            // A step may return another artifacts object; its artifacts are passed on to the next steps.
            if (stepArtifacts != null && stepArtifacts != configurationArtifacts) {
                configurationArtifacts.mergeArtifacts(stepArtifacts);
            }
        }

        return configurationArtifacts;
    }

    /**
     * Reads the steps file and instantiates each declared step.
     *
     * @return the loaded steps
     */
    private List<StepData> getSteps() throws ConfigurationException {
        XMLConfigurationReader configReader = new XMLConfigurationReader();
        Configuration configurationSteps = configReader.readConfiguration(configurationStepsFile);
        List<StepData> steps = new ArrayList<StepData>();
        List<Configuration> stepConfigurations = ConfigurationHelper.getConfigurations(configurationSteps, "/Configuration/Steps/Step");
        for (Configuration stepConfiguration : stepConfigurations) {
            try {
                String stepName = stepConfiguration.getAttribute("Name");
                String className = stepConfiguration.getAttribute("Class");
                log.debug("Loading configuration step with name: {} and class: {}", stepName, className);
                steps.add(new StepData(ReflectionUtil.loadClassInstance(className, ConfigurationStep.class), stepName));
            } catch (TelmerexReflectionException e) {
                log.error("Unable to load configuration step", e);
                throw new ConfigurationException("Unable to load configuration step", e);
            }
        }
        return steps;
    }

    private class StepData {

        private StepData(ConfigurationStep step, String name) {
            this.step = step;
            this.name = name;
        }

        private ConfigurationStep step;

        private String name;

        public ConfigurationStep getStep() {
            return step;
        }

        public String getName() {
            return name;
        }

    }
}
