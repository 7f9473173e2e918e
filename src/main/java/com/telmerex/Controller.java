package com.telmerex;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.XMLConfigurationReader;
import com.telmerex.licensing.LicenseManager;
import com.telmerex.licensing.events.LicenseEventHandler;
import com.telmerex.licensing.events.LicenseFileEvent;
import com.telmerex.licensing.events.LicenseFileTracker;
import com.telmerex.licensing.events.LicenseTimeEvent;
import com.telmerex.licensing.events.LicenseTimeTracker;
import com.telmerex.licensing.events.LicenseTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of all {@link Configurable} method calls.<br/>
 */
@Deprecated
public abstract class Controller implements Configurable, LicenseEventHandler
{
    private static final Logger LOG = LoggerFactory.getLogger(Controller.class);

    protected static final String VERSION_RELEASE = "TCD-release-version";
    protected static final String VERSION_RELEASE_BUILD = "TCD-build-version";
    protected static final String CONFIG_GLOBAL = "Global";
    protected static final String CONFIG_PRESENTATIONS = "Presentations";
    protected static final String CONFIG_PUBLICATIONS = "Publications";
    protected static final String CONFIG_LICENSE = "License";
    protected static final String DEFAULT_LOG_FILE = "telmerex.log";
    protected static final String DEFAULT_LICENSE_FILE = "cd_licenses.xml";

    public static final String LICENSELOCK_DIRECTORY = "telmerex.licenselock.dir";
    public static final String LICENSELOCK_DEFAULTDIRECTORY = System.getProperty("user.home");

    protected LicenseFileTracker licenseFileTracker = null;
    protected LicenseTracker licenseTimeTracker = null;
    private Date expiryDate = null;
    protected Configuration configuration = null;
    private LicenseManager licenseManager = null;

    private URL licenseURL;

    private boolean limited = false;

    /**
     * Order matters: the configuration must be loaded before the license file is located, because
     * that step reads its License child. The license manager needs both the URL and the
     * configuration. Subclass implementations of the abstract methods run from here before the
     * subclass's own fields are initialized.
     */
    protected Controller(boolean limited) throws ConfigurationException
    {
        super();
        this.limited =limited;

        this.logInfo();
        // Also stores the result in this.configuration, so the return value is not needed here.
        this.loadConfiguration();
        this.locateAndLoadLicenseFile();
        // Called for its side effect of filling this.licenseManager, which isProductEnabled below
        // relies on.
        this.getLicenseManager();

        LOG.info("");
        LOG.info("********************************************************************************");
        LOG.info("Checking if product " + this.getProductName() + " is enabled....");
        boolean enabled = isProductEnabled();
        if (enabled)
        {
            LOG.info(this.getProductName() + " is enabled ");
        }
        else if (limited)
        {
            LOG.info(this.getProductName() + " is running in limited mode");
        }
        LOG.info("********************************************************************************");
        LOG.info("");

        // A limited controller whose product is not enabled starts no trackers, so later license
        // file changes and expiry are not watched.
        if(!limited || enabled)
        {
            // The URL path is percent-encoded. For example, "/opt/my%20dir/cd_licenses.xml"
            // becomes "/opt/my dir/cd_licenses.xml". A '+' is kept, not turned into a space.
            String fileName = URLDecoder.decode(licenseURL.getFile().replace("+", "%2B"));
            File licenseFile = new File(fileName);
            // A URL that does not name a plain file, such as a resource inside an archive, gets no
            // file tracker.
            if (licenseFile.exists())
            {
                // check the license file every 30 seconds
                this.licenseFileTracker = LicenseFileTracker.createInstance(licenseFile, this, 30000L);
            }

            // A null expiry date means no expiry is known, so no time tracker is started.
            expiryDate = this.licenseManager.getProductExpiryDate(this.getProductName());
            if (expiryDate != null)
            {
                // check the expiry date once a day
                this.licenseTimeTracker = LicenseTimeTracker.createInstance(expiryDate, this, 86400000L);
            }
        }
    }
    
    protected Controller() throws ConfigurationException
    {
        this(false);
    }

    /**
     * @return the LicenseManager
     */
    private LicenseManager getLicenseManager()
    {
        // Built lazily; updateLicenseFile clears the field to force a rebuild from the new
        // licenseURL.
        if (this.licenseManager == null)
        {
            this.licenseManager = new LicenseManager(this.licenseURL, limited, this.configuration.getChild(CONFIG_LICENSE), this.getProductName());
        }
        return this.licenseManager;
    }

    /**
     * Converts to specific license manager call
     */
    public boolean isFeatureEnabled(String featureName)
    {
        // Relies on licenseManager having been set in the constructor.
        return this.licenseManager.isEnabled(this.getProductName(), featureName, limited);
    }

