package com.telmerex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
    Examine the MANIFEST.MF file in a JAR file.

 */
public class ManifestReader {
	
	/**
	 * State is static and shared by all calls. results grows across calls, because each retrieve
	 * method appends to the string it is given.
	 */
	protected static String 	jarName;
	protected static String 	options;
	protected static String	results;
	
	
	static {
		jarName = null;
		options = null;
		results = new String();
	}
	
	
	/**
        Standard Java main() method for command line
        startup.

	@param	args		command line arguments.
	 */
	public static void main(String[] args) {
		// Any argument count other than one shows the help text instead of reading a jar.
		if ( args.length == 0 || args.length >= 2 ) {
			// should have exactly one argument
			displayHelp();
			
		} else if ( args.length == 1 ) {
			// just the jar, return everything
			jarName = args[0];
			// "h" or "-h" as the only argument is a help request, not a jar name.
			if ( jarName.equals("h") || jarName.equals("-h") ) {
				// is the parm a help command?
				displayHelp();
				return;
			}
			Manifest m = getManifest(jarName);
			if ( m != null ) {
				results = retrieveEverything(m, results);
				displayResults(results);
				
			} else {
				System.out.println("The file " + jarName + " does not contain a manifest.");
				
			}
		}
	}
	
	/**
        Read the JAR Manifest from the specified jar file and 
        return it.
        
        @param jarName	name of the JAR file to read.
        @return Manifest
	*/
	public static Manifest getManifest(String jarName) {
		/*read the file*/
		Manifest manifest = null;
		try {
			File f = new File(jarName);
			// JarInputStream only finds the manifest when it is among the first entries of the
			// archive. Otherwise getManifest returns null, which main reports as no manifest.
			JarInputStream jarin = new JarInputStream(new FileInputStream(f));
			try {
				manifest = jarin.getManifest();
			} finally {
				jarin.close();
			}
		} catch (IOException e) {
			System.out.println();
			System.out.println("Could not read the archive: " + e.getMessage());
			// An unreadable archive stops the whole JVM with status 1 rather than returning null.
			System.exit(1);
		}
		return manifest;
	}
	

	/**
        Analyze the option and put out some results!
        
        @param m		manifest to display.
        @param option	processing options.
        
	*/
	public static void processOptions(Manifest m, String option) {
		
		/*if h is given show the help*/
		option = option.replace('-', ' ').trim();
		// Dashes were turned into spaces and trimmed, so "-h" and "h" both match. Any option
		// containing 'h' shows help and does nothing else.
		if (option.indexOf('h') != -1) {
			displayHelp();
			return;
		}

		/*if we want to see everything*/
		if ( option.indexOf('a') != -1 || option.equals("s") ) {
			/*s for store everything to disk*/
			results = retrieveEverything(m, results);
		}
		else if ( option.indexOf('m')!= -1 && option.indexOf('f')== -1 ) {
			// All branches do the same full retrieval. An option that matches none of them still
			// displays results as they stand.
			results = retrieveEverything(m, results);
		}
		else if ( option.indexOf('m')== -1 && option.indexOf('f')!= -1 ) {
			results = retrieveEverything(m, results);
		}
		else if ( option.indexOf('m')!= -1 && option.indexOf('f')!= -1 ) {
			results = retrieveEverything(m, results);
		}
		
		
		/*display the retrieved information*/
		displayResults(results);
		
		/*if we have the s option store the results to disk*/
		if ( option.indexOf('s') != -1 ) {
			// Any option containing 's' writes the results to disk after displaying them.
			storeOnDisk(results);
		}

	}

	/**
	   Retrieve and format all of the manifest information.
	*/
	public static String retrieveEverything(Manifest manifest, String result)
	{
		// Main attributes come first, then the per-entry sections.
		result = retrieveMainAttributes(manifest, result);
		result = retrieveFileManifest(manifest, result);
		
		return result;
	}
	

	/**
	   Retrieve and format the main manifest information.
	*/
	public static String retrieveMainAttributes(Manifest manifest, String result)
	{
		Attributes mAttr =  manifest.getMainAttributes();
		
		for (Iterator it = mAttr.keySet().iterator(); it.hasNext(); ) {
			
			String name = it.next().toString();
			// Lines end with CRLF. A blank line closes the main section.
			result += name + ": " + 
						mAttr.getValue(name) + "\r\n";
		}
		result += "\r\n";
		
		return result;
	}
	
	/**
	    Retrieve and format the entries from the manifest.
	 */
	public static String retrieveFileManifest(Manifest manifest, String result)
	{
		Map entries =  manifest.getEntries();
		
		for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
			String key = it.next().toString();
			result += "Name: " + key + "\r\n";
			
			Attributes attr =  (Attributes)entries.get(key);
			
			for (Iterator it2 = attr.keySet().iterator(); it2.hasNext(); ) {
				String name = it2.next().toString();
				result += name + ": " + 
				attr.getValue(name) + "\r\n";
			}
			result += "\r\n";
		}
		
		// Two extra CRLFs end the whole listing.
		result += "\r\n\r\n";
		
		return result;
	}
	
	
	/**
	 * Display the results, prepending a blank line for formatting. 
	 * @param r result string to display.
	 */
	public static void displayResults(String r)
	{
		System.out.println();
		System.out.println(r);
	}

	/**
	 * OPTIONAL: store the results to disk. Not written by default.
	 */
	public static void storeOnDisk(String r)
	{
		try {
			// Writes OUTPUT.TXT in the working directory and replaces any existing file. getBytes
			// uses the platform default charset.
			FileOutputStream out = new FileOutputStream(new File("OUTPUT.TXT") );
			try {
				out.write(r.getBytes());
			} finally {
				out.close();
			}
			
		} catch (IOException e) {
			System.out.println();
			System.out.println("Could not write output to disk: " + e.getMessage());
		}
	}

	/**
	 * Display help. Called on a help request or a wrong number of arguments.
	 */
	public static void displayHelp()
	{
		String usage = "CORRECT USE: java com.telmerex.util.ManifestReader mypackage.jar ";
		System.out.println();
		System.out.println(usage);
	}

}
