package com.cisco.thunderhead.connector;

import com.cisco.thunderhead.plugin.Plugin;

/**
 * Provides the methods necessary for a connector to work with the RegistrationServlet.
 * 
 */
public interface RegisteringApplication extends Plugin {

  /**
   * Takes the registration parameters off the query string and creates a RegistrationRequest.
   * 
   * @param queryStr Contains the registration URL query string
   * @param baseUrl Contains the base URL that the registration servlet is running under
   * @return A string containing a registration request
   */
  public String createRegistrationRequest(String queryStr, String baseUrl);

  /**
   * @deprecated Returns the URL for the management service. return a String containing the URL for
   *             the management service.
   */
  @Deprecated
  public String getManagementURL();

}
