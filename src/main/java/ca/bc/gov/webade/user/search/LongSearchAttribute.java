/*
 * Numeric filter; a primitive long cannot be null, so a separate flag carries null.
 */
package ca.bc.gov.webade.user.search;

public interface LongSearchAttribute extends SearchAttribute
{
  public boolean isNull();
  public void setNull(boolean isNull);
  
  public long getSearchValue();
  public void setSearchValue(long searchValue);
}
