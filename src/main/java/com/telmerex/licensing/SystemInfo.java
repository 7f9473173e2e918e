package com.telmerex.licensing;

/**
 * SystemInfo can be used to gather information about the current system.
 * 
 */
public class SystemInfo {
    private Long cpuCount;

    private String hostName;

    /**
     * Immutable snapshot. As built by SystemInfoBuilder, the host name is lowercase and cut at the
     * first dot.
     */
    public SystemInfo( Long cpuCount, String hostName ) {
        this.cpuCount = cpuCount;
        this.hostName = hostName;
    }

    public Long getCpuCount() {
        return cpuCount;
    }

    public String getHostName() {
        return hostName;
    }
}
