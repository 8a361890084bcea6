package com.cisco.thunderhead.errors;

/**
 * Holds only constants, and the private constructor blocks instantiation. Templates with %
 * placeholders are meant for String.format. Passing fewer arguments than placeholders throws
 * MissingFormatArgumentException, and passing a non-integer for %d throws
 * IllegalFormatConversionException.
 */
public class ApiErrorConstants {
  private ApiErrorConstants() {}

  /*********************************************************/
  // Broker error constants
  /*********************************************************/
  // Auth Errors
  public static final String AUTH_BEARER_METHOD_DATA              = "Unsupported Authorization method";

  // Common Errors
  public static final String NO_WORKGROUPS_IN_PRINCIPAL           = "The principal contains no workgroups";
  public static final String UNAUTHORIZED_WORKGROUPS              = "No authorized workgroups specified";
  public static final String UNAUTHORIZED_DELETE                  = "Object is in non-lab workgroup. Cannot be deleted";
  public static final String FLUSH_UNSUPPORTED_OPERATION          = "Object is in non-lab group. Unsupported operation";
  public static final String SEARCH_STRING_DATA                   = "searchString";

  // Dictionary Errors
  public static final String DICTIONARY_FIELD_OBJECT_DATA                 = "field";
  public static final String DICTIONARY_FIELD_IDENTIFIER_DATA             = "identifier";
  public static final String DICTIONARY_CLASSIFICATION_DATA               = "classification";
  public static final String DICTIONARY_DATATYPE_DATA                     = "dataType";
  public static final String DICTIONARY_PUBLICLY_ACCESSIBLE_DATA          = "publiclyAccessible";
  public static final String DICTIONARY_DATA_MAPPING_DRIVER_EXCEPTION_DATA = "InvalidQueryException";
  public static final String DICTIONARY_DATATYPE_INVALID                  = "Invalid dataType";
  public static final String FIELDSET_OBJECT_DATA                         = "fieldset";
  public static final String FIELDSET_FIELDS_DATA                         = "fields";
  /**
   * "id" here versus "identifier" for fields, matching FieldSet's id member and Field's
   * getIdentifier accessor.
   */
  public static final String FIELDSET_IDENTIFIER_DATA                     = "id";
  public static final String WORKGROUP                                    = "workgroup";

  // Encryption Errors
  public static final String ENCRYPTION_MISSING_KEYS_DATA               = "requested resource keys";

