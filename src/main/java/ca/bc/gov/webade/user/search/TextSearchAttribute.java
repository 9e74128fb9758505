package ca.bc.gov.webade.user.search;

/**
 * Interface for a simple single-value text-based search.
 *
 */
public interface TextSearchAttribute extends SearchAttribute
{
  /**
   * Retrieves the value to search against or the base value to search against
   * @return
   */
  public String getSearchValue();
  
  /**
   * Sets the value for this query filter.
   * @param searchValue
   */
  public void setSearchValue(String searchValue);
  
  /**
   * Retrieves the wildcard options for this search.
   * @see WildcardOptions
   * @return
   */
  public int getWildcardOption();
  
  /**
   * Sets the wildcard option for this search.
   * @see WildcardOptions
   * @param wildcardOption
   */
  public void setWildcardOption(int wildcardOption);
}
