package com.telmerex.licensing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Gets information about the current system hardware via the Runtime class
 * 
 */

public class RuntimeSystemInfoBuilder extends SystemInfoBuilder 
{	
	/**
	 * Uses reflection to look up Runtime class, in order to return how many CPU's the server has.
	 * 
	 * @return The number of Processors (CPU's) available.
	 */
	protected Long lookupCPUCount() 
	{
		// Stays null if any reflective step fails, which leads to DEFAULT_CPU_COUNT of 1 below.
		Long cpuCount = null;
		
		try 
		{
			//Get the runtime class
			Class runtimeClass = Class.forName("java.lang.Runtime");
			Method getRuntime = runtimeClass.getMethod("getRuntime",null);
			// getRuntime is static, so the target argument is ignored.
			Runtime runtime = (Runtime) getRuntime.invoke(runtimeClass, null);
						
			//Get the available processors
			Method getAvailableProcessorsMethod =  runtimeClass.getMethod("availableProcessors", null);
			Integer tmpCPUCount= (Integer)getAvailableProcessorsMethod.invoke(runtime, null);
			// Widened to Long to match SystemInfo.
			cpuCount = new Long(tmpCPUCount);			
		} 
		catch (ClassNotFoundException e) 
		{			
			//Do nothing
		} 
		catch (NoSuchMethodException e)
		{
			//Do nothing
		} 
		catch (InvocationTargetException e)
		{
			//Do nothing
		} 
		catch (IllegalAccessException e) 
		{	
			//Do nothing
		}
		
		//Could not use reflection to get the CPU - so just make up a number, as this info needs to be there..
		if (cpuCount == null)
			cpuCount = DEFAULT_CPU_COUNT;
		
		return cpuCount;
	}
}
