package com.telmerex.licensing;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SystemValidator is used to validate the LicenseInfo on the current system.
 */
public class SystemValidator {

    /* Logger for this class. */
    private Logger log = LoggerFactory.getLogger(SystemValidator.class);

    /* Products registered within License */
    private Map products = null;

    private static SystemInfo systemInfo;

    private String productName;

    /**
     * Inspects product and feature license information.
     * 
     * @param products
     * @param currentSystem
     *            SystemInfo
     */
    public SystemValidator(Map products, SystemInfo currentSystem, String productName) {
        this.products = products;
        this.systemInfo = currentSystem;
        this.productName = productName;
    }

    /**
     * Delegate method to the verify the license is valid on the system that it is currently
     * loaded on.
     * 
     * @throws LicenseViolationException
     *             Thrown if a license violation occurs.
     */
    public void validateProducts() throws LicenseViolationException {
        // The order decides which breach is reported: expiry, then CPU count, then host name. The
        // first failing check throws and the later ones do not run.
        validateExpiryDate();
        validateCPUs();
        validateHostName();
    }

    private void validateCPUs() throws LicenseViolationException {
        Set productKeys = products.keySet();
        Long currentSystemCPUCount = systemInfo.getCpuCount();
        checkProductLimitation(productKeys, "MAX CPU COUNT", currentSystemCPUCount);
    }

    private void validateHostName() throws LicenseViolationException {
        Set keySet = products.keySet();
        String currentSystemHostName = systemInfo.getHostName();
        checkProductLimitation(keySet, "ALLOWED HOSTNAME", currentSystemHostName);
    }

    private void validateExpiryDate() throws LicenseViolationException {
        Set keySet = products.keySet();
        // Expiry is compared against the time of this call.
        checkProductLimitation(keySet, "EXPIRY DATE", new Date());
    }

    /**
     * Only products whose name equals productName, ignoring case, are checked, and other licensed
     * products are skipped. A null productName matches none. A product without the named
     * limitation passes.
     */
    private void checkProductLimitation(Set productKeys, String limitationName,
            Object actualValue) {
        Iterator keyIterator = productKeys.iterator();
        while (keyIterator.hasNext()) {
            Product product = (Product) this.products.get(keyIterator.next());
            log.debug("Testing license for product: " + this.productName);
            if (product.getName().equalsIgnoreCase(this.productName)) {
                Limitation limitation = product.getLimitation(limitationName);
                if (limitation != null) // We don't have to throw a warning
                {
                    // Throws LicenseViolationException on a breach, which ends the whole
                    // validation.
                    limitation.checkLimitation(actualValue);
                }
            }
        }
    }
}
