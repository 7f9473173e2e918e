/*
 * Builds zip archives from a file or a directory tree, and expands archives into a directory.
 * Every createArchive overload leads to the three-argument File version. That version writes
 * entries through addFolder, which recurses into subdirectories and hands each regular file to
 * addFile. unzip walks the archive's entries, refuses any entry whose resolved path falls outside
 * the destination, and copies each file entry out. Both directions call
 * HeartbeatGenerator.registerThreadHeartbeat once for each file they handle.
 */
package com.telmerex.util;

import com.telmerex.monitor.heartbeat.generator.HeartbeatGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtils{
	private static Logger log=LoggerFactory.getLogger(ZipUtils.class);
	
	/**
	 * Places the archive beside the source. A directory /tmp/logs gives /tmp/logs.zip in its
	 * parent, and a file /tmp/a.txt gives /tmp/a.txt.zip. The directory's canonical form is used
	 * so that a relative path such as "logs" still has a parent to hold the archive.
	 */
	public static File createArchive(File source)throws IOException{
		String destination = null;
		if(source.isDirectory()){
			destination = source.getCanonicalFile().getParent() + File.separatorChar + source.getName() + ".zip";
		}
		else
			destination = source.getCanonicalPath() + ".zip";
		log.debug("Creating archive " + destination + " based on " + source.getCanonicalPath());
		return createArchive(source, new File(destination));
	}
	
	public static File createArchive(String source)throws IOException{
		return createArchive(new File(source));
	}
	
	/**
	 * Never overwrites, so an existing destination file is returned as it is.
	 */
	public static File createArchive(File source, File destination) throws IOException{
		return createArchive(source, destination, false);
	}
	
	public static File createArchive(String source, String destination) throws IOException{
		return createArchive(new File(source), new File(destination));
	}
	
	/**
	 * Synchronized on the class, so across all threads only one archive is written at a time. A
	 * directory destination becomes <destination>/<source name>.zip. With overwrite false, an
	 * existing file is returned untouched, whatever it contains.
	 */
	public synchronized static File createArchive(File source, File destination, boolean overwrite) throws IOException{
		if(destination.isDirectory())
			destination = new File(destination.getCanonicalPath() + File.separatorChar + source.getName() + ".zip");
		if(!overwrite && destination.exists())
			return destination;
		FileOutputStream fileStream = new FileOutputStream(destination);
		ZipOutputStream zipStream = new ZipOutputStream(fileStream);
		boolean complete = false;
		try{
			// The first segment of each entry name is the source directory's name. A directory
			// logs holding a.txt and x/b.txt yields logs/a.txt and logs/x/b.txt. A single file
			// a.txt yields /a.txt, because its prefix is empty.
			if(source.isDirectory())
				addFolder(source, zipStream, source.getName());
			else
				addFile(source, zipStream, "");
			complete = true;
		}
		finally{
			// Closing writes the zip's central directory and releases the file before the possible
			// delete below.
			zipStream.close();
			// A partial archive is removed, so that a later call without overwrite does not return it.
			if(!complete)
				destination.delete();
		}
		return destination;
	}
	
	public static File createArchive(String source, String destination, boolean overwrite) throws IOException{
		return createArchive(new File(source), new File(destination), overwrite);
	}
	
	/**
	 * Unzip the specified archive to the specified destination directory.
	 * If the directory doesn't exist it will be created.
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	public static void unzip(File source, File destination) throws IOException{
		// mkdirs creates any missing parents. If the path already exists as a file, or creation
		// fails, the isDirectory check that follows throws.
		destination.mkdirs();
		if(!destination.isDirectory())
			throw new IOException("Destination for expanding an archive should be a directory!");

		ZipFile zipFile = null;
		try{
			zipFile = new ZipFile(source);

			Enumeration entries = zipFile.entries();

			byte [] buffer = new byte[1024];
			int read = 0;

			int total = 0;

			while(entries.hasMoreElements()){
				HeartbeatGenerator.registerThreadHeartbeat(HeartbeatGenerator.DEFAULT_THREAD_TIMEOUT_SECONDS);
				ZipEntry entry = (ZipEntry)entries.nextElement();
				// Entry names are appended unchanged, so a name like ../x resolves above the
				// destination. The check below rejects it before anything is written for it, and
				// entries extracted earlier stay in place.
				String outName = destination.getCanonicalPath() + File.separatorChar + entry.getName();

				File outFile = new File(outName);
				if(!isInsideDirectory(destination, outFile))
					throw new IOException("Archive entry " + entry.getName() + " is outside of the destination directory!");
				if(entry.isDirectory())
					outFile.mkdirs();
				else{
					// Parents are created for file entries as well, because an archive may list a
					// file without a separate entry for its directory.
					outFile.getParentFile().mkdirs();

					FileOutputStream outStream = new FileOutputStream(outFile);
					try{
						InputStream inStream = zipFile.getInputStream(entry);
						try{

							// Copies in 1024-byte chunks until the number of bytes written reaches
							// the entry's recorded uncompressed size.
							for(total = 0; total < entry.getSize(); total += read){
								read = inStream.read(buffer);
								outStream.write(buffer, 0, read);
							}
						}
						finally{
							inStream.close();
						}
					}
					finally{
						outStream.close();
					}
				}

				log.debug("Uncompressed " + outName);
			}
		}
		finally{
			if(zipFile != null)
				zipFile.close();
		}
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. A separator is
	 * appended before the prefix test, so a base of /data/out does not accept /data/output/f. The
	 * equality test lets the directory itself count as inside, and a base that already ends with a
	 * separator, such as a filesystem root, is used as it is.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException{
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if(filePath.equals(basePath))
			return true;
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separatorChar;
		return filePath.startsWith(prefix);
	}

	/**
	 * Recurses into subdirectories, adding / and the directory name to the prefix at each level.
	 * Only regular files produce entries, so an empty subdirectory leaves no trace in the archive.
	 */
	private static void addFolder(File source, ZipOutputStream archive, String prefix) throws IOException{
		File [] items = source.listFiles();
		for(int i = 0; i < items.length; i++){
			File item = items[i];
			if(item.isDirectory())
				addFolder(item, archive, prefix+"/"+item.getName());
			else{
				addFile(item, archive, prefix);
			}
		}
	}

	/**
	 * Each file becomes one entry named prefix/name, copied in 8192-byte chunks, and the entry is
	 * closed before the input stream.
	 */
	private static void addFile(File source, ZipOutputStream archive, String prefix) throws IOException{
		HeartbeatGenerator.registerThreadHeartbeat(HeartbeatGenerator.DEFAULT_THREAD_TIMEOUT_SECONDS);
		FileInputStream inStream = new FileInputStream(source);
		byte [] buffer = new byte[8192];
		int read = 0;		

		try{
			log.debug("Adding " + prefix + "/" + source.getName());
			archive.putNextEntry(new ZipEntry(prefix + "/" + source.getName()));

			while(inStream.available() > 0){
				read = inStream.read(buffer);
				archive.write(buffer, 0, read);
			}
			archive.closeEntry();
		}
		finally{
			inStream.close();
		}

	}

}
