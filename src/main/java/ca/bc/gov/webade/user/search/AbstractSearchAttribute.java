package ca.bc.gov.webade.user.search;

import java.io.Serializable;

/**
 * Holds only the supported flag, which starts false, so a new attribute reports unsupported until
 * setSupported(true) is called.
 */
public abstract class AbstractSearchAttribute implements SearchAttribute, Serializable
{
  private boolean isSupported;
  
  /**
   * Retrieves whether or not the search value is supported for the target directory service or not.
   * @return true if search value is supported in target directory, false otherwise.
   */
  public boolean isSupported() { return isSupported; }
  
  /**
   * Sets whether or not the search value is supported for the target directory service.
   * @param isSupported
   */
  public void setSupported(boolean isSupported) { this.isSupported = isSupported; }
}
