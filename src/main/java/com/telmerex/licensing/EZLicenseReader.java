package com.telmerex.licensing;

import com.vs.ezlicrun.EzLicExceptionBase;
import com.vs.ezlicrun.EzLicExceptionInvalidHostUserNet;
import com.vs.ezlicrun.EzLicExceptionMalformedKey;
import com.vs.ezlicrun.EzLicenseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implementation of the License Reader, using the EZLicense library.
 * Loads up and validates the license information and returns a Map object of
 * product information for the product instances.
 * The product version is set as a constant in the class.
 * <br/><br/>
 */
public class EZLicenseReader implements LicenseReader
{
	// Static members
	private static final String PRODUCT_VERSION = "5.3";
	/**
	 * Each key element carries a product attribute and holds one license key as its text.
	 */
	private static final String LICENSE_KEY_TAG = "key";
    private static final String FEATURE_SEPARATOR = ";";
    private static final String KEY_VALUE_SEPARATOR = "=";
    /**
     * Logs under the LicenseReader category rather than this class's name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(LicenseReader.class);

	/**
	 * @see com.telmerex.licensing.LicenseReader#loadLicense()
	 */
	public Map loadLicense(URL location, boolean limited) throws LicenseNotFoundException, InvalidLicenseException
	{
		String filename = location.toString();
		
		Map result = new HashMap(5);

        // Check if the license url exists
        boolean existsLicenseURL;
        // The probe only opens and closes the stream. Any IOException counts as a missing license
        // rather than failing here.
        try
        {
            // Connect to URL
            URLConnection connection = location.openConnection();
            connection.connect();
            
            // Open input stream to check if the URL exists
            InputStream is = connection.getInputStream();
            is.close();
            
            existsLicenseURL = true;
        }
        catch (IOException ie)
        {
            existsLicenseURL = false;
        }

        try
        {
            // A missing file fails in full mode; in limited mode an empty map is returned.
            if (!limited && !existsLicenseURL)
            {
                LOG.error("Could not find the license file " + filename + ", "
                                    + "if you have a valid license file, place this in the classpath, "
                                    + "if you don't please contact " + Company.SUPPORT_CONTACT);
                throw new LicenseNotFoundException("Could not find the license file " + filename);
            }

            if (limited && !existsLicenseURL)
            {
                LOG.info( "In limited mode, skipping license file");
                return result;
            }

            LOG.info("Validating license in license file " + filename);
            
            // Create an instance to the document builder factory
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities in the license document
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            
            // Create a document object out of the supplied url
            Document licenseDoc = docBuilder.parse(location.toString());

            // Parse the document looking for the LICENSE_TAG elements
            NodeList nodes = licenseDoc.getElementsByTagName(LICENSE_KEY_TAG);
            
            // Check out the candidates
            for (int i = 0; i < nodes.getLength(); ++i)
            {
                Product p = null;
                Node node = nodes.item(i);
                
                String name = "";
                String key = null;

                // Elements without child nodes, or without a non-empty product attribute, are
                // skipped. The key is the value of the first child node.
                if (node.hasChildNodes() && node.getNodeType() == Node.ELEMENT_NODE)
                {
                    // Retrieve the attributes
                    if (node.hasAttributes())
                    {
                        Node nameAttr = node.getAttributes().getNamedItem("product");
                        if (nameAttr != null) name = nameAttr.getNodeValue();
                    }

                    if (!"".equals(name))
                    {
                        // retrieve the key
                        key = node.getFirstChild().getNodeValue();
                        p = generateProduct(name, key);
                    }

                    // A null product means a node-locked key that matched no host variant; it is
                    // left out without an error. A later element with the same product name
                    // replaces an earlier one.
                    if (p != null)
                        result.put(name, p);
                }
            }
        }
        catch (ParserConfigurationException pce)
        {
            LOG.error("Parser configuration error reading the license file" + filename, pce);
            throw new InvalidLicenseException("Parser configuration error reading the license file" + filename, pce);
        }            
        catch (SAXException se)
        {
            LOG.error("Parsing error reading the license file " + filename, se);
            throw new InvalidLicenseException("Parsing error reading the license file " + filename, se);
        }
        catch (IOException ioe)
        {
            LOG.error("IO error reading the license file " + filename, ioe);
            throw new InvalidLicenseException("IO error reading the license file " + filename, ioe);
        }
		
		return result;
	}
		
