/*
 * Version pair plus a download URL for Gson, under the JSON keys static, extension and url. Unlike
 * most beans here, it does not extend BaseBean, and its only constructor takes all three values.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateVersion {
    @Expose
    @SerializedName("static")
    private String staticVersion;

    @Expose
    @SerializedName("extension")
    private String extensionVersion;

    @Expose
    private String url;

    public UpdateVersion(String staticVersion,
                         String extensionVersion,
                         String url) {
        this.staticVersion = staticVersion;
        this.extensionVersion = extensionVersion;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStaticVersion() {
        return staticVersion;
    }

    public void setStaticVersion(String staticVersion) {
        this.staticVersion = staticVersion;
    }

    public String getExtensionVersion() {
        return extensionVersion;
    }

    public void setExtensionVersion(String extensionVersion) {
        this.extensionVersion = extensionVersion;
    }
}
