/*
 * Holds a package version and URL, plus either an authorization header or a proxy host and port.
 * The constructors set every field and there are no setters here, so values are read back only
 * through the getters.
 */
package com.cisco.thunderhead.connector.updates;

import com.cisco.thunderhead.BaseBean;

public class SoftwarePackage extends BaseBean {

  private String version;
  private String url;
  private String authHeader;
  private String proxyHost;
  /**
   * Stays 0, and proxyHost stays null, unless the four-argument proxy constructor is used.
   */
  private int proxyPort;

  public SoftwarePackage(String version, String url) {
    this(version, url, null);
  }

  public SoftwarePackage(String version, String url, String authHeader) {
    this.version = version;
    this.url = url;
    this.authHeader = authHeader;
  }

  /**
   * A package to be fetched through the proxy at proxyHost:proxyPort.
   */
  public SoftwarePackage(String version, String url, String proxyHost, int proxyPort) {
    // Chains through the three-argument constructor with a null header, so a proxied package never
    // carries an auth header.
    this(version, url, null);
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public String getVersion() {
    return this.version;
  }

  public String getUrl() {
    return this.url;
  }

  public String getAuthHeader() {
    return this.authHeader;
  }

  public String getProxyHost() {
    return this.proxyHost;
  }

  public int getProxyPort() {
    return this.proxyPort;
  }
}
