package ca.bc.gov.webade.user.search;

/**
 * Common base of the text, date, option and long filters. Only the supported flag is shared.
 */
public interface SearchAttribute
{
  /**
   * Retrieves whether or not the search value is supported for the target directory service or not.
   * @return true if search value is supported in target directory, false otherwise.
   */
  public boolean isSupported();
  
  /**
   * Sets whether or not the search value is supported for the target directory service.
   * @param isSupported
   */
  void setSupported(boolean isSupported);
}
