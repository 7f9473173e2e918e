package com.telmerex.util;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public class FileExtensionFilter extends FileFilter implements FilenameFilter {
	private String extension = "";
	
	public FileExtensionFilter(String paramExtension) {
		extension = paramExtension;
	}
  
	public boolean accept(File paramDir, String paramName) {
		if (paramName != null) {
			// This is a plain case-sensitive suffix match with no dot added. "xml" also accepts
			// "fooxml", and an empty extension accepts every name.
			if (paramName.endsWith(extension))
				return true;
			else
				return false;
		}

		return false;
	}
  
	public boolean accept(File paramFile) {
		if (paramFile == null) {
			return false;
		}
  
		// Directories are always accepted, so a file chooser can still navigate into them.
		if (paramFile.isDirectory()) {
			return true;
		}
  
		return accept(paramFile.getParentFile(), paramFile.getName());
	}
  
	public String getDescription() {
		return extension + " files";
	}
}