	/**
	 * Generates a instance of the product using a licensed key for the product.
	 * @param name the name of the product.
	 * @param licenseKey the key for the named product, to be verified with the 
	 * 		  SystemInfo object to verify the license is valid.
	 * @return a Product which describes the verified license for this system.
	 */
	private static Product generateProduct(String name, String licenseKey) throws InvalidLicenseException
	{
        LOG.debug("Found license entry for " + name + ", trying to validate this license key");

        // Used when no SystemInfo is available.
        String hostName = "";
        SystemInfo systemInfo = LicenseManager.getCurrentSystemInfo();
		
        if (systemInfo != null)
            hostName = systemInfo.getHostName();
        
		EzLicenseInfo ezLicenseInfo = new EzLicenseInfo();
		// Check if the license key is node locked to a specified machine
        boolean nodeLicense = false;
        
		try
		{
			// The first check passes no host name. A node-locked key raises
			// EzLicExceptionInvalidHostUserNet, which switches to the host-specific checks below
			// instead of failing.
			checkLicenseKey(ezLicenseInfo, licenseKey, "");
		}
		catch (EzLicExceptionMalformedKey error)
		{
			String message = "This license key is not valid for the Product " + name + ". "
									   + "Please contact " + Company.SUPPORT_CONTACT; 

			LOG.error(message, error);
			
			throw new InvalidLicenseException(message, error);
		}
		catch (EzLicExceptionInvalidHostUserNet error)
		{
			// The license is node locked
            nodeLicense = true;
		}
		catch (EzLicExceptionBase e)
		{
			LOG.warn("License Reader threw an unexpected exception: ", e);
			throw new InvalidLicenseException("The license key for the Product " + name + " could not be validated. "
											  + "Please contact " + Company.SUPPORT_CONTACT, e);
		}
		
		if (nodeLicense)
        {
            // Check if any valid licenses for this product have been issued for this system
            ezLicenseInfo = checkNodeLockedLicenseKey(ezLicenseInfo,
                                                      licenseKey,
                                                      hostName,
                                                      name);
            // No host variant matched, so the caller leaves this product out.
            if (ezLicenseInfo == null)
                return null;
        }
		
		// Create limitations for this product based on the EZ VS license info
		Map limitations = getProductLimitations(ezLicenseInfo);

        // Create the features Map from the License Info options
        Map features = getFeaturesFromOptions(ezLicenseInfo);

        // Older license keys must list the product name among the features
        int keyVersion = ezLicenseInfo.getKeyVersion();
        // Keys below version 20 must name the product among the option keys, or through a
        // ProductName option; newer keys skip this check.
        if( keyVersion < 20 )
        {
            if (!features.containsKey(name))
            {
                LOG.error("No license found for the product " + name);
                throw new InvalidLicenseException("You do not have a license for the product " + name + "!");
            }
        }

		// Return the product object
		return new Product(name, PRODUCT_VERSION, licenseKey, features, limitations);
	}
	
	/**
	 * Retrieves the limitations for the product from the supplied vs ez license info.
	 * @param ezLicenseInfo the ez license information used to extract the product 
	 * 		  limitations from.
	 * @return A Map with the limitations of the product provided by the EzLicenseInfo
	 */
	private static Map getProductLimitations(EzLicenseInfo ezLicenseInfo)	
	{
		Map limitations = new HashMap(5);
		
		// determine and add the allowed host identifier
		if (ezLicenseInfo.getEnforce())
		{
			String lockedNodeName = ezLicenseInfo.getUserHostNetName();
			
			// Create the host name limitation
			Limitation hostLimitation = new CompareLimitation(LicenseConstants.ALLOWED_HOST_IDENTIFIER,
															  "The host which this license is valid for",
															  lockedNodeName,
															  CompareLimitation.EQUAL_TO);
			
			// add the limitation to the map using the proper identifier
			limitations.put(LicenseConstants.ALLOWED_HOST_IDENTIFIER, hostLimitation);
		}
		
		// determine and add the max CPU count (license type code 2 is a per-CPU license)
		if (ezLicenseInfo.getLicenseTypeCode() == 2)
		{
			// Boxed to a Long, so the comparison is numeric. A system with exactly the allowed CPU
			// count passes LESS_THAN_OR_EQUAL.
			long nbrAuthorizedPRC = ezLicenseInfo.getUsageValue();
			// Create the CPU limitation
			Limitation cpuLimitation = new CompareLimitation(LicenseConstants.MAX_CPU_IDENTIFIER,
															 "The maximum number of CPUs allowed",
															  nbrAuthorizedPRC,
															  CompareLimitation.LESS_THAN_OR_EQUAL);
			
			// add the limitation to the map using the proper identifier
			limitations.put(LicenseConstants.MAX_CPU_IDENTIFIER, cpuLimitation);
		}
		
		// Determine and add the expiry date
		// If no date has been provided, the license is permanent, so
		// no limitation should be added to the limitations Map object
		Date expirationDate = ezLicenseInfo.getExpirationDate();
		
		// With LESS_THAN, the check passes only while the compared date is strictly before the
		// expiration date.
		if (expirationDate != null)
		{
			// Construct the limitation for the expiration date so it can
			// be checked agains the system date
			Limitation expLimitation = new CompareLimitation(LicenseConstants.EXPIRY_DATE_IDENTIFIER,
															 "The Expiry Date",
															 expirationDate,
															 CompareLimitation.LESS_THAN);			
			limitations.put(LicenseConstants.EXPIRY_DATE_IDENTIFIER, expLimitation);
            logExpirationWarning(expirationDate);
		}
		
		return limitations;
	}
	
