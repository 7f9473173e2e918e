package com.telmerex.licensing;

import com.telmerex.configuration.Configuration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LicenseManager loads the current license and inspects licenses of loaded products / features.
 */
public class LicenseManager implements LicenseConstants {
	/* System Information the license was FIRST validated against. */
	private static SystemInfo currentSystemInfo = null;

	private LicenseReader licenseReader;

	/* Logger for this class. */
	private static Logger log = LoggerFactory.getLogger(LicenseConstants.class);

	/* Active products held in the license file. */
	private Map licensedProducts = new HashMap(6);

	/** Product name for the invoking system */
	private String productName;

	/**
	 * Inspects product and feature license information.
	 *
	 * @param file     path to  valid license file.
	 * @param limited Indicates whether a limited license check should be performed.
	 * @param product Product name for the invoking system.
	 * @throws LicenseViolationException Thrown if a license violation occurs.
	 */
	public LicenseManager( File file, boolean limited, String product) {
		// A null file, or one whose URL cannot be built, arrives here as a null URL, and the
		// reader decides what to do with it.
		this(getLicenseFileURL(file), limited, null, product);
	}

	/**
	 * Inspects product and feature license information from the file identified by the file parameter.
	 *
	 * @param file     path to  valid license file.
	 * @param limited Indicates whether a limited license check should be performed.
	 * @param systemConfig System configuration (not used for loading the license).
	 * @param product Product name for the invoking system.
	 * @throws LicenseViolationException Thrown if a license violation occurs.
	 */
	public LicenseManager( File file,boolean limited, Configuration systemConfig, String product) {
		this(getLicenseFileURL(file), limited, systemConfig, product);	 
	}
	
	/**
	 * Loads the license and checks it against this host. It throws LicenseViolationException when
	 * a limitation of the product named by product is breached. systemConfig is not read.
	 */
	public LicenseManager(URL file,  boolean limited, Configuration systemConfig, String product) {
		// The system info is built once per JVM, so every manager checks against the snapshot
		// taken by the first one.
		generateSystemInfo();

		// This must be set before validation, because the validator only checks products whose
		// name matches this one, ignoring case.
		this.productName = product;
			
		licenseReader  = new EZLicenseReader();			
		// Replaces the empty field map. Later lookups expect product name keys and Product values.
		licensedProducts = licenseReader.loadLicense(file, limited);		 
		validateProductsAgainstSystem();
	
	}

	
	
	/**
	 * Returns a URL instance for the current file passed in the constructor.
	 *
	 * @return URL of the current license file. Returns null if a file has not been defined or if the URL could not  reference the file location.
	 */
	private static URL getLicenseFileURL(File file) {
		URL result;
		if (file == null) {
			return null;
		}
		try {
			// A MalformedURLException is logged and turned into null, not thrown.
			result = file.toURL();
		} catch (MalformedURLException e) {
			if (log != null) {
				log.error("Could not construct URL for " + file.getAbsolutePath());
			}
			result = null;
		}
		return result;
	}

	/**
	 * Determines whether a product is enabled based on the License.
	 *
	 * @param product The name of the product to lookup within License.
	 * @return {@code true} if the product is present within the license and {@code false} if the product was not defined.
	 * @throws LicenseViolationException Thrown if the specified product license was not found and {@code limited} is {@code false}.
	 */
	public boolean isEnabled(String product, boolean limited) {
		// Keys match exactly, with case counted. With limited true a missing product only returns
		// false. With limited false it logs and throws.
		boolean enabled = false;
		if (licensedProducts.containsKey(product)) {
			enabled = true;
		} else {
			if (!limited) {

				String message = new StringBuilder().append("You do not have a license for ").append(product).append(". ").append("Please contact ").append("Example Customer Support (support@vendor.example)").toString();

				log.error(message);
				throw new LicenseViolationException(message);
			}
		}
		return enabled;
	}

