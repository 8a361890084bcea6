/*
 * Immutable holder of a FuseType, a version and a URL. All three fields are final and set once in
 * the constructor, and the class has no Gson annotations and no BaseBean parent.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.connector.impl.fusion.FuseType;

public class UpgradePackageInfo {
    private final FuseType type;
    private final String version;
    private final String url;

    public UpgradePackageInfo(FuseType type,
                              String version,
                              String url) {
        this.type = type;
        this.version = version;
        this.url = url;
    }

    public FuseType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
