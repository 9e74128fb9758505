/*
 * Adds to the shared user details the expiry date and the identifiers and names of the user's
 * business. SearchResultsParser creates one of these for each user element of business search
 * results and sets every field here from a child element of the same user. A field stays null when
 * its element is missing or holds only whitespace.
 */
package ca.bc.gov.webade.user;

import java.util.Date;

/**
 * A business partner user, with the details of the business the user belongs to.
 */
public class DefaultBusinessPartnerUserInfo extends AbstractWebADEUserInfo
{
  /**
   * Fixed so instances serialized earlier stay readable; changing it breaks their deserialization.
   */
  private static final long serialVersionUID = -6587934010964880323L;

  /**
   * Parsed from userAccountExpires using CAPWebServicesProvider.DATETIME_FORMAT_PATTERN; text that
   * does not parse makes the whole search fail with a WebADEUserProviderException.
   */
  private Date expiryDate;
  /**
   * Built from the bOUGUID text as given, without checking it, so callers should ask isValid()
   * before relying on its form; null when the element is missing.
   */
  private GUID businessGUID;
  private String businessLegalName;
  private String businessTradingName;
  /**
   * Each of these string fields comes from its own bOU... element and is null, not empty, when
   * that element is empty.
   */
  private String businessActivationCode;
  private String businessNumber;
  private String incorporationNumber;
  private String extraProvincialRegistrationNumber;

  public Date getExpiryDate() { return expiryDate; }
  public void setExpiryDate(Date expiryDate) { this.expiryDate = expiryDate; }
  public GUID getBusinessGUID() { return businessGUID; }
  public void setBusinessGUID(GUID businessGUID) { this.businessGUID = businessGUID; }
  public String getBusinessLegalName() { return businessLegalName; }
  public void setBusinessLegalName(String businessLegalName) { this.businessLegalName = businessLegalName; }
  public String getBusinessTradingName() { return businessTradingName; }
  public void setBusinessTradingName(String businessTradingName) { this.businessTradingName = businessTradingName; }
  public String getBusinessActivationCode() { return businessActivationCode; }
  public void setBusinessActivationCode(String businessActivationCode) { this.businessActivationCode = businessActivationCode; }
  public String getBusinessNumber() { return businessNumber; }
  public void setBusinessNumber(String businessNumber) { this.businessNumber = businessNumber; }
  public String getIncorporationNumber() { return incorporationNumber; }
  public void setIncorporationNumber(String incorporationNumber) { this.incorporationNumber = incorporationNumber; }
  public String getExtraProvincialRegistrationNumber() { return extraProvincialRegistrationNumber; }
  public void setExtraProvincialRegistrationNumber(String extraProvincialRegistrationNumber) { this.extraProvincialRegistrationNumber = extraProvincialRegistrationNumber; }
}