	// Logs a warning if the license expires within 1 month
	private static void logExpirationWarning(Date expirationDate)
	{
	    Calendar currentDate = GregorianCalendar.getInstance();
	    // Warns only for an expiry in the future that falls less than one calendar month ahead;
	    // past dates log nothing here.
	    if (expirationDate.after(currentDate.getTime()))
	    {
	        currentDate.add(Calendar.MONTH, 1);
	        Date limitDate = currentDate.getTime();
	        if (expirationDate.before(limitDate))
	        {
	            LOG.warn("License will expire within 1 month.");
	        }
	    }
	}
	
	/**
	 * Tests the license to determine if there are issues with the node-locked key.
	 * Returns an available EzLicenseInfo object if the key validates with the
	 * supplied hostName, the hostName in uppercase or the host wildcard.
	 * @param ezLicenseInfo evs licenseInfo object that will be changed to contain
	 * 		  the resultant EzLicenseInfo if the key evaluates succesfully
	 * @param licenseKey the license key to check.
	 * @param hostName the hostName of the installation
	 * @param name the name of the product or products for the license key
	 * @return the licenseinfo for the key if the key validates against the supplied
	 * 		   host information : if the key turns out to not be valid for the specified
	 * 						  host, null is returned.
	 */
	private static EzLicenseInfo checkNodeLockedLicenseKey(EzLicenseInfo ezLicenseInfo,
														   String licenseKey,
														   String hostName,
														   String name)
	{
		// First test the licenselock with the machine name
		ezLicenseInfo = validateLicenseKey(ezLicenseInfo, licenseKey, hostName, hostName, name);
		// validateLicenseKey creates a fresh EzLicenseInfo on every attempt, so a null returned by
		// one attempt does not affect the next.
		if (ezLicenseInfo != null)
			return ezLicenseInfo;
		
		// Next, try the license lock with the machine name in uppercase
	    ezLicenseInfo = validateLicenseKey(ezLicenseInfo, licenseKey, hostName, hostName.toUpperCase(), name);
		// Covers keys locked to the host name in upper case.
		if (ezLicenseInfo != null)
			return ezLicenseInfo;
		
		// One more try : containing a direct wildcard..
		ezLicenseInfo = validateLicenseKey(ezLicenseInfo, licenseKey, hostName, LicenseConstants.HOST_WILDCARD, name);
		// Covers keys locked to any host through HOST_WILDCARD.
		if (ezLicenseInfo != null)
			return ezLicenseInfo;
		
		// If we get here, the license is invalid.
		LOG.warn("The machine with name " + hostName + " is not licensed to use product " + name
							+ ". If you think you have a license to use this product on this machine,"
							+ " please contact " + Company.SUPPORT_CONTACT);
		return null;
	}
	
	/**
	 * Instructs the {@link EzLicenseInfo} object to validate the supplied key, using
	 * the supplied host name for validation, and storing the results internally for
	 * further retrieval.
	 * @param ezLicenseInfo the ez license info object which will process the supplied
	 * 						licensekey with the supplied host name a parameter.
	 * @param licenseKey the key to check.
	 * @param hostName the hostName of the installation.
	 * @param hostNameToValidate the host name the key is validated against
	 * @param productName the name of the product for the license key
	 * @return the EzLicenseInfo object, or null if the key is not valid for the host.
	 */
	private static EzLicenseInfo validateLicenseKey(EzLicenseInfo ezLicenseInfo,
												    String licenseKey,
												    String hostName,
												    String hostNameToValidate,
												    String productName)
	{
		try
		{
			// Create a fresh object for the ezLicenseInfo
			ezLicenseInfo = new EzLicenseInfo();
			// A new object is used per attempt, so the one passed in is never modified and may be
			// null.
			checkLicenseKey(ezLicenseInfo, licenseKey, hostNameToValidate);
		}
		// If the host user net was invalid, return
		catch (EzLicExceptionInvalidHostUserNet error)
		{
			// A host mismatch is expected while trying variants, so it returns null without
			// logging.
			return null;
		}
		// An unknown exception occurred, so warn the user
		catch (EzLicExceptionBase error)
		{
			// Other library errors are logged but still yield null, so the remaining host variants
			// are tried.
			LOG.warn("The machine with name "
					+ hostName
					+ " is not licensed to use product "
					+ productName
					+ ". If you think you have a license to use this product on this machine,"
					+ " please contact " + Company.SUPPORT_CONTACT);
			
			LOG.warn("Validating the license key generated an exception. ", error);
			return null;
		}
		
		return ezLicenseInfo;
	}

