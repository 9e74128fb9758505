/*
 * Holds the filters common to user search queries as six text attributes, each created empty with
 * the object, while subclasses supply the directory user type. Getters return the held attribute
 * objects themselves, so callers set values and wildcard options on them directly. The user type
 * alone drives equality, hashing and the text form.
 */
package ca.bc.gov.webade.user.search;

import java.io.Serializable;

public abstract class AbstractUserSearchQuery implements UserSearchQuery, Serializable
{
  private static final long serialVersionUID = -991974497423437967L;
  private TextSearchAttribute userId = new DefaultTextSearchAttribute();
  private TextSearchAttribute lastName = new DefaultTextSearchAttribute();
  private TextSearchAttribute firstName = new DefaultTextSearchAttribute();
  private TextSearchAttribute middleInitial = new DefaultTextSearchAttribute();
  private TextSearchAttribute phoneNumber = new DefaultTextSearchAttribute();
  private TextSearchAttribute emailAddress = new DefaultTextSearchAttribute();
  
  public TextSearchAttribute getUserId() { return userId; }
  public TextSearchAttribute getEmailAddress() { return emailAddress; }
  public TextSearchAttribute getPhoneNumber() { return phoneNumber; }
  public TextSearchAttribute getFirstName() { return firstName; }
  public TextSearchAttribute getLastName() { return lastName; }
  public TextSearchAttribute getMiddleInitial() { return middleInitial; }

  /**
   * Equality depends only on the directory user type. Filter values are ignored, so any two
   * queries of one type are equal and share a hash code.
   */
  public boolean equals(Object obj)
  {
    // Accepts any UserSearchQuery implementation, not only subclasses of this class; a null
    // argument fails the instanceof test and gives false.
    return (obj instanceof UserSearchQuery) ? getDirectoryUserType().equals(((UserSearchQuery) obj).getDirectoryUserType()) : false;
  }

  public int hashCode()
  {
    return getDirectoryUserType().hashCode();
  }

  public String toString()
  {
    return getDirectoryUserType().getDescription();
  }
}
