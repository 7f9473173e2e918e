/*
 * Holds a working directory and a cleanup flag. They come from built-in defaults (current
 * directory, cleanup on), from a given path, or from the "Cleanup" and "Location" configuration
 * attributes.
 */
package com.telmerex.util;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

import java.io.File;

public class WorkFolder implements Configurable {

	public static final String CLEANUP_ATTR = "Cleanup";
	public static final String LOCATION_ATTR = "Location";
	public static final boolean DEFAULT_CLEANUP = true;
	public static final String DEFAULT_LOCATION = ".";

	private boolean cleanup;
	private File folder;

	public WorkFolder()
	{
		this.cleanup = DEFAULT_CLEANUP;
		this.folder = new File(DEFAULT_LOCATION);
	}
	
	public WorkFolder(String defaultFolder)
	{
		this.cleanup = DEFAULT_CLEANUP;
		this.folder = new File(defaultFolder);
	}

	/**
	 * Both fields are set only inside configure. A ConfigurationException from it reaches the
	 * caller, and no instance is built.
	 */
	public WorkFolder(Configuration config) throws ConfigurationException 
	{
		this.configure(config);
	}
	
	/**
	 * Configure the WorkFolder instance from the configuration supplied
	 * @param cfg
	 * @throws ConfigurationException
	 */
	@Override
	public void configure(Configuration cfg) throws ConfigurationException {
		cleanup = cfg.getBooleanValue(CLEANUP_ATTR, DEFAULT_CLEANUP);
		// new File does not create or check the directory; a missing Location attribute falls back
		// to ".".
		folder = new File(cfg.getAttribute(LOCATION_ATTR, DEFAULT_LOCATION));
	}

	public boolean isCleanup() {
		return cleanup;
	}

	public File getFolder() {
		return folder;
	}


}
