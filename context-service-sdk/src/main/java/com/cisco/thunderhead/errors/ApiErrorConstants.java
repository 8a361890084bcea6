package com.cisco.thunderhead.errors;

/**
 * Constants for different parts of an error message.
 */
public class ApiErrorConstants {


    // Not found data
    /**
     * Authorization method data entry
     */
    public static final String AUTH_BEARER_METHOD_DATA = "Unsupported Authorization method";
    /**
     * Principal has no workgroups
     */
    public static final String NO_WORKGROUPS_IN_PRINCIPAL = "The principal contains no workgroups";
    /**
     * User has no permissions to access any workgroups
     */
    public static final String UNAUTHORIZED_WORKGROUPS = "No authorized workgroups specified";
    /**
     * User has no permission to delete object
     */
    public static final String UNAUTHORIZED_DELETE = "Object is in non-lab workgroup. Cannot be deleted";
    /**
     * Flush operation is unsupported because the object is not in a lab group.
     */
    public static final String FLUSH_UNSUPPORTED_OPERATION = "Object is in non-lab group. Unsupported operation";
    // Dictionary search
    /**
     * searchString data entry
     */
    public static final String SEARCH_STRING_DATA = "searchString";
    /**
     * Field object entry
     */
    public static final String DICTIONARY_FIELD_OBJECT_DATA = "field";
    /**
     * Field (object) identifier data entry
     */
    public static final String DICTIONARY_FIELD_IDENTIFIER_DATA = "identifier";
    /**
     * Field (object) classification data entry
     */
    public static final String DICTIONARY_CLASSIFICATION_DATA = "classification";
    /**
     * Field (object) data type data entry
     */
    public static final String DICTIONARY_DATATYPE_DATA = "dataType";
    /**
     * Field (object) public data entry
     */
    public static final String DICTIONARY_PUBLICLY_ACCESSIBLE_DATA = "publiclyAccessible";
    /**
     * Data reading / writing exception in Dictionary field API data entry
     */
    public static final String DICTIONARY_FIELD_DAO_OBJECT_DATA = "FieldDaoES";
    /**
     * Data reading / writing exception in Dictionary fieldset API data entry
     */
    public static final String DICTIONARY_FIELD_SET_DAO_OBJECT_DATA = "FieldSetDaoES";
    
    // Dictionary and/or fieldset (for both data types and data fields)
    /**
     * Database driver query exception data entry
     */
    public static final String DICTIONARY_DATA_MAPPING_DRIVER_EXCEPTION_DATA = "InvalidQueryException";
    /**
     * Dictionary data type invalid data entry
     */
    public static final String DICTIONARY_DATATYPE_INVALID = "Invalid dataType";
    // Fieldset data
    /**
     * Fieldset object entry
     */
    public static final String FIELDSET_OBJECT_DATA = "fieldset";
    /**
     * Fieldset field data entry
     */
    public static final String FIELDSET_FIELDS_DATA = "fields";
    /**
     * Fieldset identifier
     */
    public static final String FIELDSET_IDENTIFIER_DATA = "id";
    /**
     * Workgroup (object) data entry
     */
    public static final String WORKGROUP = "workgroup";

    // Unauthorized error resources
    /**
     * Error code for public data types.
     */
    public static final String UNAUTHORIZED_PUBLIC_DATA_TYPE = "unAuthorized.publicDataType";
    /**
     * Error code for public fields.
     */
    public static final String UNAUTHORIZED_PUBLIC_FIELD = "unAuthorized.publicField";
    /**
     * Error code for public fieldsets.
     */
    public static final String UNAUTHORIZED_PUBLIC_FIELDSET = "unAuthorized.publicFieldSet";
    /**
     * Error code for older or newest Java SDK
     */
    public static final String UNAUTHORIZED_JAVA_SDK_VERSION = "unAuthorized.invalidJavaSDKVersion";
    /**
     * Error code for modifying a dictionary object (field, fieldset, data type) that
     * is not modifiable.
     */
    public static final String UNAUTHORIZED_DICTIONARY_NOT_MODIFIABLE = "unAuthorized.dictionaryNotModifiable";
    /**
     * Error code when there is no token available.
     */
    public static final String UNAUTHORIZED_NO_TOKEN_AVAILABLE = "unAuthorized.noTokenAvailable";
    // Unauthorized error message
    /**
     * Error message for incompatible version of the Java encryption SDK.
     */
    public static final String UNAUTHORIZED_JAVA_SDK_VERSION_MSG = "Invalid / unsupported Java SDK version %s";

