package com.telmerex.licensing.events;

/**
 * <p>The LicenseEventHandler describes the API for listening to changes in a LicenseTracker.
 */
public interface LicenseEventHandler
{
  /**
   * Is called periodically by the LicenseTimeTracker thread with the current license time status.
   * @param licenseTimeEvent the LicenseTimeEvent with all the relevant information.
   */
  void updateLicenseTime(LicenseTimeEvent licenseTimeEvent);

  /**
   * Is called by the LicenseTracker thread if the file has changed.
   * This should trigger a valid licensing reload
   *
   * @param fileEvent the modified file
   */
  void updateLicenseFile(LicenseFileEvent fileEvent);
}
