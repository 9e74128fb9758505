package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * A globally unique identifier. Any text is kept as given; isValid() tells whether it holds 32 hex
 * digits once dashes and braces are left out.
 */
public final class GUID implements Serializable
{
  private static final long serialVersionUID = -2372926524322342713L;

  private String guidString;

  /**
   * Keeps the given text; never throws, so callers ask isValid() afterwards.
   * @param guidString the GUID text, with or without dashes and braces.
   */
  public GUID(String guidString)
  {
    this.guidString = guidString;
  }

  /**
   * @return true if this GUID holds exactly 32 hex digits, dashes and braces aside.
   */
  public boolean isValid()
  {
    return getHexDigits().matches("[0-9a-fA-F]{32}");
  }

  /**
   * Retrieves the dashed 8-4-4-4-12 form, in upper case; the text as given if it is not valid.
   * @return the Microsoft form of this GUID.
   */
  public String toMicrosoftGUIDString()
  {
    if (!isValid())
    {
      return guidString;
    }
    String hex = getHexDigits().toUpperCase();
    return new StringBuffer().append(hex.substring(0, 8)).append('-')
        .append(hex.substring(8, 12)).append('-').append(hex.substring(12, 16)).append('-')
        .append(hex.substring(16, 20)).append('-').append(hex.substring(20)).toString();
  }

  private String getHexDigits()
  {
    return guidString == null ? "" : guidString.replaceAll("[-{}]", "");
  }

  /**
   * Two GUIDs are equal when their hex digits are, in any case.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof GUID) && getHexDigits().equalsIgnoreCase(((GUID) obj).getHexDigits());
  }

  public int hashCode()
  {
    return getHexDigits().toUpperCase().hashCode();
  }

  public String toString()
  {
    return guidString;
  }
}