    // Forbidden error resources
    /**
     * Missing keys data entry
     */
    public static final String ENCRYPTION_MISSING_KEYS_DATA = "requested resource keys";
    
    
    // Generic
    /**
     * Generic error message
     */
    public static final String GENERIC_ERROR_MSG = "Error";
    // Serialization
    /**
     * Serialization error message
     */
    public static final String SERIALIZATION_ERROR_MSG = "Unable to serialize bean";
    /**
     * Deserialization error message
     */
    public static final String DESERIALIZATION_ERROR_MSG = "Unable to deserialize bean";
    // Data
    /**
     * Maximum entries out of range error message
     */
    public static final String MAX_ENTRIES_OUT_OF_RANGE = "Maximum entries out of range. Expected: greater than %d and less than or equal to %d. Actual: %d";
    /**
     * Sync error message
     */
    public static final String SYNC_ERROR_MSG = "Last updated date (%s) does not match db.";
    /**
     * Last updated date is missing error message
     */
    public static final String LAST_UPDATED_DATE_NULL = "Last updated date cannot be null.";
    /**
     * UUID string invalid error message
     */
    public static final String INVALID_UUID_STRING_MSG = "Invalid UUID string: %s";
    /**
     * Decoding error message
     */
    public static final String URL_DECODING_ERROR_MSG = "Unable to URL decode: %s";
    // Authentication messages
    /**
     * Workgroup required error message
     */
    public static final String WORKGROUP_REQUIRED = "At least one Workgroup is required";
    /**
     * Failed to retrieve access token message
     */
    public static final String NO_ACCESS_TOKEN = "Failed to obtain an access token";
    // Context
    /**
     * Invalid object type error message
     */
    public static final String INVALID_CONTEXT_OBJECT_TYPE = "Invalid context object type";
    /**
     * Missing object type error message
     */
    public static final String MISSING_CONTEXT_OBJECT_TYPE = "Missing context object type";

    // Pod service error messages and properties
    /**
     * Metadata string string map is not correct error message
     */
    public static final String POD_INVALID_META_DATA_TYPE_MSG = "All meta data must be a string string map";
    /**
     * Pod contributors is missing error message
     */
    public static final String POD_CONTRIBUTORS_REQUIRED = "Contributors is required";
    /**
     * Only 1 pod contributor at a time is allowed
     */
    public static final String POD_CONTRIBUTORS_ONLY_1_ALLOWED = "Only 1 contributor at a time is allowed.";
    /**
     * Pod contributors update size invalid message
     */
    public static final String POD_CONTRIBUTORS_UPDATE_SIZE_INVALID = "Size of the updated contributors list should be no less than"
            + " then existing list, and no more than 1 over.";
    /**
     * Pod customer ID is missing message
     */
    public static final String POD_CUSTOMER_ID_REQUIRED_MSG = "CustomerId is required";
    /**
     * Pod Key collision error message
     */
    public static final String POD_COLLISION_MSG = "On %s";
    /**
     * Pod state
     */
    public static final String POD_STATE = "state";
    /**
     * Pod media type
     */
    public static final String POD_MEDIA_TYPE = "mediaType";
    /**
     * Pod state is missing or invalid message
     */
    public static final String POD_STATE_INVALID = "Invalid Pod state";
    /**
     * Pod media type is missing or invalid message
     */
    public static final String POD_MEDIA_TYPE_INVALID = "Invalid Pod media type";
    /**
     * Pod service message when pod is not found
     */
    public static final String POD_ID_NOT_FOUND_MSG = "Pod object not found. Key: %s";
    /**
     * Pod created time is invalid message
     */
    public static final String POD_CREATED_TIME_MISMATCHED_MSG = "Created time does not match db. Expected: %d. Actual: %d";
    /**
     * Pod fieldset is missing message
     */
    public static final String POD_FIELDSET_REQUIRED_MSG = "Pod requires at least one field in the fieldset.";

