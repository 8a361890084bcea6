package com.cisco.thunderhead.connector.updates;

import com.cisco.thunderhead.BaseBean;

public class SoftwarePackage extends BaseBean {

  private String version;
  private String url;
  private String authHeader;

  public SoftwarePackage(String version, String url) {
    // This constructor leaves authHeader null, so getAuthHeader callers must handle a package
    // without one.
    this(version, url, null);
  }

  public SoftwarePackage(String version, String url, String authHeader) {
    this.version = version;
    this.url = url;
    this.authHeader = authHeader;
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
}