  // Generic Broker Errors
  public static final String GENERIC_ERROR_MSG                            = "Error";
  public static final String SERIALIZATION_ERROR_MSG                      = "Unable to serialize bean";
  public static final String DESERIALIZATION_ERROR_MSG                    = "Unable to deserialize bean";
  /**
   * Takes three integers in this order: an exclusive lower bound, an inclusive upper bound, and
   * the actual value. With 0, 100 and 250 it reads "greater than 0 and less than or equal to 100.
   * Actual: 250".
   */
  public static final String MAX_ENTRIES_OUT_OF_RANGE                     = "Maximum entries out of range. Expected: greater than %d and less than or equal to %d. Actual: %d";
  public static final String MAX_START_DATE_EXCEEDED_MSG                  = "Maximum allowed startDate is one week";
  /**
   * %s takes the submitted last-updated date as text.
   */
  public static final String SYNC_ERROR_MSG                               = "Last updated date (%s) does not match db.";
  public static final String INVALID_UUID_STRING_MSG                      = "Invalid UUID string: %s";
  public static final String URL_DECODING_ERROR_MSG                       = "Unable to URL decode: %s";
  public static final String WORKGROUP_REQUIRED                           = "At least one Workgroup is required";
  public static final String POD_INVALID_META_DATA_TYPE_MSG               = "All meta data must be a string string map";
  public static final String POD_CONTRIBUTORS_REQUIRED                    = "Contributors is required";
  public static final String POD_CONTRIBUTORS_ONLY_1_ALLOWED              = "Only 1 contributor at a time is allowed.";
  public static final String POD_CONTRIBUTORS_UPDATE_SIZE_INVALID         = "Size of the updated contributors list should be no less than then existing list, and no more than 1 over.";
  public static final String POD_CUSTOMER_ID_REQUIRED_MSG                 = "CustomerId is required";
  public static final String POD_COLLISION_MSG                            = "On %s";
  public static final String POD_STATE                                    = "state";
  public static final String POD_MEDIA_TYPE                               = "mediaType";
  public static final String POD_STATE_INVALID                            = "Invalid Pod state";
  public static final String POD_MEDIA_TYPE_INVALID                       = "Invalid Pod media type";
  public static final String POD_ID_NOT_FOUND_MSG                         = "Pod object not found. Key: %s";
  /**
   * Both %d slots need integral values, expected first and actual second. Passing date objects
   * instead throws at format time.
   */
  public static final String POD_CREATED_TIME_MISMATCHED_MSG              = "Created time does not match db. Expected: %d. Actual: %d";
  public static final String POD_FIELDSET_REQUIRED_MSG                    = "Pod requires at least one field in the fieldset.";
  public static final String REQUEST_ID_NOT_FOUND_MSG                     = "Request object not found. Key: %s";
  /**
   * Starts with a space, so it reads correctly only when appended after preceding text. Its %s
   * takes the key.
   */
  public static final String REQUEST_DELETE_NOT_EMPTY                     = " request has PODs assigned. Cannot be deleted. Key: %s";
  public static final String REQUEST_FIELDSET_REQUIRED_MSG                = "Request requires at least one fieldset;";
  public static final String DATE_PARSE_EXCEPTION                         = "Unparseable date: %s";
  /**
   * %s takes the field name.
   */
  public static final String UNMODIFIABLE_DATA_MSG                        = "Modification of the %s field outside the encryption library is not allowed";
  public static final String CONTRIBUTOR_TYPE_BY_USERNAME_NOT_FOUND       = "ContributorType not found for given username";

  // Generic POD Data Error
  public static final String ELEMENT_DATA_TYPE_INVALID                    = "Invalid Element Data Type. Dictionary field definition miss-match";
  public static final String ELEMENT_CLASSIFICATION_INVALID               = "Invalid Element Classification. Dictionary field definition miss-match";
  public static final String INVALID_DATA_TYPE_ERROR_MSG                  = "Invalid Data Type. Dictionary field definition miss-match";
  public static final String INVALID_CLASSIFICATION_ERROR_MSG             = "Invalid Classification.";
  public static final String ELEMENT_CLASSIFICATION                       = "classification";

  // DATA ELEMENTS Error Keys
  public static final String DATA_ELEMENTS_INVALID                        = "Invalid Metadata";
  public static final String DATA_ELEMENTS_DATA_TYPE_MISMATCH             = "Metadata type mismatch";
  /**
   * The first %s fills "the %s value" and the second "of %s". With "integer" and "age" it reads
   * "Unable to get the integer value of age."
   */
  public static final String DATA_ELEMENTS_DATA_TYPE_ERROR_MSG            = "Unable to get the %s value of %s.";
  public static final String DATA_ELEMENTS_MISSING_TYPE_ERROR_MSG         = "Missing the Type in Metadata.";
  /**
   * %s takes the rejected type name.
   */
  public static final String DATA_ELEMENTS_INVALID_TYPE_ERROR_MSG         = "%s is not a valid Metadata Type.";
  public static final String DATA_ELEMENTS_MISSING_KEY_VALUE_ERROR_MSG    = "Missing the Key or Value in Metadata.";
  public static final String DATA_ELEMENTS_NON_EXISTING_FIELD_ERROR_MSG   = "Non-existing field specified in data elements set.";

  // Search Errors
  public static final String SEARCH_NO_PARAM_MSG                          = "Search string parameter is required";
  /**
   * %s takes the search string as received, which may be blank.
   */
  public static final String SEARCH_BAD_PARAM_MSG                         = "Search string has an invalid format or is blank: %s";
  /**
   * %d takes the limit. With 25 it reads "MAX allowed is 25".
   */
  public static final String SEARCH_MAX_TERMS_EXCEEDED_MSG                = "Search string has too many search parameters; MAX allowed is %d";
  public static final String MALFORMED_QUERY_STRING_MSG                   = "Malformed search criteria in the query string.";