    /**
     * Message when request does not exist message
     */
    public static final String REQUEST_ID_NOT_FOUND_MSG = "Request object not found. Key: %s";

    /**
     * Message when attempting to delete a Request that has pods attached
     */
    public static final String REQUEST_DELETE_NOT_EMPTY = " request has PODs assigned. Cannot be deleted. Key: %s";

    // Request service error messages and properties
    /**
     * Request fieldset is missing message
     */
    public static final String REQUEST_FIELDSET_REQUIRED_MSG = "Request requires at least one fieldset;";

    // Pod and Request Service error messages
    /**
     * Unparseable date message
     */
    public static final String DATE_PARSE_EXCEPTION = "Unparseable date: %s";
    /**
     * Unmodifiable field error message
     */
    public static final String UNMODIFIABLE_DATA_MSG = "Modification of the %s field outside the encryption library is not allowed";
    /**
     * Contributor type not found for the given username
     */
    public static final String CONTRIBUTOR_TYPE_BY_USERNAME_NOT_FOUND = "ContributorType not found for given username";

    // CONTEXT service error messages and properties
    /**
     * Element field data type and matching dictionary field type do not match
     */
    public static final String ELEMENT_DATA_TYPE_INVALID = "Invalid Element Data Type. Dictionary field definition miss-match";
    /**
     * Element field data classification and matching dictionary field classification
     * do not match
     */
    public static final String ELEMENT_CLASSIFICATION_INVALID = "Invalid Element Classification. Dictionary field definition miss-match";
    /**
     * Invalid field data type message
     */
    public static final String INVALID_DATA_TYPE_ERROR_MSG = "Invalid Data Type. Dictionary field definition miss-match";
    /**
     * Invalid field classification message
     */
    public static final String INVALID_CLASSIFICATION_ERROR_MSG = "Invalid Classification.";
    /**
     * Reference to a field classification
     */
    public static final String ELEMENT_CLASSIFICATION = "classification";

