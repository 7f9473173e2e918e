package com.telmerex.licensing;

/**
 * SystemInfoBuilder implementation that reports the default CPU count.
 * 
 */
public class DefaultSystemInfoBuilder extends SystemInfoBuilder
{
    @Override
    protected Long lookupCPUCount()
    {
        // Fixed value; the machine is not queried.
        return DEFAULT_CPU_COUNT;
    }
}
