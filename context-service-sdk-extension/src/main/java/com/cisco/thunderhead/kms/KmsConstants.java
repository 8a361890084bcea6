/*
 * Holds constant KMS API path strings and the service name; the messages path extends the info
 * path.
 */
package com.cisco.thunderhead.kms;

public abstract class KmsConstants {
	public static final String KMS_INFO_API_REF_URI = "/encryption/api/v1/kms/";
	public static final String ENCRYPTION_API_REF_URI = "/encryption/api/v1/kms/messages";
	public static final String SERVICE_NAME = "kms";
}