    // Data Elements error message and properties
    /**
     * Invalid metadata message
     */
    public static final String DATA_ELEMENTS_INVALID = "Invalid Metadata";
    /**
     * Metadata type mismatch message
     */
    public static final String DATA_ELEMENTS_DATA_TYPE_MISMATCH = "Metadata type mismatch";
    /**
     * Unable to get a metadata value as the given type message
     */
    public static final String DATA_ELEMENTS_DATA_TYPE_ERROR_MSG = "Unable to get the %s value of %s.";
    /**
     * Missing metadata type message
     */
    public static final String DATA_ELEMENTS_MISSING_TYPE_ERROR_MSG = "Missing the Type in Metadata.";
    /**
     * Invalid metadata type message
     */
    public static final String DATA_ELEMENTS_INVALID_TYPE_ERROR_MSG = "%s is not a valid Metadata Type.";
    /**
     * Missing metadata key or value error message
     */
    public static final String DATA_ELEMENTS_MISSING_KEY_VALUE_ERROR_MSG = "Missing the Key or Value in Metadata.";
    /**
     * Missing metadata field error message
     */
    public static final String DATA_ELEMENTS_NON_EXISTING_FIELD_ERROR_MSG = "Non-existing field specified in data elements set.";
    /**
     * Invalid character in metadata error message
     */
    public static final String DATA_ELEMENTS_FIELD_INVALID_CHARACTER = "Field IDs are not allowed to have '.' in name.  Found %s";
    // QueryParser error messages
    /**
     * Error message for missing or null search string
     */
    public static final String SEARCH_NO_PARAM_MSG = "Search string parameter is required";
    /**
     * Error message for invalid or empty search string
     */
    public static final String SEARCH_BAD_PARAM_MSG = "Search string has an invalid format or is blank: %s";
    /**
     * Error message for exceeding the max number of search terms
     */
    public static final String SEARCH_MAX_TERMS_EXCEEDED_MSG = "Search string has too many search parameters; MAX allowed is %d";
    /**
     * Malformed query string error message
     */
    public static final String MALFORMED_QUERY_STRING_MSG = "Malformed search criteria in the query string.";
    // Dictionary field error messages
    public static final String DICTIONARY_FIELD_NO_DATA_MSG = "No Field data provided";
    /**
     * Fixed text with no placeholders. It covers both fields and fieldsets, unlike the data-type
     * message below.
     */
    public static final String DICTIONARY_NOT_AUTHORIZED_PUBLIC_FIELD_MSG = "User is not authorized to create / update public fields / fieldsets";
    /**
     * No placeholders, so it can be used as-is without String.format.
     */
    public static final String DICTIONARY_NOT_AUTHORIZED_PUBLIC_DATA_TYPE_MSG = "User is not authorized to create / update public data types.";
    /**
     * Takes two %s arguments in order: the requester, then the object being read. The text is the
     * same as the fieldset READ message.
     */
    public static final String DICTIONARY_NOT_AUTHORIZED_READ_MSG = "%s is not authorized to READ %s";
    /**
     * Same argument order as the READ message: the requester first, then the object to delete.
     */
    public static final String DICTIONARY_NOT_AUTHORIZED_DELETE_MSG = "%s is not authorized to DELETE %s";
    /**
     * Same argument order: the requester first, then the object being changed.
     */
    public static final String DICTIONARY_NOT_AUTHORIZED_CHANGE_MSG = "%s is not authorized to CHANGE %s";
    /**
     * One %s argument, the duplicated field's identifier.
     */
    public static final String DICTIONARY_ADD_DUPLICATED_MSG = "Duplicate field: %s";
    /**
     * Fixed text that does not say which value was missing.
     */
    public static final String DICTIONARY_REQUIRED_MSG = "Required data was not provided";
    /**
     * No placeholders, and the fieldset using the field is not named in the text.
     */
    public static final String DICTIONARY_DELETE_FIELD_IN_USE_MSG = "Field cannot be deleted while being used by a Fieldset";
    /**
     * No placeholder, so the id is not echoed. The fieldset counterpart below takes it as %s.
     */
    public static final String DICTIONARY_FIELD_ID_DECODING_ERROR = "Field id cannot be decoded";
    /**
     * The text allows letters, digits, dash and underscore. The fieldset rule below also allows a
     * period.
     */
    public static final String DICTIONARY_FIELD_ID_INVALID_CHARACTER = "Field id can only contain ascii alphanumeric characters, dash or underscores";
    /**
     * No placeholders. This is a separate text from the read-only mode message that follows.
     */
    public static final String DICTIONARY_NOT_MODIFIABLE = "Dictionary can not be modified at this time.";
    /**
     * No placeholders. It states a mode rather than a single object's state.
     */
    public static final String DICTIONARY_READ_ONLY_MODE = "The dictionary is currently in read-only mode.";
    /**
     * No placeholders. The wording refuses only the creation of new fields with the long datatype.
     */
    public static final String DICTIONARY_DATATYPE_LONG_DEPRECATED = "The long datatype is deprecated and the creation of new fields with this datatype is not allowed.";
    /**
     * No placeholders. It is the update counterpart of the delete-in-use message above.
     */
    public static final String DICTIONARY_UPDATE_FIELD_IN_USE = "Field cannot be updated while being used by a Fieldset";
    /**
     * No placeholders, and the user of the fieldset is not named.
     */
    public static final String DICTIONARY_UPDATE_FIELDSET_IN_USE = "Fieldset cannot be updated while being used";
    /**
     * Two %s arguments, written as "(a/b)". For example, "x" and "y" give "Cannot modify an
     * object's id (x/y)".
     */
    public static final String DICTIONARY_UPDATE_OBJECT_ID_UNMODIFIABLE = "Cannot modify an object's id (%s/%s)";
    // Dictionary fieldset error messages
    public static final String DICTIONARY_FIELDSET_NO_DATA_MSG = "No data provided";
    /**
     * Two %s arguments: the requester, then the fieldset. The text is the same as the field READ
     * message.
     */
    public static final String DICTIONARY_FIELDSET_NOT_AUTHORIZED_READ_MSG = "%s is not authorized to READ %s";
    /**
     * One %s argument, the duplicated entry. The wording says "entry" rather than "field".
     */
    public static final String DICTIONARY_FIELDSET_ADD_DUPLICATED_MSG = "Duplicate entry: %s";
    /**
     * No placeholders.
     */
    public static final String DICTIONARY_FIELDSET_REQUIRED_MSG = "Required field is not provided";
    /**
     * Two %s arguments: the requester first, then the fieldset to delete.
     */
    public static final String DICTIONARY_FIELDSET_NOT_AUTHORIZED_DELETE_MSG = "%s is not authorized to DELETE %s";
    /**
     * Two %s arguments: the requester first, then the fieldset being changed.
     */
    public static final String DICTIONARY_FIELDSET_NOT_AUTHORIZED_CHANGE_MSG = "%s is not authorized to CHANGE %s";
    /**
     * Two %s arguments: the requester first, then the id of the field being referenced.
     */
    public static final String DICTIONARY_FIELDSET_FIELD_NOT_AUTHORIZED = "%s is not authorized to reference field %s";
    /**
     * One %s argument, the id of the missing field.
     */
    public static final String DICTIONARY_FIELDSET_FIELD_NOT_FOUND = "Field %s is not found";
    /**
     * One %s argument, the field id. The rule stated is that a public fieldset may reference only
     * public fields.
     */
    public static final String DICTIONARY_FIELDSET_FIELD_MUST_BE_PUBLIC = "Field %s must be public when fieldset is public";
    /**
     * One %s argument, the fieldset id. The field decoding message above takes none.
     */
    public static final String DICTIONARY_FIELDSET_ID_DECODING_ERROR = "Fieldset id %s cannot be decoded";
    /**
     * Allows a period in addition to the characters permitted for field ids.
     */
    public static final String DICTIONARY_FIELDSET_ID_INVALID_CHARACTER = "Fieldset id can only contain ascii alphanumeric characters, period, dash or underscores";
    /**
     * No placeholders.
     */
    public static final String DICTIONARY_FIELDSET_NOT_SPECIFIED = "Non-existing fieldSet specified.";
    // Customer error messages
    public static final String CUSTOMER_ID_NOT_FOUND_MSG = "Customer object not found. Key: %s";
    /**
     * No placeholders. The wording matches the request fieldset message.
     */
    public static final String CUSTOMER_FIELDSET_REQUIRED_MSG = "Customer requires at least one fieldset;";
    // PII error messages
    /**
     * The number of PII entries is out of range message
     */
    public static final String PII_DATA_ENTRIES_OUT_OF_RANGE = "The number of piiData entries is out of range. Expected: greater than or equal to %d and less than or equal to %d. Actual: %d";
    /**
     * The length of PII field name is out of range message
     */
    public static final String PII_NAME_LENGTH_OUT_OF_RANGE = "Pii name length is out of range. Expected: greater than or equal to %d and less than or equal to %d. Pii name %s has length %d";
    /**
     * The length of PII field value is out of range message
     */
    public static final String PII_VALUE_LENGTH_OUT_OF_RANGE = "Pii value length is out of range. Expected: greater than or equal to %d and less than or equal to %d. Pii value %s has length %d";
    /**
     * Search operator not found error message
     */
    public static final String PII_SEARCH_OPERATOR_NOT_FOUND_MSG = "Operator (AND or OR) is required when sending more than one Pii hash value to search";
    /**
     * Three %d arguments in order: minimum, maximum, actual count, with both bounds inclusive. For
     * example, 1, 5, 7 gives "...greater than or equal to 1 and less than or equal to 5. Actual:
     * 7". Passing a String to %d throws IllegalFormatConversionException.
     */
    public static final String PII_SEARCH_CRITERIA_OUT_OF_RANGE_MSG = "The number of valid search criteria pairs is out of range. Expected: greater than or equal to %d and less than or equal to %d. Actual: %d";
    /**
     * Service discovery error messages
     */
    public static final String DISCOVERY_ADD_DUPLICATED_MSG = "Duplicate service: %s";
    /**
     * No placeholder. Unlike the duplicate message above, the service is not named.
     */
    public static final String DISCOVERY_SERVICE_NAME_NULL = "Service name cannot be null";
    /**
     * No placeholder. It concerns the whole application list, not a single entry.
     */
    public static final String DISCOVERY_APPLICATION_LIST_NULL = "Application list cannot be null";
    /**
     * No placeholder, so the service whose endpoints are null is not named.
     */
    public static final String DISCOVERY_ENDPOINT_LIST_NULL = "Endpoints cannot be null";