    /**
     * Converts to specific license manager call.
     * 
     * Call is made internally in constructor.
     */
    public boolean isProductEnabled()
    {
        return this.licenseManager.isEnabled(this.getProductName(),limited);
    }

    /**
     * Callback method from <code>LicenseTimeTracker</code>.
     * 
     * @see com.telmerex.licensing.events.LicenseEventHandler#updateLicenseTime(com.telmerex.licensing.events.LicenseTimeEvent)
     */
    @Override
    public void updateLicenseTime(LicenseTimeEvent licenseTimeEvent)
    {
        // check to see if the license has expired
        if (licenseTimeEvent.isLicenseExpired())
        {
            // After expiry the controller stops listening, so no further time events reach it.
            flushInstance();
            this.licenseTimeTracker.removeListener(this);
        }
        else
        // log the time before expiry
        {        
            LOG.info(licenseTimeEvent.getLicenseExpireString());
        }
    }

    /**
     * Callback method from <code>LicenseFileTracker</code>.
     * Will get notified whenever the License file is created, removed or modified.
     * 
     * @see com.telmerex.licensing.events.LicenseEventHandler#updateLicenseFile(com.telmerex.licensing.events.LicenseFileEvent)
     */
    @Override
    public void updateLicenseFile(LicenseFileEvent licenseFileEvent)
    {
        // check if the file has been created or changed, the license manager
        // needs to be reloaded
        if (licenseFileEvent.isChanged() || licenseFileEvent.isCreated())
        {
            // check if this is a new license file is being used
            File licenseFile = licenseFileEvent.getNewLicenseFile();
            // getURL returns null when the file is null or cannot be converted; the manager is
            // then rebuilt with a null URL.
            this.licenseURL = Controller.getURL(licenseFile);
            
            LOG.info("Reloading licensemanager for file " + this.licenseURL);

            // Clearing the field makes getLicenseManager build a new manager instead of returning
            // the old one.
            this.licenseManager = null;
            
            // reload the license, and check if the product is still enabled
            this.getLicenseManager();
            // The result is discarded; the call only runs the check in the new manager.
            this.isProductEnabled();
        }
        else if (licenseFileEvent.isRemoved())
        {
            LOG.error("License file has been removed! Flushing Controller...");
            this.flushInstance();
            this.licenseFileTracker.removeListener(this);
        }
    }

    /**
     * Converts the given file to a URL.
     * 
     * @param licenseFile
     * @return URL of the file, or <code>null</code> if it cannot be converted
     */
    private static URL getURL(File licenseFile)
    {
        // convert the passed file to a URL
        URL result;

        // A null file yields a null URL without logging.
        if (licenseFile != null)
        {
            // convert the passed file to a URL
            try
            {
                result = licenseFile.toURL();
            }
            catch (MalformedURLException me) //NOSONAR: there is a log added
            {
                LOG.error("Could not set location of license file as URL: " + licenseFile.getAbsolutePath(), me);
                result = null;
            }
        }
        else
        {
            result = null;
        }
        return result;
    }

    /**
     * Returns global configuration node
     * 
     * @return Configuration
     */
    public Configuration getGlobalConfiguration()
    {
        // Never returns null. If loading fails or there is no Global child, a placeholder named
        // "ConfigurationUnavailable" is returned. Only the first Global child is used.
        try
        {
            if (this.configuration == null)
            {
                this.configuration = this.loadConfiguration();
            }

            List<Configuration> children = this.configuration.getChildren();
            for (Configuration child : children)
            {
                if (child.getName().equals(CONFIG_GLOBAL))
                {
                    return child;
                }
            }
        }
        catch (ConfigurationException ce)
        {
            LOG.error(ce.getMessage(), ce);
        }

        // return a dummy configuration object
        return new Configuration("ConfigurationUnavailable");
    }

    /**
     * Returns the configuration, loading it if needed.
     * 
     * @return Configuration. Returns <code>null</code> if the configuration could not be loaded.
     */
    public Configuration getConfiguration()
    {
        // Loading is retried on every call while the configuration is still null, and null is
        // returned if it fails again.
        if (this.configuration == null)
        {
            try
            {
                this.configuration = this.loadConfiguration();
            }
            catch (ConfigurationException ce)
            {
                LOG.error("Could not return the configuration from this Controller object", ce);
            }
        }
        return this.configuration;
    }