  // Dictionary Errors
  public static final String DICTIONARY_FIELD_NO_DATA_MSG                 = "No Field data provided";
  /**
   * These three share one order: the first %s names who was denied, the second what was requested.
   * Swapping the arguments swaps the meaning.
   */
  public static final String DICTIONARY_NOT_AUTHORIZED_READ_MSG           = "%s is not authorized to READ %s";
  public static final String DICTIONARY_NOT_AUTHORIZED_DELETE_MSG         = "%s is not authorized to DELETE %s";
  public static final String DICTIONARY_NOT_AUTHORIZED_CHANGE_MSG         = "%s is not authorized to CHANGE %s";
  public static final String DICTIONARY_ADD_DUPLICATED_MSG                = "Duplicate field: %s";
  public static final String DICTIONARY_REQUIRED_MSG                      = "Required data was not provided";
  public static final String DICTIONARY_DELETE_FIELD_IN_USE_MSG           = "Field cannot be deleted while being used by a Fieldset";
  /**
   * Has no placeholder, unlike the fieldset variant, which takes the id.
   */
  public static final String DICTIONARY_FIELD_ID_DECODING_ERROR           = "Field id cannot be decoded";
  public static final String DICTIONARY_FIELD_ID_INVALID_CHARACTER        = "Field id can only contain ascii alphanumeric characters, period, dash or underscores";
  public static final String DICTIONARY_FIELDSET_NO_DATA_MSG              = "No data provided";
  public static final String DICTIONARY_FIELDSET_NOT_AUTHORIZED_READ_MSG  = "%s is not authorized to READ %s";
  public static final String DICTIONARY_FIELDSET_ADD_DUPLICATED_MSG       = "Duplicate entry: %s";
  public static final String DICTIONARY_FIELDSET_REQUIRED_MSG             = "Required field is not provided";
  public static final String DICTIONARY_FIELDSET_NOT_AUTHORIZED_DELETE_MSG = "%s is not authorized to DELETE %s";
  public static final String DICTIONARY_FIELDSET_NOT_AUTHORIZED_CHANGE_MSG = "%s is not authorized to CHANGE %s";
  /**
   * The first %s takes the principal, the second the field id.
   */
  public static final String DICTIONARY_FIELDSET_FIELD_NOT_AUTHORIZED     = "%s is not authorized to reference field %s";
  public static final String DICTIONARY_FIELDSET_FIELD_NOT_FOUND          = "Field %s is not found";
  public static final String DICTIONARY_FIELDSET_FIELD_MUST_BE_PUBLIC     = "Field %s must be public when fieldset is public";
  public static final String DICTIONARY_FIELDSET_ID_DECODING_ERROR        = "Fieldset id %s cannot be decoded";
  public static final String DICTIONARY_FIELDSET_ID_INVALID_CHARACTER     = "Fieldset id can only contain ascii alphanumeric characters, period, dash or underscores";
  public static final String DICTIONARY_FIELDSET_NOT_SPECIFIED            = "Non-existing fieldSet specified.";

