/*
 * Checks that a ConnectorInfo is present and has a non-blank hostname. The first failure throws
 * the RestApiExceptionFactory exception with code "invalidInput", tagged with the fuse type.
 */
package com.cisco.thunderhead.connector.impl;

import com.cisco.thunderhead.connector.impl.fusion.FuseType;
import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a class which validates connectorInfo.
 *
 */
public class ConnectorInfoValidator
{
    private ConnectorInfoValidator()
    {
    }

    /**
     * Both error paths call fuseType.toString(), so a null fuseType turns either failure into a
     * NullPointerException.
     */
    public static void validate(FuseType fuseType, ConnectorInfo connectorInfo)
    {
        if (connectorInfo == null) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "no connector info specified"));
        }

        if (StringUtils.isBlank(connectorInfo.getHostname())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "connector info does not contain a hostname"));
        }
    }
}
