/*
 * Describes one connector instance for Gson under snake_case keys such as host_name and
 * cluster_id. The four-argument constructor fills the host, type, version and cluster fields from
 * the objects passed in, then derives serial and id. The no-arg constructor leaves all fields null
 * for deserialization. Status and provisioning are attached afterwards through their setters.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.connector.impl.fusion.FuseType;
import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.codec.digest.DigestUtils;

public class FusionConnector extends BaseBean {
    @Expose
    private String id;
    @Expose
    private String serial;

    @Expose
    @SerializedName("host_name")
    private String hostname;

    @Expose
    @SerializedName("connector_type")
    private String connectorType;

    @Expose
    @SerializedName("cluster_id")
    private String clusterId;

    @Expose
    @SerializedName("cluster_name")
    private String clusterName;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    private String version;

    @Expose
    private Status status;

    @Expose
    private Provisioning provisioning;

    public FusionConnector() {

    }

    public FusionConnector(FuseType fuseType,
                           ConnectorInfo info,
                           ConnectionData connectionData,
                           String connectorVersion) {
        this.hostname = info.getHostname();
        this.connectorType = fuseType.toString();
        // A null connectorVersion becomes the literal "UNKNOWN", so version is never null after
        // this constructor.
        this.version = connectorVersion != null ? connectorVersion : "UNKNOWN";

        this.clusterId = connectionData.getClusterConfig().getClusterId();
        this.clusterName = connectionData.getClusterConfig().getClusterName();

        // The serial is the 40-hex-digit SHA-1 of type@cluster-host; for type T, cluster c1 and
        // host h1 the hashed text is "T@c1-h1". connectorType must already be set here, because
        // setSerial builds id from it.
        this.setSerial(DigestUtils.sha1Hex(this.connectorType + "@" + this.clusterId + "-" + info.getHostname()));
    }

    public String getId() {
        return id;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Also rebuilds id as connectorType@serial from the current connectorType. A later
     * setConnectorType does not update id, and a null type puts the text "null" into it.
     */
    public void setSerial(String serial) {
        this.serial = serial;
        this.id = String.format("%s@%s", this.connectorType, this.serial);
    }

    public String getHostname() {
        return hostname;
    }

    public String getConnectorType() {
        return connectorType;
    }

    public String getClusterId() {
        return clusterId;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Overwrites the id derived by setSerial; a later setSerial overwrites it again.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setConnectorType(String connectorType) {
        this.connectorType = connectorType;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    /**
     * No setter or constructor assigns displayName, so it gets a value only through
     * deserialization.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Provisioning getProvisioning() {
        return provisioning;
    }

    public void setProvisioning(Provisioning provisioning) {
        this.provisioning = provisioning;
    }
}
