/*
 * Data bean carrying a KMS cluster, a machine account id and an RSA public key, all as strings.
 * Gson sees the exposed fields, and Jackson ignores unknown JSON properties so that extra response
 * fields do not fail parsing.
 */
package com.cisco.thunderhead.kms;

import com.cisco.thunderhead.BaseBean;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;

@JsonIgnoreProperties(ignoreUnknown=true)
public class KmsInfo extends BaseBean {
    @Expose private String kmsCluster;
    @Expose private String kmsMachineAccountId;
    @Expose private String rsaPublicKey;
	
    /**
     * Jackson's default binding needs this no-argument constructor; all fields start null.
     */
    public KmsInfo() {
	}

	public String getKmsCluster() {
		return kmsCluster;
	}

	public void setKmsCluster(String kmsCluster) {
		this.kmsCluster = kmsCluster;
	}

	public String getKmsMachineAccountId() {
		return kmsMachineAccountId;
	}

	public void setKmsMachineAccountId(String kmsMachineAccountId) {
		this.kmsMachineAccountId = kmsMachineAccountId;
	}

	public String getRsaPublicKey() {
		return rsaPublicKey;
	}

	public void setRsaPublicKey(String rsaPublicKey) {
		this.rsaPublicKey = rsaPublicKey;
	}
}
