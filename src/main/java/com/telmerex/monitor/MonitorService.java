package com.telmerex.monitor;

/**
 * MonitorService are the services that can be monitored via TMA
 */
public enum MonitorService
{
	/**
	 * Transport Service
	 */
	TRANSPORT ("TransportService");

	/**
	 * Instantiates a new monitor service.
	 *
	 * @param serviceName the service name
	 */
	private MonitorService (String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * The name of the service.
	 */
	private String serviceName;

	/**
	 * Gets the service name.
	 *
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString ()
	{
		// Returns the service name, so TRANSPORT prints as "TransportService" rather than as the
		// constant name.
		return serviceName;
	};
}
