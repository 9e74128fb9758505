package ca.bc.gov.webade.user.search;

/**
 * Basic implementation for selecting an option from a list of predefined options.
 *
 */
public final class DefaultOptionSearchAttribute extends AbstractSearchAttribute implements OptionSearchAttribute
{
  private static final long serialVersionUID = -4502889694749222945L;
  private String[] searchOptions;
  private boolean isOptional;
  private String searchValue;
  
  public boolean isOptional()
  {
    return isOptional;
  }

  public void setOptional(boolean isOptional)
  {
    this.isOptional = isOptional;
  }

  /**
   * Retrieves the set of options the search value may be chosen from.
   */
  public String[] getSearchOptions() { return this.searchOptions; }

  /**
   * Sets the set of options the search value may be chosen from.
   */
  public void setSearchOptions(String[] searchOptions) { this.searchOptions = searchOptions; }

  public String getSearchValue()
  {
    return searchValue;
  }

  /**
   * Sets the search value only if it matches one of the search options; otherwise it is ignored.
   */
  public void setSearchValue(String searchValue) 
  { 
    // The stored value stays unchanged when the value is not among the options or the options are
    // null. Null is never stored. Changing the options later does not clear the stored value.
    if (null != searchOptions) 
    {
      for (int i=0;i<searchOptions.length;i++)
      {
        if (searchOptions[i].equals(searchValue))
        {
          this.searchValue = searchValue;
          return;
        }
      }
    }
  }
}
