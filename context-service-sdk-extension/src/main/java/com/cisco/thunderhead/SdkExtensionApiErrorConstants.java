/*
 * Holds the SDK extension's error message texts, plus two bare keys, as public static final String
 * constants with no behaviour. Each one is a compile-time constant, so the Java compiler copies
 * its value into every class that reads it, and a changed text only reaches those callers once
 * they are recompiled.
 */
package com.cisco.thunderhead;

public class SdkExtensionApiErrorConstants {

    /**
     * Messages that contain %s or %d are format patterns for String.format. Callers must pass one
     * argument per marker, in order, and String.format ignores any extra arguments given to a
     * message with no marker.
     */
    public static final String KMS_CACHE_INITIALIZATION_PENDING = "Unable to access KMS in order to load SCR encryption keys.";
    public static final String KMS_CACHE_LOAD_ERROR = "Unable to retrieve SCR encryption key %s from KMS.";
    public static final String KMS_INVALID_KEY_ID = "KMS key ID is invalid: %s";
    public static final String KMS_MISSING_SALT_KEY_ID = "Hashing salt key ID is missing";
    public static final String KMS_SECURE_CHANNEL_NOT_ESTABLISHED = "KMS secure channel has not been established.";
    public static final String PROPERTY_NAME_MISSING = "Property name must be specified";
    public static final String TYPE_MISSING = "Type must be specified either read or write";
    public static final String PROPERTY_VALUE_MISSING = "Property value must be specified";
    /**
     * Takes two arguments in order, the property name and then the org. For example,
     * String.format(PROPERTY_DOES_NOT_EXIST, "a", "b") yields "Property a does not exist for org
     * b".
     */
    public static final String PROPERTY_DOES_NOT_EXIST = "Property %s does not exist for org %s";
    /**
     * ContextDataValidator builds this same text from its own inline literal, so editing this
     * constant does not change the messages that class throws.
     */
    public static final String DATA_ELEMENTS_NON_EXISTING_FIELD_ERROR_MSG = "Non-existing field (%s) specified in data elements, but not in fieldsets:%s.";
    public static final String OBJECT_NOT_FOUND_MSG = "Object not found. Key: %s";
    public static final String DUPLICATE_ENTRY_MSG = "Duplicate entry: %s";
    public static final String REQUEST_FIELD_REQUIRED_MSG = "Request requires at least one field;";
    public static final String DICTIONARY_FIELD_LOAD_ERROR = "Error loading field(s) from cache: %s";
    public static final String DICTIONARY_FIELD_DOES_NOT_EXIST = "Non-existent field(s) specified: %s";
    public static final String USER_UUID_INVALID = "User UUID is not valid";
    public static final String USERAUTHINFO_INVALID = "User Authentication Info object is not valid";
    public static final String PROPERTY_FORBIDDEN_ORG_ACCESS = "Property can only be added or modified for your own org";
    public static final String PROPERTY_FORBIDDEN_PARTNER_ORG_ACCESS = "Property can only be added or modified for an org that you have admin rights to manage";
    public static final String KMS_RETRIEVE_HASH_ERROR = "Unable to retrieve hashing salt because KmsManager is still not initialized yet.";
    public static final String UPDATING_RESTRICTIONS_NOT_SUPPORTED = "Updating a field that includes a restriction is not supported.";
    public static final String POD_SEARCH_OF_ENCRYPTED_FIELD="Only unencrypted fields can be searched, but an encrypted field was specified: %s";
    public static final String POD_SEARCH_OPERATOR_NOT_FOUND = "Operator not supported. Must be AND or OR for when search for pods with multiple criteria.";
    public static final String POD_SEARCH_OPERATOR_NOT_ENABLED = "AND operator is not allowed at this time. Please use an OR or manually combine results.";
    /**
     * The %d marker needs an integer argument; passing a String instead makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String SEARCH_TOO_FEW_TERMS = "Search string has too few search parameters; MIN allowed is %d";
    public static final String USER_NOT_AUTHORIZED_TO_USER_IN_ORG = "User can only be added or modified for your own org";
    public static final String USER_NOT_AUTHORIZED_TO_USER_IN_PARTNER_ORG = "User can only be added or modified for an org that you have admin rights to manage";
    public static final String POD_CONTRIBUTORS_MISMATCH = "The set of prior contributors cannot be modified";
    /**
     * Unlike the sentences around it, this constant and TIMEOUT_REQUEST_NO_EXECUTION each hold a
     * single camelCase word.
     */
    public static final String CONNECTION_DATA = "connectionData";
    public static final String NULL_CONNECTOR_DATA_ERROR_MSG ="ConnectionData is null";
    public static final String RELOAD_CONFIGURATION_ASYNC_REQUEST_IN_PROGRESS = "Invalid request since an update and reload configuration request for this connector is in progress.";
    public static final String SYSTEM_INITIALIZATION_ERROR_MSG = "System not initialized correctly";
    public static final String TIMEOUT_REQUEST_NO_EXECUTION = "timeoutRequestNoExecution";

    /**
     * The private constructor stops other classes from creating an instance, so the constants are
     * reached only through the class name.
     */
    private SdkExtensionApiErrorConstants(){}

}
