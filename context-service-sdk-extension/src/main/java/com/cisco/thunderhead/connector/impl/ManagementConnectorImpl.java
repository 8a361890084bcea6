/*
 * Runs the management-type connector. Starting it launches fusion heartbeats and a password reset
 * daemon. The inherited connectionData it holds feeds the management URL, the deregistration URL
 * and the status report. When credentialsChanged receives new connection data, it replaces the
 * stored data and hands each registered listener that data serialized, Base64-encoded and
 * URL-encoded. The listener list is written to PersistentInfo by saveState and read back by
 * restoreState. Deregistration and the management URL lookup require a registered connector, and
 * deregistration also needs the registration host to answer a ping with status 200.
 */
package com.cisco.thunderhead.connector.impl;

import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.ManagementConnector;
import com.cisco.thunderhead.connector.impl.bean.ClusterConfig;
import com.cisco.thunderhead.connector.impl.fusion.FuseType;
import com.cisco.thunderhead.connector.impl.fusion.daemon.PasswordResetDaemon;
import com.cisco.thunderhead.connector.impl.serviceability.GenericStatus;
import com.cisco.thunderhead.connector.impl.serviceability.StatusProvider;
import com.cisco.thunderhead.connector.impl.serviceability.beans.ConnectorConfig;
import com.cisco.thunderhead.connector.impl.serviceability.beans.PingStatus;
import com.cisco.thunderhead.connector.impl.serviceability.beans.ServiceabilityBean;
import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;
import com.cisco.thunderhead.connector.pwreset.CredentialsChangedListener;
import com.cisco.thunderhead.connector.states.ConnectorState;
import com.cisco.thunderhead.connector.updates.Persistable;
import com.cisco.thunderhead.connector.updates.PersistentInfo;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.InternalServerErrorRestApiException;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.util.PingUtils;
import com.cisco.thunderhead.util.RFC3339Date;
import com.sun.jersey.core.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ManagementConnectorImpl extends ConnectorImpl implements ManagementConnector, Persistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagementConnectorImpl.class);


    /**
     * Listeners are notified in the order they were added; addCredentialsChangedListener keeps out
     * entries equal to ones already present.
     */
    private List<CredentialsChangedListener> updateCredentialsChangedListeners = new LinkedList<CredentialsChangedListener>();

    /**
     * Key for the listener list in PersistentInfo; saveState and restoreState must use the same
     * key.
     */
    static final String UPDATE_LISTENERS = "updateListeners";

    @Override
    protected void startConnector(ConnectionData connectionData, Configuration connectionConfig)
        throws InternalServerErrorRestApiException {
        // Heartbeats start before the daemon, which receives this connector together with the same
        // connection data and configuration.
        super.startFusionHeartbeats(connectionData);
        startDaemonThread(new PasswordResetDaemon(this, connectionData, connectionConfig));
    }

    /**
     * Adds no shutdown steps of its own.
     */
    @Override
    protected void stopConnector() {
    }


    @Override
    public FuseType getConnectorType() {
        return FuseType.CS_MANAGEMENT;
    }

    /**
     * contains compares with equals, so a listener equal to one already in the list is ignored;
     * each add scans the whole list.
     */
    public void addCredentialsChangedListener(CredentialsChangedListener credentialsChangedListener) {
        // avoid adding the same listener twice
        if (!updateCredentialsChangedListeners.contains(credentialsChangedListener)) {
            updateCredentialsChangedListeners.add(credentialsChangedListener);
        }
    }

    public void removeCredentialsChangedListener(CredentialsChangedListener credentialsChangedListener) {
        // Removes only the first equal entry; an unknown listener leaves the list unchanged.
        updateCredentialsChangedListeners.remove(credentialsChangedListener);
    }

    public void credentialsChanged(ConnectionData connectionData) {
        // The new data is stored before any listener runs, so later calls such as getManagementURL
        // and getStatus see it; the data is encoded once and the same string goes to every
        // listener. An exception thrown by a listener leaves the loop, and later listeners are not
        // called.
        this.connectionData = connectionData;
        String encodedConnectionData = encodeConnectionData(connectionData);
        for (CredentialsChangedListener listener : updateCredentialsChangedListeners) {
            listener.credentialsChanged(encodedConnectionData);
        }
    }

    private static String encodeConnectionData(ConnectionData connectionData) {
        // The serialized data is Base64-encoded and then URL-encoded. Base64 output can contain
        // '+', '/' and '=', which come out as %2B, %2F and %3D.
        return encodeURIComponent(new String(Base64.encode(connectionData.serialize())));
    }

    /**
     * An encoder that might work for URL parts that are not form data
     *
     * @param s string to encode
     * @return encoded form of the string, or, if the encoder throws, the original string
     */
    public static String encodeURIComponent(String s) {
        String result;

        try {
            // URLEncoder uses form encoding, so "a b/c" becomes "a+b%2Fc": a space turns into '+'
            // rather than %20.
            result = URLEncoder.encode(s, "UTF-8");
        }

        catch (UnsupportedEncodingException e) {
            LOGGER.error("Encoding exception", e);
            // Falls back to the unencoded input. Java platforms must support UTF-8, so this path
            // is not expected to run.
            result = s;
        }

        return result;
    }

    /*
     * Construct de-registration url and ping the ccfs for status.
     * If status of 200 is returned then return the constructed de-registration url.
     * Otherwise return an error.
     */
    public String deregister(String callbackUrl) {
        // The registration check runs before input validation, so an unregistered connector fails
        // even when the callback URL is blank.
        verifyConnectorIsRegistered("connector.invalidDeregisterState", "Cannot deregister from " + getState() + " state");

        // isBlank rejects null, empty and whitespace-only URLs.
        if (StringUtils.isBlank(callbackUrl)) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidInput",
                                                                            "Invalid input parameters",
                                                                            "Callback Url for deregister cannot be blank"));
        }

        // getRegistrationHost receives the default registration host; the ping URL is built from
        // the same expression.
        String baseAuthUrl = "https://" + getRegistrationHost("ccfs.ciscoccservice.com");
        String authUrl = baseAuthUrl + "/v1/unauthorize";

        PingStatus pingStatus = PingUtils.getPingStatus("https://" + getRegistrationHost("ccfs.ciscoccservice.com") + "/v1/ping");

        LOGGER.info("Ping CCFS status returned is " + pingStatus.getStatus());

        // Only a status string equal to "200" yields a URL; "NOT_REACHABLE", null or any other
        // value throws ccfsUnreachable.
        if (!StringUtils.equals(pingStatus.getStatus(), "NOT_REACHABLE") && StringUtils.equals(pingStatus.getStatus(), "200")) {
            try {
                // The connection data is stripped of secrets by sanitizeConnectionData and then
                // URL-encoded twice, once inside encodeConnectionData and once here. A Base64 '+'
                // therefore becomes %2B and then %252B.
                return authUrl + "?callbackUrl=" + URLEncoder.encode(callbackUrl, "UTF-8") + "&connectionData=" +
                    URLEncoder.encode(encodeConnectionData(sanitizeConnectionData(connectionData)), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // shouldn't happen
                throw RestApiExceptionFactory.generateApiException(new RestApiError("unknownError",
                                                                                "Cannot encode parameters",
                                                                                "Cannot encode url parameters. Re-initialize the connector"), e);
            }
        } else {
            // cannot de-register because ccfs is unreachable
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("ccfsUnreachable", "ccfs is unreachable", "Ping CCFS status: " + pingStatus.getStatus()));
        }
    }

    /*
     * This function will return the management url that the connector
     * uses to talk to the cloud. If the connector has not been registered yet,
     * i.e. the connector is in unregistered state, this function will throw an exception
     */
    public String getManagementURL() {
        // Throws unless the connector is registered, so connectionData is read only in that state.
        verifyConnectorIsRegistered();

        return connectionData.getCollabManagementUrl();
    }

    @Override
    public PersistentInfo saveState() {
        // The parent's entries come first; the listener list is added alongside them under
        // UPDATE_LISTENERS.
        PersistentInfo persistentInfo = super.saveState();

        persistentInfo.addEntry(UPDATE_LISTENERS, updateCredentialsChangedListeners);

        return persistentInfo;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(PersistentInfo persistentInfo) {
        // The parent restores first. A null PersistentInfo or a missing entry leaves the listener
        // list as it was.
        super.restoreState(persistentInfo);

        if (persistentInfo != null) {
            // The cast checks only that the entry is a Collection; its element types are not
            // checked at runtime.
            Collection<CredentialsChangedListener> listeners =
                (Collection<CredentialsChangedListener>) persistentInfo.getEntry(UPDATE_LISTENERS);

            if (listeners != null) {
                // addAll appends without the contains check used by addCredentialsChangedListener,
                // so the restored entries are added after any listeners already present.
                updateCredentialsChangedListeners.addAll(listeners);
            }
        }
    }

    @Override
    public String getStatus() {
        ServiceabilityBean serviceabilityBean = new ServiceabilityBean();
        List<StatusDetails> statusDetailsList = new ArrayList<>();

        serviceabilityBean.setStatus(getOverallStatus());
        serviceabilityBean.setConnectorConfig(getManagementConnectorConfig());

        // When UNREGISTERED, a new "ccfs" GenericStatus replaces any earlier one and is the only
        // entry reported. When REGISTERED with connection data, every provider in serviceStatus is
        // reported. In any other state the list stays empty.
        if (getState().equals(ConnectorState.UNREGISTERED)){
            GenericStatus genericStatus = new GenericStatus("ccfs", getRegistrationHost("ccfs.ciscoccservice.com"),
                    "https://" + getRegistrationHost("ccfs.ciscoccservice.com") + "/v1/ping");
            serviceStatus.put("ccfs", genericStatus);
            statusDetailsList.add(serviceStatus.get("ccfs").getStatus());
        } else if (getState().equals(ConnectorState.REGISTERED) && connectionData != null) {
            for (Map.Entry<String, StatusProvider> eachStatusProvider : serviceStatus.entrySet()) {
                statusDetailsList.add(eachStatusProvider.getValue().getStatus());
            }
        }

        serviceabilityBean.setStatusDetailsList(statusDetailsList);
        serviceabilityBean.setTimeStamp(new RFC3339Date());

        // The bean, with its timestamp, is serialized to a JSON string through
        // GsonMessageBodyHandler.
        return GsonMessageBodyHandler.toString(serviceabilityBean);
    }

    private ConnectorConfig getManagementConnectorConfig() {
        ConnectorConfig connectorConfig = new ConnectorConfig();

        // Application type, org id, CIS uuid and connector type are filled only when connection
        // data exists; proxy, SDK versions and state are always set.
        if (connectionData != null) {
            connectorConfig.setAppType(connectionData.getApplicationType());
            connectorConfig.setOrgId(connectionData.getCredentials().getOrgId());
            connectorConfig.setUuid(connectionData.getCredentials().getCisUuid());
            connectorConfig.setType(getConnectorType().toString());
        }

        // Null when the contextservice.proxyURL system property is unset.
        connectorConfig.setProxy(System.getProperty("contextservice.proxyURL"));
        connectorConfig.setStaticSdkVersion(getStaticSdkVersion());
        connectorConfig.setExtensionSdkVersion(getVersion());
        connectorConfig.setState(getState());

        return connectorConfig;
    }

    /*
    *  Removes machine password and service token from ConnectionData
     */
    private ConnectionData sanitizeConnectionData(ConnectionData connectionData) {
        // Only org id, machine account location and CIS uuid are copied into each credentials
        // object. Both credential sets and the cluster config must be non-null, or a
        // NullPointerException follows.
        Credentials prodCredentials = new Credentials();
        prodCredentials.setOrgId(connectionData.getCredentials().getOrgId());
        prodCredentials.setMachineAccountLocation(connectionData.getCredentials().getMachineAccountLocation());
        prodCredentials.setCisUuid(connectionData.getCredentials().getCisUuid());

        Credentials labCredentials = new Credentials();
        labCredentials.setOrgId(connectionData.getCredentialsLabMode().getOrgId());
        labCredentials.setMachineAccountLocation(connectionData.getCredentialsLabMode().getMachineAccountLocation());
        labCredentials.setCisUuid(connectionData.getCredentialsLabMode().getCisUuid());

        ClusterConfig clusterConfig = new ClusterConfig();
        clusterConfig.setClusterId(connectionData.getClusterConfig().getClusterId());
        clusterConfig.setClusterName(connectionData.getClusterConfig().getClusterName());

        // The four service URLs are copied as they are.
        ConnectionData sanitizedConnectionData = new ConnectionData(prodCredentials, labCredentials,
                clusterConfig, connectionData.getDiscoveryUrl(), connectionData.getIdentityBrokerUrl(),
                connectionData.getFmsUrl(), connectionData.getCollabManagementUrl());
        // The application type is not a constructor argument, so it is set afterwards.
        sanitizedConnectionData.setApplicationType(connectionData.getApplicationType());
        return sanitizedConnectionData;
    }

}
