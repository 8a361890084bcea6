package com.cisco.thunderhead.clientoauth.bean;

/**
 * One set of credentials: a name and password plus a client id and secret. The org id, location
 * and cisUuid getters have no setters and are described for machine accounts; isMachineAccount
 * tells the two kinds apart.
 */
public interface AcctCreds {

  /**
   * @return the name
   */
  public String getName();

  /**
   * @param name the name to set
   */
  public void setName(String name);

  /**
   * @return the password
   */
  public String getPassword();

  /**
   * @param password the password to set
   */
  public void setPassword(String password);

  /**
   * Gets the client's id
   * 
   * @return Client's id
   */
  public String getClientId();

  /**
   * Sets the client's id.
   * 
   * @param clientId Client's id
   */
  public void setClientId(String clientId);

  /**
   * Gets the client's secret key.
   * 
   * @return The client secret key.
   */
  public String getClientSecret();

  /**
   * Sets the client's secret key.
   * 
   * @param clientSecret The client secret key.
   */
  public void setClientSecret(String clientSecret);

  /**
   * Whether this credential set is a machine account.
   * 
   * @return True if this is a machine account; false if it is user credentials.
   */
  public boolean isMachineAccount();

  /**
   * Returns the org id for a machine account.
   * 
   * @return A String containing an Org id.
   */
  public String getOrgId();

  /**
   * Returns the location of the machine account credentials.
   * 
   * @return A String containing path + file name.
   */
  public String getMachineAccountLocation();

  /**
   * Returns the cisUuid for the machine account.
   * 
   * @return A String containing the cisUuid.
   */
  public String getCisUuid();
}
