package ca.bc.gov.webade.user.search;

import java.io.Serializable;

/**
 * A container class for wildcard search options.
 */
public final class WildcardOptions implements Serializable
{
  private static final long serialVersionUID = 502916169766241929L;
  /**
   * Indicates that queries will perform an exact match.
   */
  public static final int EXACT_MATCH = 1;
  /**
   * Indicates a left-wildcard search, matching values that end with the search value.
   */
  public static final int WILDCARD_LEFT=2;
  /**
   * Indicates a right-wildcard search, matching values that start with the search value.
   */
  public static final int WILDCARD_RIGHT=3;
  /**
   * Indicates a search with both a left and a right wildcard, matching values that contain the
   * search value.
   */
  public static final int WILDCARD_BOTH=4;
  
  /**
   * Constructor set to private to ensure this class is never instantiated.
   */
  private WildcardOptions() { }
  
  /**
   * Checks the static set of values to verify that wildcardOption matches and is valid.
   * @param wildcardOption
   * @return
   */
  public static boolean isValidValue(int wildcardOption)
  {
    // Only the four constants, 1 to 4, are valid; 0, negatives and 5 upward are rejected. A new
    // constant must be added here too, or DefaultTextSearchAttribute will ignore it.
    return ((wildcardOption == EXACT_MATCH) ||
        (wildcardOption == WILDCARD_LEFT) ||
        (wildcardOption == WILDCARD_RIGHT) ||
        (wildcardOption == WILDCARD_BOTH));
  }
}