	/**
	 * Determines whether a feature exists based on the License.
	 *
	 * @param product Name of the product.
	 * @param feature Name of the feature to lookup within the given product in the License.
	 * @return {@code true} if the product / feature is enabled within the license and {@code false} if the product / feature was not
	 * @throws LicenseViolationException Thrown if either the specified product or feature license was not found.
	 */
	public boolean isEnabled(String product, String feature, boolean limited) {
		Feature requestedFeature = getFeature(product, feature, limited);
		// A missing product or feature has already thrown in getFeature, whatever limited is.
		return requestedFeature.getBooleanValue(false);
	}

	/**
	 * Retrieves a feature from the License.
	 *
	 * @param product Name of the product.
	 * @param feature Name of the feature to lookup within the given product in the License.
	 * @return a Feature representing the product/feature combination
	 * @throws LicenseViolationException Thrown if either the specified product or feature license was not found.
	 */
	public Feature getFeature(String product, String feature, boolean limited) {
		Feature requestedFeature = null;
		/* Find the requested product. */
		isEnabled(product, false);
		// The product check above always passes false, so an unlicensed product throws there even
		// when the caller passed limited true.
		Product requestedProduct = (Product) licensedProducts.get(product);
		if (requestedProduct != null) {
			requestedFeature = requestedProduct.getFeature(feature);
		}
		/* Check if the feature was available. */
		if (requestedFeature == null) {
			/* Log and thrown an error */
			log.error("No license available for " + product + ", feature " + feature + ".");
			throw new LicenseViolationException("No license available for " + product + ", feature " + feature + ".");
		} else {
			return requestedFeature;
		}
	}

	/** Returns the expiry date of the product in the license as represented by the productName parameter.
	 * If no expiry date exists null is returned.
	 * 
	 * @param productName the name of the product in the license that is to be checked for an expiry date.
	 * @return   the expiry date
	 * @throws LicenseViolationException Thrown if the product is not in the license.
	 */
	public Date getProductExpiryDate(String productName) {
		// Returns null when the product has no "EXPIRY DATE" limitation. The cast expects that
		// limitation's value to be a Date.
		Product product = null;
		Date result = null;
		Limitation expiryLimit = null;
		if (this.licensedProducts.containsKey(productName))
		{
			Limitation limitation = null;
			/* check for an absolute expiry date for the product */
			product = (Product)licensedProducts.get(productName);
			limitation = product.getLimitation("EXPIRY DATE");
			if ( limitation != null ) {
				expiryLimit = limitation;
				result = (Date)expiryLimit.getLimitationValue();
			}
		}
		else
		{
			/* Log and thrown an error */			
			log.error("No license found for product "+ productName);
			throw new LicenseViolationException("No license found for product "+ productName);
		}
		
				
		return result;
	}
	/**
	 * Validates the licensed products against the current system.
	 * 
	 * @throws LicenseViolationException Thrown if a license violation occurs.
	 */
	private void validateProductsAgainstSystem() {
		// Makes sure currentSystemInfo is set before the validator reads it.
		generateSystemInfo();
		SystemValidator validator = new SystemValidator(licensedProducts, currentSystemInfo, productName);
		try {
			validator.validateProducts();
		} catch (LicenseViolationException e) {
			log.error("License is not valid for this system!", e);
			// Rewrapped under one message; the specific breached limitation stays available as the
			// cause.
			throw new LicenseViolationException("License is not valid for this system!", e);
		}
	}

	/**
	 * Helper to generate the system info if it doesn't already exist.
	 */
	private static synchronized void generateSystemInfo() {
		if (currentSystemInfo == null) {
			SystemInfoBuilder sysInfoBuilder = SystemInfoBuilderFactory.getSystemInfoBuilder();
			currentSystemInfo = sysInfoBuilder.getSystemInfo();
		}
	}

	/**
	 * Returns the current information for this system.
	 */
	public static SystemInfo getCurrentSystemInfo() {
		generateSystemInfo();
		return currentSystemInfo;
	}

}
