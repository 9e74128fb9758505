package ca.bc.gov.webade.user.search;

import java.util.Date;

/**
 * 
 * Interface for defining a given user query date search attributes.  The implementation of search
 * attributes are not meant to be thread safe so there should only be one thread operating against
 * a search attribute instance at any given moment.
 * 
 *
 */
public interface DateSearchAttribute extends SearchAttribute
{
  /**
   * Retrieves the maximum end date.  A search date later than this date
   * is not accepted.
   * @return
   */
  public Date getMaxEndDate();
  
  /**
   * Sets the maximum end date.
   * @see getMaxEndDate
   * @param maxEndDate
   */
  public void setMaxEndDate(Date maxEndDate);
  
  /**
   * Retrieves the maximum start date.  A search date earlier than this date
   * is not accepted.
   * @return
   */
  public Date getMaxStartDate();
  
  /**
   * Sets the maximum start date.
   * @see getMaxStartDate
   * @param maxStartDate
   */
  public void setMaxStartDate(Date maxStartDate);
  
  /**
   * retrieves the effective date for analyzing record effectiveness.
   * 
   * @return
   */
  public Date getSearchDate();
  
  /**
   * Sets the search date.
   * @param searchDate
   */
  public void setSearchDate(Date searchDate);
}
