package ca.bc.gov.webade.user.search;

/**
 * The OptionSearchAttribute is used to search for a given field based on a list of values.  The search
 * value is meant to be one of the defined searchOptions, and isOptional tells whether the filter
 * may be left out.
 */
public interface OptionSearchAttribute extends SearchAttribute
{
  public boolean isOptional();
  public void setOptional(boolean isOptional);
  
  public String[] getSearchOptions();
  public void setSearchOptions(String[] searchOptions);
  
  public String getSearchValue();
  /**
   * DefaultOptionSearchAttribute ignores any value that is not one of getSearchOptions, so set the
   * options first.
   */
  public void setSearchValue(String searchValue);
}
