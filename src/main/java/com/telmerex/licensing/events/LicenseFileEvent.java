package com.telmerex.licensing.events;

import java.io.File;

/**
 * <p>The LicenseFileEvent informs about file system changes.
 */
public class LicenseFileEvent
{
  private File newLicenseFile;

  private int fileChange;

  /**
   * Static value for file removed
   */
  public static final int FILE_REMOVED = 1;
  /**
   * Static value for file changed
   */
  public static final int FILE_CHANGED = 2;
  /**
   * Static value for file created
   */
  public static final int FILE_CREATED = 4;

  /**
   * Constructor for the LicenseFileEvent
   *
   * @param newLicenseFile the new license file
   * @param fileChange the fileChange like  FILE_REMOVED, FILE_CREATED,, FILE_CHANGED
   */

  public LicenseFileEvent( File newLicenseFile, int fileChange )
  {
    // The constants are distinct bits, but the predicates compare with equality. So pass exactly
    // one: 0 or a combined value such as 3 answers false to all three.
    this.newLicenseFile = newLicenseFile;
    this.fileChange = fileChange;
  }

  /**
   * Return the new license file.
   *
   * @return the new license file from which you can read the data.
   */
  public File getNewLicenseFile()
  {
    // For a removed event this file no longer exists.
    return newLicenseFile;
  }

  /**
   * Return whether the file is created
   *
   * @return whether the file is created
   */
  public boolean isCreated()
  {
    return fileChange == FILE_CREATED;
  }

  /**
   * Return whether the file is changed
   *
   * @return whether the file is changed
   */
  public boolean isChanged()
  {
    return fileChange == FILE_CHANGED;
  }

  /**
   * Return whether the file is removed
   *
   * @return whether the file is removed
   */
  public boolean isRemoved()
  {
    return fileChange == FILE_REMOVED;
  }
}
