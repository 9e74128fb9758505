/*
 * Checks what the default search attributes keep after accepted and refused values, and how user
 * search queries compare and name themselves. Each test builds fresh objects, calls the setters,
 * and asserts on what the getters return.
 */
package ca.bc.gov.webade.user.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class SearchTest
{
  @Test
  public void textAttributeTakesOnlyTheFourWildcardOptions()
  {
    TextSearchAttribute attribute = new DefaultTextSearchAttribute();
    // A new text attribute is expected to start at EXACT_MATCH before any setter runs.
    assertEquals(WildcardOptions.EXACT_MATCH, attribute.getWildcardOption());
    attribute.setWildcardOption(WildcardOptions.WILDCARD_BOTH);
    // Neither 0 nor 5 is one of the four options, so each call is expected to leave WILDCARD_BOTH
    // unchanged.
    attribute.setWildcardOption(0);
    attribute.setWildcardOption(5);
    assertEquals(WildcardOptions.WILDCARD_BOTH, attribute.getWildcardOption());
    attribute.setWildcardOption(WildcardOptions.WILDCARD_LEFT);
    assertEquals(WildcardOptions.WILDCARD_LEFT, attribute.getWildcardOption());
  }

  @Test
  public void dateAttributeIgnoresASearchDateOutsideItsBounds()
  {
    DateSearchAttribute attribute = new DefaultDateSearchAttribute();
    Date start = new Date(1000000L);
    Date end = new Date(2000000L);
    attribute.setMaxStartDate(start);
    attribute.setMaxEndDate(end);
    // 999999 ms is one below the start bound, so the date is refused; null shows that no date had
    // been set before.
    attribute.setSearchDate(new Date(999999L));
    assertNull(attribute.getSearchDate());
    attribute.setSearchDate(start);
    assertEquals(start, attribute.getSearchDate());
    // One past the end bound is refused, so the start date set by the previous call stays.
    attribute.setSearchDate(new Date(2000001L));
    assertEquals(start, attribute.getSearchDate());
    attribute.setSearchDate(end);
    assertEquals(end, attribute.getSearchDate());
    // Unlike an out-of-bounds date, null is accepted and clears the date.
    attribute.setSearchDate(null);
    assertNull(attribute.getSearchDate());
  }

  @Test
  public void optionAttributeTakesOnlyAValueAmongItsOptions()
  {
    OptionSearchAttribute attribute = new DefaultOptionSearchAttribute();
    // With no options set yet, every value is refused.
    attribute.setSearchValue("Victoria");
    assertNull(attribute.getSearchValue());
    attribute.setSearchOptions(new String[] { "Victoria", "Vancouver" });
    attribute.setSearchValue("Vancouver");
    // Kamloops is not among the options, and null is expected to be ignored here rather than
    // clearing the value, so Vancouver remains.
    attribute.setSearchValue("Kamloops");
    attribute.setSearchValue(null);
    assertEquals("Vancouver", attribute.getSearchValue());
  }

  @Test
  public void queriesAreEqualAndNamedByTheirDirectoryUserType()
  {
    DefaultGovernmentUserSearchQuery government = new DefaultGovernmentUserSearchQuery();
    DefaultGovernmentUserSearchQuery otherGovernment = new DefaultGovernmentUserSearchQuery();
    // Only the search values differ, yet the two government queries must compare equal, so
    // equality is expected not to depend on them.
    otherGovernment.getLastName().setSearchValue("Smith");
    DefaultBusinessPartnerUserSearchQuery business = new DefaultBusinessPartnerUserSearchQuery();
    assertEquals(government, otherGovernment);
    assertNotEquals(government, business);
    // A string that spells the type is still not equal to a query.
    assertNotEquals(government, "GOVERNMENT");
    assertEquals("Government", government.toString());
    assertEquals("Business Partner", business.toString());
  }
}
