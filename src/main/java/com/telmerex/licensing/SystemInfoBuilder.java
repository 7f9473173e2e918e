package com.telmerex.licensing;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * SystemInfoBuilder is used to gather information about the current system.
 * 
 */
public abstract class SystemInfoBuilder {
    /**
     * Fallback when the CPU count cannot be found.
     */
    protected static final Long DEFAULT_CPU_COUNT = new Long(1);

    /**
     * Gets the number of CPU's (Processors) on the Server.
     * 
     * @return CPU count
     */
    protected abstract Long lookupCPUCount();

    /**
     * Gets the name of the host that built the system info (the local host)
     * 
     * If the domain is set, this method removes the domain for simplicity.
     * 
     * @return The Host Name.
     */
    protected String lookupHostName() {
        String hostString = "";
        hostString = lookUpFullyQualifiedHostName();
        // Keeps only the text before the first dot, so "alpha.beta" becomes "alpha". A name with
        // no dot, or an empty one, is returned unchanged.
        int qualifier = hostString.indexOf(".");
        if (qualifier > -1)
            hostString = hostString.substring(0, qualifier); // Remove the
                                                             // '.domain'
        return hostString;
    }

    /**
     * Looks up the current local hosts fully qualified host name from the DNS.
     * 
     * @return Fully qualified host name String of the local client. Otherwise
     *         empty string.
     */
    protected String lookUpFullyQualifiedHostName() {
        InetAddress localHost;
        String hostString = "";
        try {
            // If the local host cannot be resolved, the empty string is returned instead of
            // throwing.
            localHost = InetAddress.getLocalHost();
            hostString = localHost.getHostName();
            // Lowercased so the host name limitation sees one case, whatever the resolver returns.
            hostString = hostString.toLowerCase();
        } catch (UnknownHostException ignored) {
        }
        return hostString;
    }

    /**
     * Gets information about the system that this has been built on.
     * 
     * @return SystemInfo
     */
    public SystemInfo getSystemInfo() {
        Long cpuCount = lookupCPUCount();
        String hostName = lookupHostName();

        return new SystemInfo(cpuCount, hostName);
    }
}
