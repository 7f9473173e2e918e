/*
 * Accepts files whose names end with a plain, case-sensitive suffix, for both Swing file choosers
 * and FilenameFilter listings. The File overload always accepts directories, and an empty
 * extension matches every name.
 */
package com.telmerex.util;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public class FileExtensionFilter extends FileFilter implements FilenameFilter {
	private String extension = "";
	
	public FileExtensionFilter(String extension) {
		this.extension = extension;
	}
  
	public boolean accept(File dir, String name) {
		if (name != null) {
			if (name.endsWith(extension))
				return true;
			else
				return false;
		}

		return false;
	}
  
	public boolean accept(File file) {
		if (file == null) {
			return false;
		}
  
		if (file.isDirectory()) {
			return true;
		}
  
		return accept(file.getParentFile(), file.getName());
	}
  
	public String getDescription() {
		// For example, the extension ".xml" gives ".xml files".
		return extension + " files";
	}
}
