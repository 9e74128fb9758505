package ca.bc.gov.webade.user.search;

import java.util.Date;

public final class DefaultDateSearchAttribute extends AbstractSearchAttribute implements DateSearchAttribute
{

  private static final long serialVersionUID = 1103419973538090755L;

  private Date maxStartDate;
  private Date maxEndDate;
  private Date searchDate;
  
  public Date getMaxEndDate()
  {
    return maxEndDate;
  }

  public void setMaxEndDate(Date maxEndDate)
  {
    this.maxEndDate = maxEndDate;
  }

  public Date getMaxStartDate()
  {
    return maxStartDate;
  }

  public void setMaxStartDate(Date maxStartDate)
  {
    this.maxStartDate = maxStartDate;
  }

  public Date getSearchDate()
  {
    return searchDate;
  }

  public void setSearchDate(Date searchDate)
  {
    // A date before the start bound or after the end bound is ignored, and the previous search
    // date stays. A date equal to a bound is accepted. Changing the bounds later does not recheck
    // the stored date. A null date clears the search date whatever the bounds.
    boolean canSet=true;
    if (null != maxStartDate && null != searchDate) 
    {
      if (maxStartDate.after(searchDate))
      {
        canSet=false;
      }
    }
    
    if (null != maxEndDate && null != searchDate) 
    {
      if (maxEndDate.before(searchDate))
      {
        canSet=false;
      }
    }

    if (canSet)
    {
      this.searchDate = searchDate;
    }
  }
}