    // OAuth and request error messages
    /**
     * Could not obtain access token to use services
     */
    public static final String OAUTH_ERROR_MSG = "oAuth error: '%s' error description '%s'";
    /**
     * Request timed out.
     */
    public static final String REQUEST_TIMEOUT_MSG = "Request timed out";
    /**
     * Request timed out detailed message
     */
    public static final String REQUEST_TIMEOUT_DETAIL_MSG = "Request timed out: %s";

    // Principal error messages
    /**
     * Username is required in order to perform an operation
     */
    public static final String USERNAME_NOT_FOUND_IN_PRINCIPAL = "Username is not found in UserPrincipal";
    /**
     * Generic KMS error message
     */
    public static final String KMS_REQUEST_FAILED = "KMS request failed: %s";
    /**
     * KMS response is missing the expected results error message
     */
    public static final String KMS_RESPONSE_MISSING_VALUE = "KMS response did not contain the expected results.";
    /**
     * KMS response contained unsupported results error message
     */
    public static final String KMS_RESPONSE_UNSUPPORTED_VALUE = "KMS response contained unsupported results.";
    /**
     * Invalid workgroup and resource combination  in KMS response error message
     */
    public static final String KMS_INVALID_RESOURCE_ERROR_MSG = "KMS resource was invalid for workgroup %s.";
    /**
     * KMS resource is null error message
     */
    public static final String KMS_NULL_RESOURCE_ERROR_MSG = "KMS resource is null for workgroup %s.";

