package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The package provisioned for a connector type: one extension version and URL per static SDK
 * version.
 */
public class UpdatePackage extends BaseBean {
    @Expose
    private List<UpdateVersion> versions;

    /**
     * The update for the given static SDK version, or null when none is provisioned for it.
     */
    public UpdateVersion getUpdateVersion(String staticVersion) {
        if (versions != null) {
            for (UpdateVersion version : versions) {
                if (StringUtils.equals(version.getStaticVersion(), staticVersion)) {
                    return version;
                }
            }
        }
        return null;
    }
}
