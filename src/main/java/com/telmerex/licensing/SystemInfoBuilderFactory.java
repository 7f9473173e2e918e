/*
 * Picks the SystemInfoBuilder that LicenseManager uses to measure the host, loading
 * RuntimeSystemInfoBuilder by name through reflection and falling back to DefaultSystemInfoBuilder
 * when that class cannot be found or instantiated.
 */
package com.telmerex.licensing;

/**
 * Factory to gets the various system info builders
 * 
 */
public class SystemInfoBuilderFactory {
    private static final String PACKAGE_NAME = "com.telmerex.licensing.";

    /**
     * Gets a SystemInfo builder.
     * 
     * @return SystemInfoBuilder
     */
    public static SystemInfoBuilder getSystemInfoBuilder() {
        Class sysInfoBuilderClass;
        SystemInfoBuilder buildObject;
        try {
            // Choose which system info builder to use
        	sysInfoBuilderClass = getBuilderClass("RuntimeSystemInfoBuilder");
            // newInstance calls the no-argument constructor; an InstantiationException or
            // IllegalAccessException here selects the fallback builder.
            buildObject = (SystemInfoBuilder) sysInfoBuilderClass.newInstance();
        } catch (ClassNotFoundException e) {
            buildObject = new DefaultSystemInfoBuilder();
        } catch (InstantiationException e) {
            buildObject = new DefaultSystemInfoBuilder();
        } catch (IllegalAccessException e) {
            buildObject = new DefaultSystemInfoBuilder();
        }

        return buildObject;
    }

    private static Class getBuilderClass(String className) throws ClassNotFoundException {
        // Simple names resolve inside this package, so RuntimeSystemInfoBuilder becomes
        // com.telmerex.licensing.RuntimeSystemInfoBuilder.
        String fullyQualifiedName = PACKAGE_NAME + className;
        return Class.forName(fullyQualifiedName);
    }
}
