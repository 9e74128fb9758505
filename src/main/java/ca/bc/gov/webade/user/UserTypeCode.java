package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * The types of WebADE users. Instances are compared by their code value, such as "GOVERNMENT".
 */
public final class UserTypeCode implements Serializable
{
  private static final long serialVersionUID = 4117016318557427716L;

  /**
   * Government employees.
   */
  public static final UserTypeCode GOVERNMENT = new UserTypeCode("GOVERNMENT", "Government");
  /**
   * Users of a registered business.
   */
  public static final UserTypeCode BUSINESS_PARTNER = new UserTypeCode("BUSINESS_PARTNER", "Business Partner");
  /**
   * Registered individuals.
   */
  public static final UserTypeCode INDIVIDUAL = new UserTypeCode("INDIVIDUAL", "Individual");

  private static final UserTypeCode[] CODES = { GOVERNMENT, BUSINESS_PARTNER, INDIVIDUAL };

  private String codeValue;
  private String description;

  private UserTypeCode(String codeValue, String description)
  {
    this.codeValue = codeValue;
    this.description = description;
  }

  /**
   * Retrieves the user type with the given code value.
   * @param codeValue the code value, such as "GOVERNMENT".
   * @return the matching user type; null for null or an unknown code value.
   */
  public static UserTypeCode getUserTypeCode(String codeValue)
  {
    for (int i = 0; i < CODES.length; i++)
    {
      if (CODES[i].codeValue.equals(codeValue))
      {
        return CODES[i];
      }
    }
    return null;
  }

  /**
   * @return the code value, such as "GOVERNMENT".
   */
  public String getCodeValue() { return codeValue; }

  /**
   * @return a readable name of this user type.
   */
  public String getDescription() { return description; }

  public boolean equals(Object obj)
  {
    return (obj instanceof UserTypeCode) && codeValue.equals(((UserTypeCode) obj).codeValue);
  }

  public int hashCode()
  {
    return codeValue.hashCode();
  }

  /**
   * @return the code value, the same as getCodeValue().
   */
  public String toString()
  {
    return codeValue;
  }
}
