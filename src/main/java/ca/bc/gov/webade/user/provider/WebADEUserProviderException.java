package ca.bc.gov.webade.user.provider;

/**
 * Raised by a WebADEUserProvider when it is misconfigured or cannot resolve a request.
 */
public class WebADEUserProviderException extends Exception
{
  private static final long serialVersionUID = -1742915934628014583L;

  /**
   * @param message the reason for the failure.
   */
  public WebADEUserProviderException(String message)
  {
    super(message);
  }
}
