package com.telmerex.licensing;

import java.util.HashMap;
import java.util.Map;

/**
 * Information regarding the Product within the License.
 */
public class Product {

    /** Product Name. */
    private String name;

    /** Product Version. */
    private String version;

    /** Product Features. */
    private Map features;

    /** Product Limitations. */
    private Map limitations;

    /** Encrypted License String **/
    private String licenseKey;

    /**
     * Constructs an instance of the Product class.
     *
     * @param name  Product Name.
     * @param version  Product Version.
     * @param licenseKey the encrypted licence key
     * @param features  Features Name and Status.
     * @param limitiations  Limitations Name and Status
     */
    public Product( String name, String version, String licenseKey, Map features, Map limitiations ) {
        // The maps are stored as given, not copied, so later changes by the caller show through
        // getFeature and getLimitation.
        this.name = name;
        this.version = version;
        this.licenseKey = licenseKey;
        this.features = features;
        this.limitations = limitiations;
    }

    /**
     * Returns the Name of the Product.
     *
     * @return name of the product;
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the version of the product.
     *
     * @return Version of the product;
     */
    public String getVersion() {
        return version;
    }

    /**
     * Returns the available features of the product.
     *
     * @return Available features.
     */
    public Map getFeatures() {
        // A shallow copy: callers cannot add or remove entries, but the Feature objects are
        // shared.
        return new HashMap( features );
    }

    /**
     * Returns the configured limitations of the product.
     *
     * @return Configured limitations.
     */
    public Map getLimitations() {
        return new HashMap( limitations );
    }

    /**
     * Returns a specific feature if it is available in the Product.
     *
     * @param Name  Feature name.
     * @return Feature.
     */
    public Feature getFeature( String Name ) {
        // Returns null when absent; LicenseManager turns that null into a violation.
        return (Feature) features.get( Name );
    }

    public Limitation getLimitation( String Name ) {
        // Exact-key lookup. Callers use names such as "EXPIRY DATE", "MAX CPU COUNT" and "ALLOWED
        // HOSTNAME".
        return (Limitation) limitations.get( Name );
    }
}
