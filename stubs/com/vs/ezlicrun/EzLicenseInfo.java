/*
 * STAND-IN for the licence runtime, which no registry serves. It refuses every key for every
 * host: no key, setting or host name makes it accept. See README.md.
 */
package com.vs.ezlicrun;

import java.util.Date;

public class EzLicenseInfo {

    /**
     * Always refuses: the key is not valid for the given host.
     */
    public void checkLicenseKey(String key, String a, String b, int c, long d, long e, int f, long g,
            String hostName, long h, String i, String j, String lockDirectory, boolean k)
            throws EzLicExceptionBase {
        throw new EzLicExceptionInvalidHostUserNet("License key is not valid for host '" + hostName + "'");
    }

    // The values of a key that was never accepted.

    public int getKeyVersion() {
        return 0;
    }

    public boolean getEnforce() {
        return false;
    }

    public String getUserHostNetName() {
        return null;
    }

    public int getLicenseTypeCode() {
        return 0;
    }

    public long getUsageValue() {
        return 0L;
    }

    public Date getExpirationDate() {
        return null;
    }

    public String getOptions() {
        return null;
    }
}