    /**
     * No encryption keys in KMS response error message
     */
    public static final String KMS_NULL_KMS_KEYS_ERROR_MSG = "At least one KMS key is required for for workgroup %s.";

    // CONNECTOR error messages
    /**
     * Exception initializing connector
     */
    public static final String CONNECTOR_INITIALIZATION_ERROR_MSG = "exception initializing connector";
    /**
     * no connector info is specified
     */
    public static final String NO_CONNECTOR_INFO_ERROR_MSG = "no connector info specified";
    /**
     * missing hostname in connector info
     */
    public static final String NO_HOSTNAME_IN_CONNECTOR_INFO_ERROR_MSG = "connector info does not contain a hostname";
    /**
     * empty connection data
     */
    public static final String EMPTY_CONNECTOR_DATA_ERROR_MSG = "empty connection data";


    /**
     * cluster configuration is missing
     */
    public static final String NO_CLUSTER_CONFIGURATION_ERROR_MSG = "missing cluster configuration";

    /**
     * missing context cluster id
     */
    public static final String NO_CONTEXT_CLUSTER_ID_ERROR_MSG = "missing context cluster ID";

    /**
     * missing context cluster name
     */
    public static final String NO_CONTEXT_CLUSTER_NAME_ERROR_MSG = "missing context cluster name";

    /**
     * missing discovery url
     */
    public static final String NO_DISCOVERY_URL_ERROR_MSG = "missing discovery URL";

    /**
     * missing ID broker url
     */
    public static final String NO_ID_BROKER_URL_ERROR_MSG = "missing identity broker URL";

    /**
     * missing FMS url
     */
    public static final String NO_FMS_URL_ERROR_MSG = "missing FMS URL";

    /**
     * if destroy is in progress
     */
    public static final String CONNECTOR_DESTROY_IN_PROGRESS = "operation %s failed, because connector is being destroyed";

    /**
     * CCFS unreachable error message.
     */
    public static final String CCFS_UNREACHABLE = "ccfs is unreachable";

    /**
     * CCFS unreachable API error type.
     */
    public static final String CCFS_UNREACHABLE_API_ERROR_TYPE = "ccfsUnreachable";

    /**
     * ApiErrorConstants constructor
     */
    /**
     * No placeholders.
     */
    public static final String MAX_START_DATE_EXCEEDED_MSG = "Maximum allowed startDate is one week";
    /**
     * KMS encryption error; no placeholders.
     */
    public static final String ENCRYPTION_INITIALIZATION_ERROR_MSG = "Encryption services were not created or initialized correctly";

    private ApiErrorConstants() {
        // Does nothing
    }
}
