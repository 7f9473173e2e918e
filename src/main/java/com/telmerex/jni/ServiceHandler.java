package com.telmerex.jni;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.XMLConfigurationReader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the entry point through which the JNI C code can start and use
 * the service hosts written in Java. The same class handles the start of a
 * service and is also used through the instance that is created during that
 * startup, which is why 'main' both starts the services and stores the
 * instance returned by {@link #getInstance()}.
 */
public class ServiceHandler
{
    private static ServiceHandler instance = null;

    public static final String CONFIG_FILE_NAME = "cd_instances_conf.xml";

    public static final String CONFIG_SCHEMA_NAME = "schemas/cd_instances_conf.xsd";

    private static final String CONFIG_INSTANCES = "Instances";

    private static final String CONFIG_INSTANCE = "Instance";

    private static final String CONFIG_INSTANCE_IDENTIFIER = "InstanceIdentifier";

    private static final String CONFIG_INSTANCE_CONFIG_LOCATION = "ConfigurationLocation";

    private static final String CONFIG_INSTANCE_CONFIG_DEFAULT = "Default";

    private static final String TRANSPORT_SERVICE_NAME = "com.telmerex.transport.TransportService";

    private static final String CACHE_CHANNEL_SERVICE_NAME = "com.telmerex.cache.CacheChannelService";

    private static final String INSTANCE_ID_COMMAND_LINE_ARGUMENT_PREFIX = "-instanceIdentifier=";

    private static Logger log = LoggerFactory.getLogger(ServiceHandler.class);

    private String serviceClassName = null;

    private Map configurations;

    private Map reflectionCaches;

    private ClassLoader defaultConfigurationClassLoader = null;

    private String defaultConfigurationName = null;

    private Map interfaceToClassMapping;

    /**
     * Starter main method for the JVM in C. The first argument is the class
     * name of the service to start, the remaining arguments are passed on to
     * that service as its command-line arguments.
     */
    public synchronized static void main(String[] args)
    {
        String serviceClassName = null;
        // For args {"com.x.Svc", "-a", "-b"}, the service becomes "com.x.Svc" and the remaining
        // args become {"-a", "-b"}. With null or empty args, the class name stays null and args
        // are passed on unchanged.
        if ((args != null) && (args.length > 0))
        {
            serviceClassName = args[0];
            String[] oldArgs = args;
            args = new String[args.length - 1];
            for (int i = 0; i < args.length; i++)
            {
                args[i] = oldArgs[i + 1];
            }
        }

        try
        {
            // If construction throws a ConfigurationException, instance keeps its previous value,
            // which is null on a first call, and getInstance keeps throwing. A later successful
            // call replaces the stored instance.
            ServiceHandler.instance = new ServiceHandler(serviceClassName, args);
        }
        catch (ConfigurationException ce)
        {
            log.error("Could not get ServiceHandler instance", ce);
        }
    }

    /**
     * Get the one and only ServiceHandler instance, it should be initialized
     * before calling this!
     * 
     * @return one and only ServiceHandler, should not be null
     */
    public static ServiceHandler getInstance()
    {
        if (ServiceHandler.instance == null)
            throw new RuntimeException("ServiceHandler not initialized yet, call 'main' first");

        return ServiceHandler.instance;
    }

    /**
     * Get the local instance identifier of the given object, it's based on the
     * ClassLoader that created the object, if the object is null then it will
     * return a null instance identifier.
     */
    public static String getInstanceIdentifier(Object object)
    {
        String result = null;
        if (object != null)
        {
            // Only objects whose class comes from a ServiceClassLoader have an identifier. Classes
            // from the handler's own loader or the bootstrap loader, whose getClassLoader returns
            // null, give null.
            ClassLoader cl = object.getClass().getClassLoader();
            if (cl instanceof ServiceClassLoader)
                result = ((ServiceClassLoader) cl).getConfigurationName();
        }

        return result;
    }

    public Map getInterfaceToClassMapping()
    {
        return this.interfaceToClassMapping;
    }

    /**
     * Get the controller instance for a service, the {@link ServiceReflectionCache}
     * instance is used for most of the work here.
     */
    public Object getControllerInstance(String instanceIdentifier)
    {
        // This check comes before any reflective call, so asking the cache channel service for a
        // controller always gives null.
        if (ServiceHandler.CACHE_CHANNEL_SERVICE_NAME.equals(this.serviceClassName))
        {
            log.error("Internal error, the cache channel service is not a controller");
            return null;
        }

        ClassLoader classLoader = getClassLoader(instanceIdentifier);
        // Signatures take the form "Class::method(params)", resolved through the reflection cache
        // of the instance's loader.
        String signature = this.serviceClassName + "::getInstance()";
        Object[] arguments = new Object[0];
        return runStaticMethod(classLoader, signature, arguments);
    }

    /**
     * Instantiate an object of the given interface using the no-argument
     * constructor.
     */
    public Object newObject(String instanceIdentifier, Class interfaceToInstantiate)
    {
        Object[] arguments = new Object[] {};
        // An empty parameter list selects the no-argument constructor, for example
        // "com.telmerex.linking.PageLink()".
        return newObject(instanceIdentifier, interfaceToInstantiate, "", arguments);
    }

    /**
     * Instantiate an object using the constructor for a single integer value.
     */
    public Object newObject(String instanceIdentifier, Class interfaceToInstantiate, int parameter1)
    {
        // The signature names the primitive int while the argument is an Integer, because
        // reflective construction unboxes wrapper arguments for primitive parameters.
        Object[] arguments = new Object[] { new Integer(parameter1) };
        return newObject(instanceIdentifier, interfaceToInstantiate, "int", arguments);
    }

    /**
     * Instantiate an object using the constructor for a single string value.
     */
    public Object newObject(String instanceIdentifier, Class interfaceToInstantiate, String parameter1)
    {
        Object[] arguments = new Object[] { parameter1 };
        return newObject(instanceIdentifier, interfaceToInstantiate, "String", arguments);
    }

    /**
     * Instantiate an object using the constructor that takes a
     * {@link com.telmerex.user.User}.
     */
    public Object newObjectUser(String instanceIdentifier, Class interfaceToInstantiate, Object user)
    {
        Object[] arguments = new Object[1];
        arguments[0] = user;
        String parameterTypes = "com.telmerex.user.User";
        return newObject(instanceIdentifier, interfaceToInstantiate, parameterTypes, arguments);
    }

    /**
     * Instantiate the given interface using basically everything that it is:
     * instance identifier and the interface class so the class name can be
     * retrieved and some extra constructor arguments.
     */
    public Object newObject(String instanceIdentifier, Class interfaceToInstantiate, String parameterTypes,
            Object[] constructorArguments)
    {
        String className = getClassNameFromInterface(interfaceToInstantiate);
        // For IPageLink with "int", this builds "com.telmerex.linking.PageLink(int)". An unmapped
        // interface throws before any class loader is consulted.
        String signature = className + "(" + parameterTypes + ")";
        return newObject(instanceIdentifier, signature, constructorArguments);
    }

    /**
     * Instantiate a Java object through the constructor based on the given
     * instance identifier and the signature and constructor arguments. This is
     * the most generic instantiation so it can be called directly.
     */
    public Object newObject(String instanceIdentifier, String signature, Object[] constructorArguments)
    {
        // A null or unknown instance identifier falls back to the default class loader.
        ClassLoader classLoader = getClassLoader(instanceIdentifier);
        return constructObject(classLoader, signature, constructorArguments);
    }

    /**
     * Instantiate the Context class given:
     * <ul>
     * <li>instance identifier: to determine the ClassLoader</li>
     * <li>publication/page id: annoying type mapping from TCMURI to both IDs</li>
     * <li>site identifier</li>
     * </ul>
     * The interface to instantiate is not used, the class is always Context.
     */
    public Object newObjectContextInt(String instanceIdentifier, Class interfaceToInstantiate,
            int publicationId, int pageId, Object siteIdentifier)
    {
        Object[] arguments = new Object[3];
        arguments[0] = new Integer(publicationId);
        arguments[1] = new Integer(pageId);
        arguments[2] = siteIdentifier;
        String signature = "com.telmerex.web.context.Context(int,int,com.telmerex.web.context.SiteIdentifier)";
        return newObject(instanceIdentifier, signature, arguments);
    }      
    
    /**
     * Instantiate the Context class given:
     * <ul>
     * <li>instance identifier: to determine the ClassLoader</li>
     * <li>page URI: the page URI in string format</li>
     * <li>site identifier</li>
     * </ul>
     * The interface to instantiate is not used, the class is always Context.
     */
    public Object newObjectContextString(String instanceIdentifier, Class interfaceToInstantiate,
            String pageURIString, Object siteIdentifier)
    {
        Object[] arguments = new Object[2];
        arguments[0] = pageURIString;
        arguments[1] = siteIdentifier;
        String signature = "com.telmerex.web.context.Context(String,com.telmerex.web.context.SiteIdentifier)";
        return newObject(instanceIdentifier, signature, arguments);
    }

    /**
     * Instantiate the ASPPage class given:
     * <ul>
     * <li>instance identifier: to determine the ClassLoader</li>
     * <li>site identifier</li>
     * </ul>
     * The interface to instantiate is not used, the class is always ASPPage.
     */
    public Object newObjectASPPage(String instanceIdentifier, Class interfaceToInstantiate, Object siteIdentifier)
    {
        Object[] arguments = new Object[1];
        arguments[0] = siteIdentifier;
        String signature = "com.telmerex.web.asp.ASPPage(com.telmerex.web.context.SiteIdentifier)";
        return newObject(instanceIdentifier, signature, arguments);
    }

    /**
     * Check the user through the UserManager static instance for:
     * <ul>
     * <li>instance identifier: to determine the ClassLoader</li>
     * <li>presentation id</li>
     * <li>user id: to get the exact user back</li>
     * <li>authentication user name: if needed the user name through which
     * authentication should take place</li>
     * </ul>
     * It returns the result of the check, or null if the call failed.
     */
    public Object UserManager_checkUser(String instanceIdentifier, int presentationId, int userId,
            String authUserName)
    {
        String signature = "com.telmerex.user.UserManager::checkUser(int,int,String)";
        Object[] arguments = new Object[3];
        arguments[0] = new Integer(presentationId);
        arguments[1] = new Integer(userId);
        // A null user name is passed as an empty string, so checkUser never receives null for it.
        if (authUserName == null)
            authUserName = "";
        arguments[2] = authUserName;
        ClassLoader classLoader = getClassLoader(instanceIdentifier);
        return runStaticMethod(classLoader, signature, arguments);
    }
    
    /**
     * Call the track method of the tracking dispatcher associated with the 
     * given parameters.
     */    
    public void TrackDispatcher_track(String instanceIdentifier,
          int presentationId,
          Object context, 
          Object user, 
          Object trackingKeys)
    {
      ClassLoader classLoader = getClassLoader(instanceIdentifier);
      // The dispatcher is fetched for each call by presentation id, through the same loader that
      // runs the track call.
      Object trackDispatcherObject = getTrackDispatcherInstance(classLoader, presentationId);
      // A dispatcher lookup that failed or returned null skips the track call and only logs an
      // error.
      if (trackDispatcherObject != null)
      {
        String signature = "com.telmerex.tracking.dispatcher.TrackDispatcher::" + 
                           "track(com.telmerex.web.context.Context,com.telmerex.user.User,com.telmerex.personalization.TrackingKeys)";
        Object[] arguments = new Object[3];
        arguments[0] = context;
        arguments[1] = user;
        arguments[2] = trackingKeys;
        runMethod(classLoader, trackDispatcherObject, signature, arguments);
       }
       else
       {
         log.error("TrackDispatcher_track could not track results");
       }
    }
    
    /**
     * Get the tracking dispatcher instance for the given presentation id.
     */    
    private Object getTrackDispatcherInstance(ClassLoader classLoader, int presentationId)
    {
      String signature = "com.telmerex.tracking.dispatcher.TrackDispatcher::getInstance(int)";
      Object[] arguments = new Object[1];
      arguments[0] = new Integer(presentationId);
      return runStaticMethod(classLoader, signature, arguments);
    }
    
    /**
     * Call the match method from the Search Filter for a given:
     * <ul>
     * <li>instance identifier: to retrieve the associated class loader</li>
     * <li>filter object: well... the filter to do the search</li>
     * <li>query to execute</li>
     * <li>sorting to apply</li>
     * <li>maximum number of results to return</li>
     * </ul>
     */
    public String[] SearchFilter_match(String instanceIdentifier, Object filterObject,
            Object query, Object sorting, int maxResults)
    {
        String signature = "com.telmerex.dcp.filters.SearchFilter::"
                + "match(com.telmerex.dcp.filters.query.Query,com.telmerex.dcp.filters.sorting.Sorting,int)";
        Object[] arguments = new Object[3];
        arguments[0] = query;
        arguments[1] = sorting;
        arguments[2] = new Integer(maxResults);
        ClassLoader classLoader = getClassLoader(instanceIdentifier);
        Object result = runMethod(classLoader, filterObject, signature, arguments);

        // Anything other than a String array is reported and dropped
        if ((result != null) && !(result instanceof String[]))
        {
            log.error("ServiceHandler::SearchFilter_match internal error " + result.getClass().getName());
            result = null;
        }
        // A null result, whether from a failed call or returned by match, passes through as null.
        return (String[]) result;
    }

    private ServiceHandler(String serviceClassName, String[] args) throws ConfigurationException
    {
        // With a null configuration, the main constructor loads one from the class path.
        this(serviceClassName, args, null);
    }

    /**
     * Create a new ServiceHandler object based on the given service class name
     * and array of arguments. Prevent direct construction through
     * 'new ServiceHandler'.
     */
    protected ServiceHandler(String serviceClassName, String[] args, Configuration configuration)
            throws ConfigurationException
    {
        // The reflection cache map must exist before configureServices adds to it. The interface
        // mapping must exist before any newObject call resolves an interface.
        this.reflectionCaches = new HashMap();
        initializeInterfaceToClassMapping();

        this.serviceClassName = serviceClassName;

        // A configuration passed in by a subclass bypasses the class path lookup.
        if (configuration == null)
            configuration = loadConfiguration();

        // The transport service does not use the instance configurations
        if (ServiceHandler.TRANSPORT_SERVICE_NAME.equals(serviceClassName))
            configuration = null;

        if (configuration != null)
        {
            // There is a configuration, map the instances to class loaders
            configureServices(configuration);
        }
        else
        {
            // No configuration, so no instance-directory associations
            this.configurations = new HashMap();
        }

        // Check the license lock directory, if it's not set or doesn't exist
        // just set it to the current directory.
        ServiceHandler.checkLicenseLockDirectory(".");

        // Set the default ClassLoader to the ClassLoader for this handler
        // if no other ClassLoader was found from the configuration
        if (this.defaultConfigurationClassLoader == null)
        {
            this.defaultConfigurationClassLoader = getClass().getClassLoader();
            this.reflectionCaches.put(this.defaultConfigurationClassLoader, new ServiceReflectionCache(
                    this.defaultConfigurationClassLoader));
            // With no configured default, the name stays null. A cache channel service with no
            // instances then starts without an "-instanceIdentifier=" argument.
            this.defaultConfigurationName = null;
        }

        // Slash-separated names such as "com/telmerex/cache/CacheChannelService" are recognised
        // here too. Only this comparison uses the dotted form; the stored serviceClassName keeps
        // the original spelling.
        String escapedServiceClassName = serviceClassName.replace('/', '.');
        if (!escapedServiceClassName.equals(ServiceHandler.CACHE_CHANNEL_SERVICE_NAME))
        {
            // Run all the configured services with the same class name and
            // the same command line arguments
            startServices(serviceClassName, args);
        }
        else
        {
            // If the service is a cache channel then loop over the different
            // instance identifiers and start a cache channel service for each.
            startCacheChannelServices(serviceClassName, args);
        }

        log.info("Initialized ServiceHandler for class " + this.serviceClassName);
    }

    /**
     * Checks the licence lock directory, if the directory is set and it is set
     * to an existing directory, the job is done. If not then it will set the
     * system property to 'defaultDirectory', if this is not a directory
     * then the property is cleared.
     */
    public static void checkLicenseLockDirectory(String defaultDirectory)
    {
        File d;
        boolean directoryExists = false;
        // If the property names an existing directory, it is left alone. If it is missing or names
        // no directory, it becomes the absolute path of defaultDirectory. When defaultDirectory is
        // not a directory either, the property is removed.
        String propValue = System.getProperty("telmerex.licenselock.dir");
        if (propValue != null)
        {
            d = new File(propValue);
            directoryExists = d.isDirectory();
        }
        if (!directoryExists)
        {
            d = new File(defaultDirectory);
            if (d.isDirectory())
                propValue = d.getAbsolutePath();
            else
                propValue = null;
            if (propValue != null)
                System.setProperty("telmerex.licenselock.dir", propValue);
            else
                System.clearProperty("telmerex.licenselock.dir");
        }
    }

    private synchronized void initializeInterfaceToClassMapping()
    {
        // Keys are interface names as given by Class.getName(). Values are implementation class
        // names, resolved later in the class loader of the instance. Each call replaces the whole
        // map.
        this.interfaceToClassMapping = new HashMap();
        Map m = this.interfaceToClassMapping;
        m.put("com.telmerex.jni.linking.IComponentLink", "com.telmerex.linking.ComponentLink");
        m.put("com.telmerex.jni.linking.IBinaryLink", "com.telmerex.linking.BinaryLink");
        m.put("com.telmerex.jni.linking.IPageLink", "com.telmerex.linking.PageLink");
        m.put("com.telmerex.jni.linking.IDynamicComponentLink", "com.telmerex.linking.DynamicComponentLink");
        m.put("com.telmerex.jni.transport.IHTTPSReceiver", "com.telmerex.transport.HTTPSReceiver");
        m.put("com.telmerex.jni.dcp.filters.ISearchFilter", "com.telmerex.dcp.filters.SearchFilter");
        m.put("com.telmerex.jni.dcp.filters.query.IQuery", "com.telmerex.dcp.filters.query.Query");
        m.put("com.telmerex.jni.dcp.filters.sorting.ISorting", "com.telmerex.dcp.filters.sorting.Sorting");
        m.put("com.telmerex.jni.dcp.IComponentPresentationFactory",
                "com.telmerex.dcp.ComponentPresentationFactory");
        m.put("com.telmerex.jni.meta.IBinaryMetaFactory", "com.telmerex.meta.BinaryMetaFactory");
        m.put("com.telmerex.jni.meta.IComponentMetaFactory", "com.telmerex.meta.ComponentMetaFactory");
        m.put("com.telmerex.jni.meta.IComponentPresentationMetaFactory",
                "com.telmerex.meta.ComponentPresentationMetaFactory");
        m.put("com.telmerex.jni.meta.IPageMetaFactory", "com.telmerex.meta.PageMetaFactory");
        m.put("com.telmerex.jni.personalization.ICustomerCharacteristics",
                "com.telmerex.personalization.CustomerCharacteristics");
        m.put("com.telmerex.jni.personalization.ITrackingKeys", "com.telmerex.personalization.TrackingKeys");
        m.put("com.telmerex.jni.web.asp.IASPPage", "com.telmerex.web.asp.ASPPage");
        m.put("com.telmerex.jni.web.context.IContext", "com.telmerex.web.context.Context");
        m.put("com.telmerex.jni.web.IContent", "com.telmerex.web.Content");
        m.put("com.telmerex.jni.web.IXSLTProcessor", "com.telmerex.web.XSLTProcessor");
    }

    /**
     * Try to see if there is a ServiceHandler configuration available based on
     * the 'CONFIG_FILE_NAME' constant, if there is one it will use
     * 'CONFIG_SCHEMA_NAME' to read it in and verify the configuration to a
     * simple {@link Configuration} object.
     */
    private Configuration loadConfiguration() throws ConfigurationException
    {
        // Look the file up through the class loader of this class
        ClassLoader classLoader = this.getClass().getClassLoader();
        // A missing configuration file is not an error; the handler then runs without instances.
        // The URL only proves the file exists, and the reader is given the file name itself.
        URL xmlFileResource = classLoader.getResource(ServiceHandler.CONFIG_FILE_NAME);
        if (xmlFileResource == null)
        {
            return null;
        }

        XMLConfigurationReader cr = new XMLConfigurationReader();
        return cr.readConfiguration(ServiceHandler.CONFIG_FILE_NAME,
                ServiceHandler.CONFIG_SCHEMA_NAME);
    }

    /**
     * Loop through a configuration and divide the services into different
     * class loaders. Services with the same 'ConfigurationLocation' share one
     * {@link ClassLoader}. Afterwards the {@link #configurations} map is filled
     * and the {@link #defaultConfigurationClassLoader} is set if any instance
     * was configured.
     */
    private void configureServices(Configuration configuration) throws ConfigurationException
    {
        // The default is reset here, so it is set again only if at least one instance entry passes
        // validation.
        this.defaultConfigurationClassLoader = null;
        this.defaultConfigurationName = null;
        this.configurations = new HashMap();

        // Loop over all the Instances/Instance[n] entries from the configuration
        // file and create new class loaders for them.  Create a new mapping only
        // if there was no mapping before with that same configuration location
        // to prevent loading classes twice in different class loaders.
        HashMap createdClassLoaders = new HashMap();
        Configuration instancesConfig = configuration.getChild(CONFIG_INSTANCES);
        List instancesConfigurations = instancesConfig.getChildrenByName(CONFIG_INSTANCE);

        Iterator it = instancesConfigurations.iterator();
        while (it.hasNext())
        {
            Configuration instanceConfiguration = (Configuration) it.next();
            String instanceIdentifier = instanceConfiguration
                    .getAttribute(CONFIG_INSTANCE_IDENTIFIER, null);
            String configurationLocation = instanceConfiguration.getAttribute(CONFIG_INSTANCE_CONFIG_LOCATION,
                    null);
            // Default is read as a boolean value of the instance entry, and it is false when
            // absent.
            boolean isDefault = instanceConfiguration.getBooleanValue(CONFIG_INSTANCE_CONFIG_DEFAULT, false);

            boolean valuesCorrect = true;

            if (instanceIdentifier == null)
            {
                log.error("Instance identifier not set in configuration: " + instanceConfiguration);
                valuesCorrect = false;
            }
            if (configurationLocation == null)
            {
                log.error("Configuration location not set in configuration: " + instanceConfiguration);
                valuesCorrect = false;
            }
            // The first entry with a given identifier wins, and later duplicates are skipped. An
            // entry can fail several checks, and each failure logs its own error.
            if (this.configurations.containsKey(instanceIdentifier))
            {
                log.error("Configuration instance identifier not unique, duplicate entry ignored: "
                        + instanceIdentifier);
                valuesCorrect = false;
            }

            if (valuesCorrect)
            {
                // Reuse the class loader if one was already created for this
                // configuration location, compared by canonical path
                String canonicalConfigurationLocation = null;
                try
                {
                    // Matching on the canonical path lets different spellings of one directory
                    // share a single class loader. For example, "conf" and "conf/../conf" both
                    // resolve to the same path. When canonicalisation fails, the absolute path is
                    // used, so those two spellings would then count as two locations.
                    canonicalConfigurationLocation = new File(configurationLocation).getCanonicalPath();
                }
                catch (IOException e)
                {
                    // Just use the absolute path if there was an IOException
                    canonicalConfigurationLocation = new File(configurationLocation).getAbsolutePath();
                }

                ServiceClassLoader serviceClassLoader;
                if (!createdClassLoaders.containsKey(canonicalConfigurationLocation))
                {
                    // The loader takes the identifier of the first accepted instance that uses
                    // this location. Later instances with the same location reuse this loader
                    // rather than getting one of their own.
                    serviceClassLoader = new ServiceClassLoader(getClass().getClassLoader(), instanceIdentifier,
                            configurationLocation);
                    createdClassLoaders.put(canonicalConfigurationLocation, serviceClassLoader);
                }
                else
                {
                    serviceClassLoader = (ServiceClassLoader) createdClassLoaders
                            .get(canonicalConfigurationLocation);
                }

                this.configurations.put(instanceIdentifier, serviceClassLoader);

                // Also create a new reflection cache for this class loader
                // to keep track of the constructors and methods we've retrieved
                // in serviceClassLoader
                this.reflectionCaches.put(serviceClassLoader, new ServiceReflectionCache(serviceClassLoader));

                // If there was no default class-loader set or this one was
                // the default then set the default class-loader for this 
                // handler to the current serviceClassLoader
                if ((isDefault) || (this.defaultConfigurationClassLoader == null))
                {
                    this.defaultConfigurationClassLoader = serviceClassLoader;
                    this.defaultConfigurationName = instanceIdentifier;
                }
            }
        }
    }

    private void startServices(String serviceClassName, String[] args)
    {
        // The configuration is not mandatory so there may be only one
        // class loader in the entire ServiceHandler, the default one.
        runMain(this.defaultConfigurationClassLoader, serviceClassName, args);

        // Run the default instance first then the others, the others can
        // be in an unsorted order...
        Iterator uniqueClassLoaders = new HashSet(this.configurations.values()).iterator();
        while (uniqueClassLoaders.hasNext())
        {
            ClassLoader classLoader = (ClassLoader) uniqueClassLoaders.next();
            if (classLoader != this.defaultConfigurationClassLoader)
                runMain(classLoader, serviceClassName, args);
        }
    }

    private void startCacheChannelServices(String serviceClassName, String[] args)
    {
        // Start one cache channel service for every configured instance
        // identifier, all from the class loader of this handler
        ClassLoader classLoader = getClass().getClassLoader();

        // Every cache channel service runs from this loader, so it needs a reflection cache even
        // when a configuration supplied other loaders. If this is also the default loader, its
        // existing cache is replaced.
        this.reflectionCaches.put(classLoader, new ServiceReflectionCache(classLoader));

        // No instances configured: start a single service
        if (this.configurations.size() == 0)
        {
            runMain(classLoader, serviceClassName, prepareCacheChannelArguments(args, this.defaultConfigurationName));
        }
        else
        {
            // This starts one main per identifier, even when identifiers share a loader. Three
            // configured identifiers give three cache channel services, all in the handler's own
            // loader.
            Iterator instanceIdentifiers = this.configurations.keySet().iterator();
            while (instanceIdentifiers.hasNext())
            {
                String instanceIdentifier = (String) instanceIdentifiers.next();
                runMain(classLoader, serviceClassName, prepareCacheChannelArguments(args, instanceIdentifier));
            }
        }
    }

    String[] prepareCacheChannelArguments(String[] args, String instanceIdentifier)
    {
        // Extend the arguments with the "-instanceIdentifier" argument
        // which flags on which instance the invalidation has taken place
        if (instanceIdentifier != null)
        {
            String[] oldArgs = args;
            // For example, args {"-x"} with identifier "live" become {"-x",
            // "-instanceIdentifier=live"}. With a null identifier, the same array is returned
            // unchanged.
            args = new String[args.length + 1];
            for (int i = 0; i < oldArgs.length; i++)
            {
                args[i] = oldArgs[i];
            }
            args[args.length - 1] = ServiceHandler.INSTANCE_ID_COMMAND_LINE_ARGUMENT_PREFIX
                    + instanceIdentifier;
        }
        return args;
    }

    /**
     * Get the class loader associated with the given instance identifier, if
     * not such class loader could be found the default ClassLoader is used.
     */
    private ClassLoader getClassLoader(String instanceIdentifier)
    {
        // If the given instance identifier is not null then it should be
        // retrieved from the map of loaders...
        if (instanceIdentifier != null)
        {
            // An unknown identifier is not treated as an error. It is logged at debug level and
            // falls back to the default loader.
            ClassLoader result = (ClassLoader) this.configurations.get(instanceIdentifier);
            if (result != null)
                return result;

            // Not an error since it's recoverable using the default class
            // loader, so make it just a debug item...
            log.debug("Did not find a configuration for InstanceIdentifier '" + instanceIdentifier + "'");
        }

        // Default result when no other result could be found
        return this.defaultConfigurationClassLoader;
    }

    /**
     * Convert the given interface, defined as Java {@link Class} object, to the class
     * name to instantiate, if no such interface could be found an error is
     * logged and a RuntimeException is thrown.
     */
    private String getClassNameFromInterface(Class interfaceToInstantiate)
    {
        String className = null;

        // A null interface and an unmapped interface both end in a RuntimeException, so this
        // method never returns null.
        if (interfaceToInstantiate != null)
        {
            String interfaceName = interfaceToInstantiate.getName();
            className = (String) this.interfaceToClassMapping.get(interfaceName);
            if (className != null)
                return className;
        }

        String message;
        if (interfaceToInstantiate != null)
        {
            message = "Could not find a class to instantiate for interface '"
                    + interfaceToInstantiate.getName() + "'";
        }
        else
        {
            message = "Interface to instantiate could not be found";
        }

        // Log and also throw an exception since we can't return a valid object
        log.error(message);
        throw new RuntimeException(message);
    }

    /**
     * Run the static main method of the given class in the given class loader
     * with the given command-line arguments.
     */
    private void runMain(ClassLoader classLoader, String className, String[] arguments)
    {
        String signature = className + "::main(String[])";
        // The String[] is wrapped as the single element of an Object[]. Method.invoke then passes
        // it as the one argument of main instead of treating the strings as separate arguments.
        this.runStaticMethod(classLoader, signature, new Object[] { arguments });
    }

    /**
     * Run a static method from the given class and method name in the associated
     * ClassLoader object.
     */
    Object runStaticMethod(ClassLoader classLoader, String signature, Object[] arguments)
    {
        return runMethod(classLoader, null, signature, arguments);
    }

    /**
     * Run a method on the given object, if the object is null then use
     * a static method and if the object is present then use that object.
     */
    Object runMethod(ClassLoader classLoader, Object object, String signature, Object[] arguments)
    {
        // Lookup and access failures are logged, and null is returned. Exceptions thrown by the
        // invoked method itself go through handleInvocationTargetException. A null result can
        // therefore mean either a failure or a genuine null return value.
        String errorMessage = "Could not call method with signature '" + signature + "'";

        try
        {
            // Look up the method for the signature in the reflection cache of the class loader
             ServiceReflectionCache reflectionCache = (ServiceReflectionCache)this.reflectionCaches.get(classLoader);
             // A class loader without a registered reflection cache yields null here. That causes
             // a NullPointerException, which none of the catch clauses below handle.
             Method method = reflectionCache.getMethod(signature);
             // With a null object, invoke only works for a static method, which is how
             // runStaticMethod uses it.
             return method.invoke(object, arguments);
        }
        catch (ClassNotFoundException e)
        {
            log.error(errorMessage, e);
        }
        catch (NoSuchMethodException e)
        {
            log.error(errorMessage, e);
        }
        catch (SecurityException e)
        {
            log.error(errorMessage, e);
        }
        catch (IllegalAccessException e)
        {
            log.error(errorMessage, e);
        }
        catch (IllegalArgumentException e)
        {
            log.error(errorMessage, e);
        }
        catch (InvocationTargetException ite)
        {
            handleInvocationTargetException(ite, errorMessage);
        }
        return null;
    }

    /**
     * Instantiate an object through the constructor matching the given
     * signature, using the given arguments.
     */
    private Object constructObject(ClassLoader classLoader, String signature, Object[] arguments)
    {
        try
        {
            // Set the context class loader here so that all (transitive) dependencies are
            // satisfied from the same class loader.
            Thread.currentThread().setContextClassLoader(classLoader);

            // Look up the constructor for the signature in the reflection cache of the class loader
            ServiceReflectionCache reflectionCache = (ServiceReflectionCache)this.reflectionCaches.get(classLoader);
            Constructor constructor = reflectionCache.getConstructor(signature);
            return constructor.newInstance(arguments);
        }
        catch (ClassNotFoundException e)
        {
            log.error(signature, e);
        }
        catch (NoSuchMethodException e)
        {
           log.error(signature, e);
        }
        catch (SecurityException e)
        {
            log.error(signature, e);
        }
        catch (InstantiationException e)
        {
            log.error(signature, e);
        }
        catch (IllegalAccessException e)
        {
            log.error(signature, e);
        }
        catch (IllegalArgumentException e)
        {
            log.error(signature, e);
        }
        catch (InvocationTargetException ite)
        {
            handleInvocationTargetException(ite, signature);
        }

        return null;
    }

    /**
     * Log the cause of an InvocationTargetException and rethrow it, wrapped
     * in a RuntimeException if it is a checked exception.
     */
    private void handleInvocationTargetException(InvocationTargetException ite, String logMessage)
    {
        // Errors and RuntimeExceptions are rethrown unchanged. A checked cause becomes a
        // RuntimeException that carries only its message, so the full trace exists only in the log
        // line above. With no target exception, the failure is just logged and the caller returns
        // null.
        Throwable caughtException = ite.getTargetException();
        if (caughtException != null)
        {
            log.error(logMessage, caughtException);
            if (caughtException instanceof Error)
                throw (Error) caughtException;
            else if (caughtException instanceof RuntimeException)
                throw (RuntimeException) caughtException;
            else
                throw new RuntimeException(caughtException.getMessage());
        }
        else
        {
            log.error(logMessage, ite);
        }
    }
}
