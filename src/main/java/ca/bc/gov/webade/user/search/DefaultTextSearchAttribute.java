/*
 * Holds one text filter value with a wildcard mode, starting as an exact match with no value.
 */
package ca.bc.gov.webade.user.search;

import java.io.Serializable;

/**
 * Basic implementation of a TextSearchAttribute.
 *
 */
public final class DefaultTextSearchAttribute extends AbstractSearchAttribute implements TextSearchAttribute, Serializable
{

  private static final long serialVersionUID = -8862379081048925884L;

  private String searchValue;
  private int wildcardOption = WildcardOptions.EXACT_MATCH;
  
  public String getSearchValue()
  {
    return searchValue;
  }

  public void setSearchValue(String searchValue)
  {
    this.searchValue = searchValue;
  }

  public int getWildcardOption()
  {
    return wildcardOption;
  }

  public void setWildcardOption(int wildcardOption)
  {
    // Values other than the four WildcardOptions constants are ignored and the previous mode
    // stays; setting 7 on a new attribute leaves EXACT_MATCH.
    if (WildcardOptions.isValidValue(wildcardOption))
    {
      this.wildcardOption = wildcardOption;
    }
  }  
}
