package ca.bc.gov.webade.user;

/**
 * An individual user; only the details that every user type shares.
 */
public class DefaultIndividualUserInfo extends AbstractWebADEUserInfo
{
  private static final long serialVersionUID = 7349115096423591250L;
}
