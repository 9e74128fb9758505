/*
 * Adds to the shared user details the fields read from the government directory: expiry date,
 * account type, employee id and city. SearchResultsParser fills one per user element of internal
 * search results, leaving a field null when its element is missing or empty.
 */
package ca.bc.gov.webade.user;

import java.util.Date;

/**
 * A government user, with the details of the government directory.
 */
public class DefaultGovernmentUserInfo extends AbstractWebADEUserInfo
{
  private static final long serialVersionUID = 2818468216350011870L;

  /**
   * Parsed with CAPWebServicesProvider.DATETIME_FORMAT_PATTERN; unreadable text fails the whole
   * search.
   */
  private Date expiryDate;
  private String accountType;
  private String employeeId;
  private String city;

  public Date getExpiryDate() { return expiryDate; }
  public void setExpiryDate(Date expiryDate) { this.expiryDate = expiryDate; }
  public String getAccountType() { return accountType; }
  public void setAccountType(String accountType) { this.accountType = accountType; }
  public String getEmployeeId() { return employeeId; }
  public void setEmployeeId(String employeeId) { this.employeeId = employeeId; }
  public String getCity() { return city; }
  public void setCity(String city) { this.city = city; }
}
