package com.telmerex.jni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceClassLoader extends URLClassLoader {

    /**
     * File object for configuration directory
     */
    private File configurationDirectory;

    private static Logger log = LoggerFactory.getLogger(ServiceClassLoader.class);

    /**
     * Configuration name
     */
    private String configurationName;
	HashSet excludedClasses;

    /**
     * Resource listing the classes that are left to the parent classloader, and the package prefixes
     * that decide which classes this classloader loads itself
     */
    private static final String DEFAULT_SERVICECLASSLOADER_EXCLUDED_CLASSES_FILE = "cd_instances_excluded_classes.txt";
	private static final String INCLUDE_CLASS_START_PATTERN = "com.telmerex.";
	private static final String INCLUDE_CLASS_START_PATTERN_BITMECHANIC = "com.bitmechanic.";
	private static final String INCLUDE_CLASS_START_PATTERN_SPRING = "org.springframework.";
	private static final String INCLUDE_CLASS_START_PATTERN_HIBERNATE = "org.hibernate.";
	private static final String EXCLUDE_CLASS_START_PATTERN = "com.telmerex.jni.";

	/**
     * Constructor with parent and config directory
     *
     * @param parent                classloader
     * @param configurationDirectory to load from
     */
    public ServiceClassLoader(ClassLoader parent, String configurationDirectory) {
        this(parent, null, configurationDirectory);
    }

    /**
     * Constructor with parent classloader and cd instance to load from
     *
     * @param parent                classloader
     * @param configurationName     cd instance name
     * @param configurationDirectory to load from
     */
    public ServiceClassLoader(ClassLoader parent, String configurationName, String configurationDirectory) {
        super(createURLs(parent, configurationDirectory), parent);
		this.configurationDirectory = new File(configurationDirectory);
		excludedClasses = new HashSet();
		readExcludedClasses(excludedClasses, DEFAULT_SERVICECLASSLOADER_EXCLUDED_CLASSES_FILE);
        this.configurationName = configurationName;
    }

    /**
     * Read a list of classes that must not be loaded directly by this classloader.
     * @param excludedClasses hash set that receives the excluded class names
     * @param excludedClassesResourceName resource name that holds the excluded classes (one per line)
     */
    private void readExcludedClasses(HashSet excludedClasses, String excludedClassesResourceName) {

        URL excludedClassesResource = getClass().getClassLoader().getResource(excludedClassesResourceName);
        if (excludedClassesResource == null) {
            log.error("Could not find excluded classes file " + excludedClassesResourceName);
        } else {
            log.info("ServiceClassLoader::readExcludedClasses Reading excluded classes from " + excludedClassesResource);
            try {
                InputStream resourceInputStream = excludedClassesResource.openStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(resourceInputStream));
                    String className;
                    while ((className = reader.readLine()) != null) { // EOF on null
                        log.debug("ServiceClassLoader::readExcludedClasses Adding class " + className + " to list of excluded classes");
                        excludedClasses.add(className.trim());
                    }
                } finally {
                    resourceInputStream.close();
                }
            } catch (IOException e) {
                log.error("Could not read excluded classes" +
                    excludedClassesResourceName, e);
            }
        }
    }

	@Override
	protected synchronized Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
		log.debug("ServiceClassLoader.loadClass entry " + className);
		// (1) Check if class is already loaded.
		Class clazz = findLoadedClass(className);
		if (clazz == null) {
			log.debug("ServiceClassLoader.loadClass class " + className + " is not yet loaded");

			// (2) Check if handled directly by this CL.
			if (shouldLoadClass(className)) {
				try {
					log.debug("ServiceClassLoader.loadClass direct load of class " + className);
					clazz = findClass(className);
				} catch (ClassNotFoundException e) {
					// Ignore and go on...
					log.debug("ServiceClassLoader.loadClass direct load of class failed " + e.getMessage());
				}
			}

			if (clazz == null) {
				// (3a) Check parent Classloader.
				log.debug("ServiceClassLoader.loadClass indirect load of class " + className);
				return super.loadClass(className, resolve);
			}
		}

		if (resolve) {
			// (3b) Otherwise, resolve the class.
			resolveClass(clazz);
		}

		return clazz;
	}

	@Override
	public URL getResource(String name) {
		URL url = null;

		// Check if handled directly by this CL.
		url = findResource(name);
		if (url != null) {
			return url;
		}

		// Fallback to parent CL.
		return super.getResource(name);
	}


    /**
     * Try to find the class with the specified name in the classpath of this
     * classloader only.
     *
     * @param className - The name of the class.
     * @return The class instance
     * @throws ClassNotFoundException if the class is not found
     */
    protected synchronized Class loadClassDirect(String className)
    throws ClassNotFoundException {
        // (1) Check if class is already loaded.
        Class clazz = findLoadedClass(className);
        if (clazz == null) {
            clazz = super.findClass(className);
        }
        return clazz;
    }

    static URL[] createURLs(ClassLoader parent, String configDirPath) {

        URL[] oldClassPath;
        if (parent instanceof URLClassLoader) {
            oldClassPath = ((URLClassLoader)parent).getURLs();
        } else {
            // Since Java 9 the application class loader is no URLClassLoader: use the class path.
            String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
            oldClassPath = new URL[entries.length];
            for (int i = 0; i < entries.length; i++) {
                try {
                    oldClassPath[i] = new File(entries[i]).toURI().toURL();
                } catch (MalformedURLException e) {
                    log.error("Could not instantiate classpath entry " + entries[i], e);
                }
            }
        }
        File configDir = new File(configDirPath);

        if (!configDir.exists()) {
            log.error("Configuration directory does not exist: " + configDir.getAbsolutePath());
        } else if (!configDir.isDirectory()) {
            log.error("Configuration directory is no directory: " + configDir.getAbsolutePath());
        }

        try {
            configDir = configDir.getCanonicalFile();
        } catch (IOException e) {
            log.warn("Failed to obtain caonical file for: " + configDir.getAbsolutePath());
        }

        URL configDirURL = null;

        try {
            configDirURL = configDir.toURL();
        } catch (MalformedURLException e) {
            log.error("Unexpected URL creation error", e);
            return oldClassPath;
        }

        URL[] jars = findJars(configDir);

        final URL[] newClassPath = new URL[oldClassPath.length
        + jars.length + 1];

        newClassPath[0] = configDirURL;

        System.arraycopy(jars, 0, newClassPath, 1, jars.length);

        System.arraycopy(oldClassPath, 0, newClassPath, jars.length + 1,
        oldClassPath.length);

        return newClassPath;
    }

    static URL[] findJars(File directory) {

        URL[] urls = null;

        if (directory != null && directory.isDirectory()) {

            File[] jars = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".jar");
                }
            });

            if (jars != null) {

                urls = new URL[jars.length];
                int k = 0;

                for (int i = 0; i < jars.length; i++) {
                    try {
                        log.debug("ServiceClassLoader - Found " + jars[i].getAbsolutePath());
                        URL url = jars[i].toURL();
                        urls[k++] = url;

                    } catch (MalformedURLException e) {
                        log.warn("Failed to create URL from filename", e);
                    }
                }

                if (k != jars.length) {
                    URL[] tmp = new URL[k];
                    System.arraycopy(urls, 0, tmp, 0, k);
                    urls = tmp;
                }
            }
        }

        return (urls != null) ? urls : new URL[0];

    }
	/**
	 * Method used to determine if the specified class should be loaded in this
	 * classloader or not.
	 *
	 * @param classNameInput The name of the class to be loaded.
	 * @return Should a class with the specified name be loaded in this
	 *         classloader.
	 */
	protected boolean shouldLoadClass(String classNameInput) {
		if (classNameInput == null) {
			return false;
		}
		// Normalize to a dotted class name.
		String className = classNameInput.replace('/', '.');
		if (className.startsWith(INCLUDE_CLASS_START_PATTERN_BITMECHANIC)
				|| className.startsWith(INCLUDE_CLASS_START_PATTERN_SPRING)
				|| className.startsWith(INCLUDE_CLASS_START_PATTERN_HIBERNATE)) {
 			return true;
 		}

		if (!className.startsWith(INCLUDE_CLASS_START_PATTERN))
			return false;
		if (className.startsWith(EXCLUDE_CLASS_START_PATTERN))
			return false;

		if (excludedClasses.contains(className))
			return false;

		return true;
	}

    /**
     * @return Returns the configurationName.
     */
    public String getConfigurationName() {
        return configurationName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ServiceClassLoader)) {
            return false;
        }

        // equality is based on the configuration directory and the parent classloader.
        ServiceClassLoader serviceClassLoader = (ServiceClassLoader) object;
        return configurationDirectory.equals(serviceClassLoader.configurationDirectory) &&
                getParent().equals(serviceClassLoader.getParent());
    }

    @Override
    public int hashCode() {
        return configurationDirectory.hashCode() + getParent().hashCode();
    }
}