  // Customer Errors
  public static final String CUSTOMER_ID_NOT_FOUND_MSG                    = "Customer object not found. Key: %s";
  public static final String CUSTOMER_FIELDSET_REQUIRED_MSG               = "Customer requires at least one fieldset;";
  /**
   * Both bounds are inclusive, unlike MAX_ENTRIES_OUT_OF_RANGE, whose lower bound is exclusive.
   * Takes minimum, maximum, then the count, all as %d.
   */
  public static final String PII_DATA_ENTRIES_OUT_OF_RANGE                = "The number of piiData entries is out of range. Expected: greater than or equal to %d and less than or equal to %d. Actual: %d";
  /**
   * Takes four arguments in order: min %d, max %d, name %s, length %d. With 1, 64, "x" and 0 it
   * reads "... Pii name x has length 0".
   */
  public static final String PII_NAME_LENGTH_OUT_OF_RANGE                 = "Pii name length is out of range. Expected: greater than or equal to %d and less than or equal to %d. Pii name %s has length %d";
  /**
   * Same order as the name template, with the value in the %s slot.
   */
  public static final String PII_VALUE_LENGTH_OUT_OF_RANGE                = "Pii value length is out of range. Expected: greater than or equal to %d and less than or equal to %d. Pii value %s has length %d";
  public static final String PII_SEARCH_OPERATOR_NOT_FOUND_MSG            = "Operator (AND or OR) is required when sending more than one Pii hash value to search";
  /**
   * Both bounds are inclusive. Takes minimum, maximum, then the actual count.
   */
  public static final String PII_SEARCH_CRITERIA_OUT_OF_RANGE_MSG         = "The number of valid search criteria pairs is out of range. Expected: greater than or equal to %d and less than or equal to %d. Actual: %d";

  // Discovery Service Errors
  public static final String DISCOVERY_ADD_DUPLICATED_MSG                 = "Duplicate service: %s";
  public static final String DISCOVERY_SERVICE_NAME_NULL                  = "Service name cannot be null";
  public static final String DISCOVERY_APPLICATION_LIST_NULL              = "Application list cannot be null";
  public static final String DISCOVERY_ENDPOINT_LIST_NULL                 = "Endpoints cannot be null";

  // oAuth error handling
  public static final String OAUTH_ERROR_MSG                              = "oAuth error: '%s' error description '%s'";
  public static final String REQUEST_TIMEOUT_MSG                          = "Request timed out";

  // KMS Encryption Errors
  public static final String ENCRYPTION_INITIALIZATION_ERROR_MSG          = "Encryption services were not created or initialized correctly";
  public static final String USERNAME_NOT_FOUND_IN_PRINCIPAL              = "Username is not found in UserPrincipal";
  /**
   * %s takes the failure detail.
   */
  public static final String KMS_REQUEST_FAILED                           = "KMS request failed: %s";

  // Encryption Errors
  public static final String KMS_RESPONSE_MISSING_VALUE                   = "KMS response did not contain the expected results.";
  public static final String KMS_RESPONSE_UNSUPPORTED_VALUE               = "KMS response contained unsupported results.";
  /**
   * These three take the workgroup as their only %s.
   */
  public static final String KMS_INVALID_RESOURCE_ERROR_MSG               = "KMS resource was invalid for workgroup %s.";
  public static final String KMS_NULL_RESOURCE_ERROR_MSG                  = "KMS resource is null for workgroup %s.";
  public static final String KMS_NULL_KMS_KEYS_ERROR_MSG                  = "At least one KMS key is required for for workgroup %s.";

  // General Smart Agent Connection Error
  public static final String CONNECTOR_INITIALIZATION_ERROR_MSG                  = "exception initializing connector";
  public static final String NO_CONNECTOR_INFO_ERROR_MSG                         = "no connector info specified";
  public static final String NO_HOSTNAME_IN_CONNECTOR_INFO_ERROR_MSG             = "connector info does not contain a hostname";
  public static final String EMPTY_CONNECTOR_DATA_ERROR_MSG                      = "empty connection data";
  public static final String NO_CLUSTER_CONFIGURATION_ERROR_MSG                  = "missing cluster configuration";
  public static final String NO_CONTEXT_CLUSTER_ID_ERROR_MSG                     = "missing context cluster ID";
  public static final String NO_CONTEXT_CLUSTER_NAME_ERROR_MSG                   = "missing context cluster name";
  public static final String NO_DISCOVERY_URL_ERROR_MSG                          = "missing discovery URL";
  public static final String NO_ID_BROKER_URL_ERROR_MSG                          = "missing identity broker URL";
  public static final String NO_FMS_URL_ERROR_MSG                                = "missing FMS URL";
}
