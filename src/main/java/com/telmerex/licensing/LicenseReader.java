/*
 * Contract for reading a license URL into the product map LicenseManager queries.
 */
package com.telmerex.licensing;

import java.net.URL;
import java.util.Map;

public interface LicenseReader 
{
 public Map loadLicense( URL file, boolean limited) throws LicenseNotFoundException, InvalidLicenseException;
       
}