	/**
	 * Checks the license key against the supplied host name.
	 * This method passes in a number of parameters that default to zero/null.
	 * The license lock directory is taken from the system property
	 * telmerex.licenselock.dir, or user.home if it is not set.
	 * @param licenseKey The license key
	 * @param sysHostName Host name of the system.
	 * @throws EzLicExceptionBase
	 */
	private static void checkLicenseKey(EzLicenseInfo ezLicenseInfo,
                                        String licenseKey,
                                        String sysHostName)
	throws EzLicExceptionBase
	{
        // The lock directory comes from this property, falling back to user.home. The two calls
        // below differ only in that argument.
        String lockFileLocation = System.getProperty("telmerex.licenselock.dir");
        
        if (lockFileLocation != null)
        {
            // Use the configured license lock directory
            LOG.debug("A license lock location was specified: " + lockFileLocation);
            // Apart from the key, host name and lock directory, every argument is a fixed zero,
            // null or false.
            ezLicenseInfo.checkLicenseKey(licenseKey,
                                          null,
                                          null,
                                          0,
                                          0L,
                                          0L,
                                          0,
                                          0L,
                                          sysHostName,
                                          0L,
                                          null,
                                          null,
                                          lockFileLocation,
                                          false);
        }
        else
        {
            // No system location was set, use the user home fallback instead.
            LOG.debug("There was no licenseLock Location specified, using user.home var: "
                                       + System.getProperty("user.home"));
                                       
            ezLicenseInfo.checkLicenseKey(licenseKey,
                                          null,
                                          null,
                                          0,
                                          0L,
                                          0L,
                                          0,
                                          0L,
                                          sysHostName,
                                          0L,
                                          null,
                                          null,
                                          System.getProperty("user.home"),
                                          false);
        }

	}
	
    /**
     * Retrieves the features from the options for the supplied EvsLicenseInfo object
     * and returns them in a Map.
     * @return A Map object with features per product found in the option of the supplied
     * Evs License Info object.
     */
    private static Map getFeaturesFromOptions(EzLicenseInfo ezLicenseInfo)
    {
        Map result = new HashMap(7);
        String options = ezLicenseInfo.getOptions();

        if (options != null)
        {
            LOG.debug("Found options " + options);

            // Parse the options, put them in a hashmap
            StringTokenizer st = new StringTokenizer(options, FEATURE_SEPARATOR);

            // retrieve the option token for each key=value objec
            while (st.hasMoreTokens())
            {
                // Tokens without '=' are skipped.
                String product_option = st.nextToken();

                // Split the key value part
                int splitPos = product_option.indexOf(KEY_VALUE_SEPARATOR);

                // if the separator was found, split the option, and create a
                // new feature from it
                if (splitPos > -1)
                {
                    // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
                    String key = product_option.substring(0, splitPos);

                    // no need for checking of the value is present, since we are
                    // only interested in the presence of the key
                    String value = product_option.substring(splitPos + 1);
                    LOG.debug("Found Key " + key + ", Value " + value);

                    // A ProductName option enables the named product as a feature
                    if( "ProductName".equalsIgnoreCase(key) )
                    {
                        // The key is matched ignoring case, and the product is stored under its
                        // name with value "true". For example, "ProductName=Alpha;Max=5" gives
                        // features Alpha=true and Max=5.
                        Feature feature = new Feature(value, Feature.FEATURE_ENABLED, new HashMap(0));
                        result.put(value, feature);
                    }
                    else
                    {
                        // create feature
                        Feature feature = new Feature(key, value, new HashMap(0));
                        // A later option with the same key replaces the earlier one.
                        result.put(key, feature);
                    }
                }
            }
        }
        else
        {
            // no options for this product
            LOG.debug("No options found for this product");
        }

        return result;
    }
}