    /**
     * Logs the version, the system properties and the configuration file in use.
     */
    protected void logInfo()
    {
        LOG.info("********************************************************************************");
        LOG.info("");
        LOG.info(this.getVersion());
        LOG.info("");
        LOG.info("********************************************************************************");
        LOG.info("");
        LOG.info("System properties:");

        // Print System properties
        Properties props = System.getProperties();
        // Each key is cast to String; a non-String key in the system properties would throw
        // ClassCastException.
        Enumeration enumerator = props.keys();
        while (enumerator.hasMoreElements())
        {
            String propKey = (String) enumerator.nextElement();
            LOG.info(propKey + " = " + props.getProperty(propKey));
        }
        LOG.info("");
        // Null when the configuration file is not found by the class loader, in which case the
        // line is skipped.
        URL configurationFile = this.getConfigurationFile();
        if (configurationFile != null)
        {
            LOG.info("Using configuration file: " + configurationFile);
        }
        LOG.info("********************************************************************************");
        LOG.info("");
    }

    /**
     * Locates the license file according to filename specified in configuration file.
     */
    private void locateAndLoadLicenseFile()
    {
        // The default name is kept when there is no License child, no Location attribute, or
        // reading fails.
        String licenseFileName = DEFAULT_LICENSE_FILE;
        try
        {
            Configuration licenseConfig = this.configuration.getChild(CONFIG_LICENSE);
            if (licenseConfig != null && licenseConfig.hasAttribute("Location"))
            {
                licenseFileName = licenseConfig.getAttribute("Location");
            }
        }
        catch (ConfigurationException e) //NOSONAR: The default behavior.
        {
            // In this case the licenseFileName remains the default;
            licenseFileName = DEFAULT_LICENSE_FILE;
        }

        // Lookup order: this class's loader, then the system class loader, then a plain file path
        // relative to the working directory.
        this.licenseURL = getClass().getClassLoader().getResource(licenseFileName);

        if (this.licenseURL == null)
        {
            this.licenseURL = ClassLoader.getSystemResource(licenseFileName);
        }

        if (this.licenseURL == null)
        {
            File licenseFile = new File(licenseFileName);
            // A missing file only logs a warning; a URL is still set and the failure surfaces in
            // the license manager.
            if(!licenseFile.exists())
            {
                LOG.warn("Attempt to use license file "+licenseFileName+" failed, file does not exist. A LicenseException will be thrown.");
            }
            this.licenseURL = getURL(licenseFile);
        }
    }

    /**
     * Returns version string
     * 
     * @return String containing version id
     */
    public String getVersion()
    {
      // For example, with product "P", release "8.5" and build "1234", the result is "P 8.5
      // (1234)". A missing build version appends "(null)". Without a release version, only the
      // product name is returned.
      StringBuilder version = new StringBuilder(getProductName());
      URL manifestURL = getManifestURL();
      
      if (manifestURL == null)
      {
        LOG.error("Could not read version information from null manifest");
      }
      else
      {
        try
        {
          // Get the versionrelease from the manifest.mf
          Properties manifest = new Properties();
          // Read as Properties, so manifest "key: value" lines parse because ':' is accepted as a
          // separator.
          InputStream manifestStream = manifestURL.openStream();
          try
          {
            manifest.load(manifestStream);
          }
          finally
          {
            manifestStream.close();
          }

          // Get the correct release version
          String versionString = (String) manifest.get(VERSION_RELEASE);

          // Get the correct build version
          String buildVersion = (String) manifest.get(VERSION_RELEASE_BUILD);

          if (versionString != null)
          {
            version.append(" ");
            version.append(versionString);
            version.append(" (");
            version.append(buildVersion);
            version.append(")");
          }

        }
        catch (IOException ioe)
        {
          LOG.error("Could not read version information from manifest " + manifestURL);
        }
      }
      return version.toString();
    }

    /**
     * Gets the URL of the configuration file on the classpath
     * 
     * @return URL reference to configuration file
     */
    public URL getConfigurationFile()
    {
        // Returns null when the file is not on the classpath.
        return this.getClass().getClassLoader().getResource(getConfigFileName());
    }

    /**
     * Loads the configuration information.<br>
     * 
     * @throws ConfigurationException
     */
    protected Configuration loadConfiguration() throws ConfigurationException
    {
        XMLConfigurationReader cr = new XMLConfigurationReader();
        // Stores the result in the field as well as returning it; callers that assign the return
        // value set the same object twice.
        this.configuration = cr.readConfiguration(getConfigFileName(), getConfigSchemaName());
        return this.configuration;
    }

    /**
     * @return Configuration filename.
     */
    protected abstract String getConfigFileName();
    

    /**
     * @return Configuration schema name.
     */
    protected abstract String getConfigSchemaName();

    /**
     * Flushes singleton instance
     */
    protected abstract void flushInstance();

    /**
     * Gets the product name
     */
    public abstract String getProductName();

    public abstract Configuration getConfiguration(int itemType);

    /**
     * Gets the Manifest file URL for the version of the application
     **/
    public abstract URL getManifestURL();
}
