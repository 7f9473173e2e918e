/*
 * Adds a package name to the JVM-wide package.access security property unless it is already
 * listed, changing only this process's in-memory copy.
 */
package com.telmerex.util;

import java.security.Security;

/**
 * Security policy util methods
 */
public class SecurityPolicyUtil {

    /**
     * Enforces appending a package to the package access policy in the java security file
     *
     * @param ourPackage The package
     */
    public static void enforcePackageAccessPolicy(String ourPackage) {
        String PACKAGE_ACCESS_KEY = "package.access";

        String currentPackageAccess = Security.getProperty(PACKAGE_ACCESS_KEY);

        StringBuffer newPackageAccess = new StringBuffer();

        // A null or blank value is replaced outright, so no leading comma appears.
        if (currentPackageAccess == null || currentPackageAccess.trim().length() == 0) {
            newPackageAccess.append(ourPackage);
        } else {
            newPackageAccess.append(currentPackageAccess);
            String[] packages = currentPackageAccess.split(",");
            boolean notFound = true;

            for (String pack : packages) {
                // Comparison is exact and untrimmed, so an entry " b" does not match "b".
                if (ourPackage.equals(pack)) {
                    notFound = false;
                    break;
                }
            }

            if (notFound) {
                // For "sun.,com.x." plus "org.y.", the result is "sun.,com.x.,org.y.".
                newPackageAccess.append(",").append(ourPackage);
            }

        }

        Security.setProperty(PACKAGE_ACCESS_KEY, newPackageAccess.toString());

    }
}
