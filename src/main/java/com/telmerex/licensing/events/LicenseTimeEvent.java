package com.telmerex.licensing.events;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>The LicenseTimeEvent informs about the current status of the license based on the expire date.
 */
public class LicenseTimeEvent
{
  private Date licenseExpireDate;

  private Date now;

  /**
   * <p>Constructs the LicenseTimeEvent with the given expire date, the current time is used as now date.
   *
   * @param licenseExpireDate the license expire date.
   */
  public LicenseTimeEvent(Date licenseExpireDate)
  {
    this.licenseExpireDate = licenseExpireDate;
    // Fixed at construction, so every answer from this event refers to that instant.
    now = new Date();
  }

  /**
   * <p>Getter for the license expire date.
   *
   * @return the date when the license will or has expire.
   */
  public Date getLicenseExpireDate()
  {
    return licenseExpireDate;
  }

  /**
   * <p>Indicates whether the license has expired.
   *
   * @return  true when the license has expired
   */
  public boolean isLicenseExpired()
  {
    // Strictly after: at the exact expiry millisecond the license still counts as valid. A null
    // expiry date throws a NullPointerException.
    return now.after( licenseExpireDate );
  }

  /**
   * <p>Returns the details when the license has expired or when the license
   * will expire.
   * E.g.: This license is valid for the next 3 years, 5 months and 16 days.
   * E.g.: This license has expired.
   *
   * @return string about the expire date.
   */
  public String getLicenseExpireString()
  {
    StringBuilder sb = new StringBuilder();

    if ( isLicenseExpired() )
    {
      sb.append( "This license has expired." );
    }
    else
    {
      sb.append( "This license is valid for the next " );
      // The gap is read as a date counted from the epoch in UTC. A 40-day gap lands on
      // 10 February 1970, giving 0 years, 1 month and 9 days.
      long difference = licenseExpireDate.getTime() - now.getTime();
      Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
      calendar.setTime( new Date( difference ) );
      // Years count from 1970. MONTH is zero-based, so it can be used as elapsed months directly;
      // DATE counts from 1, so one is taken off for elapsed days.
      int years = calendar.get( Calendar.YEAR ) - 1970;
      int months = calendar.get( Calendar.MONTH );
      int days = calendar.get( Calendar.DATE ) - 1;
      sb.append( years );
      // Singular only for exactly 1, so 0 reads "0 years".
      sb.append( years != 1 ? " years" : " year" );
      sb.append( ", " );
      sb.append( months );
      sb.append( months != 1 ? " months" : " month" );
      sb.append( " and " );
      sb.append( days );
      sb.append( days != 1 ? " days" : " day" );
      sb.append( '.' );
    }
    return sb.toString();
  }

  /**
   * <p>Returns the details when the license has expired or when the license
   * will expire.  Uses the {@link #getLicenseExpireString}.
   *
   * @return string about the expire date.
   */
  public String toString()
  {
    return getLicenseExpireString();
  }
}
