/*
 * Turns a connection-data string into a ConnectionData and checks its required parts. The string
 * is URL-decoded, then Base64-decoded, then deserialized. The first failing check throws the
 * exception built by RestApiExceptionFactory. The one-argument validate checks only the discovery
 * and identity broker URLs, and it tags its errors "Fuse Type Undefined". The FuseType variant
 * checks the cluster configuration, the production credentials, the lab credentials and then the
 * discovery, identity broker and FMS URLs, in that order, and it tags each error with the fuse
 * type.
 */
package com.cisco.thunderhead.connector.impl;

import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.impl.fusion.FuseType;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.sun.jersey.core.util.Base64;

import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a class which validates connectionData.
 *
 */
public class ConnectionDataValidator
{
    /**
     * Each of these three formats takes the tag "production" or "lab" supplied by the credential
     * checks.
     */
    private static final String INVALID_CREDENTIALS_MESSAGE_FORMAT = "Invalid %s credentials";
    private static final String INVALID_MACHINE_ACCOUNT_MESSAGE_FORMAT = "Invalid %s machine account";
    private static final String INVALID_CIS_UUID_MESSAGE_FORMAT = "Invalid %s CIS UUID";
    /**
     * Used as the error's tag whenever no fuse type is available.
     */
    private static final String FUSE_TYPE_UNDEFINED = "Fuse Type Undefined";

    private ConnectionDataValidator()
    {
    }

    public static ConnectionData validate(String connectionDataString)
    {
        if (StringUtils.isBlank(connectionDataString)) {
            // Blank input is reported here with code "connector.initialization", while the
            // FuseType variant reports it with "connector.notRegistered".
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("connector.initialization", FUSE_TYPE_UNDEFINED, "empty connection data")
            );
        }

        // The null fuse type makes any decoding failure carry the FUSE_TYPE_UNDEFINED tag.
        ConnectionData connectionDataToSet = decodeConnectionData(null, connectionDataString);
        if (StringUtils.isBlank(connectionDataToSet.getDiscoveryUrl())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", FUSE_TYPE_UNDEFINED, "missing discovery URL")
            );
        }
        if (StringUtils.isBlank(connectionDataToSet.getIdentityBrokerUrl())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", FUSE_TYPE_UNDEFINED, "missing identity broker URL")
            );
        }
        return connectionDataToSet;
    }

    /**
     * Every error path calls fuseType.toString(), so fuseType must be non-null, or a failing check
     * throws NullPointerException.
     */
    public static ConnectionData validate(FuseType fuseType, String connectionDataString)
    {
        if (StringUtils.isBlank(connectionDataString)) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("connector.notRegistered", fuseType.toString(), "empty connection data")
            );
        }

        ConnectionData connectionData = decodeConnectionData(fuseType, connectionDataString);
        // The order decides which message is reported. For example, data missing both the cluster
        // configuration and the FMS URL reports "missing cluster configuration".
        validateClusterConfig(fuseType, connectionData);
        validateProductionCredentials(fuseType, connectionData);
        validateLabCredentials(fuseType, connectionData);
        validateUrls(fuseType, connectionData);

        return connectionData;
    }

    private static ConnectionData decodeConnectionData(FuseType fuseType, String connectionDataString)
    {
        ConnectionData connectionData = null;
        try {
            // The URL decoding must come first, because the Base64 text may itself be URL-encoded.
            // The decoded bytes are turned into a String with the platform default charset before
            // deserialize reads them.
            String urlDecodedConnectionData = URLDecoder.decode(connectionDataString, "UTF-8");
            connectionData = new ConnectionData();
            connectionData.deserialize(new String(Base64.decode(urlDecodedConnectionData)));
        } catch (Exception e) {
            String fuseTypeString = (fuseType != null) ? fuseType.toString() : FUSE_TYPE_UNDEFINED;
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("connector.initialization", fuseTypeString, e.getMessage()), e);
        }
        return connectionData;
    }

    private static void validateClusterConfig(FuseType fuseType, ConnectionData connectionData)
    {
        // This null check must run before validateCluster, which reads getClusterConfig() without
        // checking for null.
        if (connectionData.getClusterConfig() == null) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "missing cluster configuration"));
        }

        validateCluster(fuseType, connectionData);
    }

    private static void validateCluster(FuseType fuseType, ConnectionData connectionData)
    {
        if (StringUtils.isBlank(connectionData.getClusterConfig().getClusterId())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "missing context cluster ID"));
        }
        if (StringUtils.isBlank(connectionData.getClusterConfig().getClusterName())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "missing context cluster name"));
        }
    }

    private static void validateProductionCredentials(FuseType fuseType, ConnectionData connectionData)
    {
        validateCredentials(fuseType, connectionData.getCredentials(), "production");
    }

    private static void validateLabCredentials(FuseType fuseType, ConnectionData connectionData)
    {
        validateCredentials(fuseType, connectionData.getCredentialsLabMode(), "lab");
    }

    private static void validateCredentials(FuseType fuseType, Credentials credentials, String credentialsTag)
    {
        // A missing credentials object and one that fails isValid produce the same message, and
        // only the tag tells production and lab apart.
        if (credentials == null || !credentials.isValid()) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(),
                    String.format(INVALID_CREDENTIALS_MESSAGE_FORMAT, credentialsTag)));
        }

        if (StringUtils.isBlank(credentials.getMachineAccountLocation())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(),
                    String.format(INVALID_MACHINE_ACCOUNT_MESSAGE_FORMAT, credentialsTag)));
        }

        // getCisUuid falls back to the location's last segment. Because the location is known to
        // be non-blank by this point, this check fails only when no UUID is set and the location
        // ends in a slash, as in "a/b/".
        if (StringUtils.isBlank(credentials.getCisUuid())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(),
                    String.format(INVALID_CIS_UUID_MESSAGE_FORMAT, credentialsTag)));
        }
    }

    /**
     * The FMS URL is required only on the FuseType path. The one-argument validate never checks
     * it.
     */
    private static void validateUrls(FuseType fuseType, ConnectionData connectionData)
    {
        if (StringUtils.isBlank(connectionData.getDiscoveryUrl())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "missing discovery URL")
            );
        }
        if (StringUtils.isBlank(connectionData.getIdentityBrokerUrl())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "missing identity broker URL")
            );
        }
        if (StringUtils.isBlank(connectionData.getFmsUrl())) {
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput", fuseType.toString(), "missing FMS URL")
            );
        }
    }
}
