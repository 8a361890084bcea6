/*
 * Defines the string error types that an ApiError carries, and maps HTTP status codes onto them.
 * Many values are dotted, with a general type before the first dot and detail after it.
 * ApiExceptionFactory first looks up the whole string and then only the part before the first dot
 * to choose the exception class, so the leading part decides the class for most dotted types. The
 * class holds only constants and a static lookup, and its private constructor stops instances.
 */
package com.cisco.thunderhead.errors;

/**
 * String constants naming the error types carried by ApiError objects.
 */
public class ApiErrorType {

    /**
     * Used whole, and as the part before the first dot of the invalidInput.* types below, which
     * ApiExceptionFactory maps to InvalidInputApiException.
     */
    public static final String INVALID_INPUT = "invalidInput";
    public static final String BAD_REQUEST = "badRequest";
    public static final String UNSUPPORTED_OPERATION = "unsupportedOperation";
    public static final String FORBIDDEN = "forbidden";
    public static final String UNSUPPORTED_MEDIA_TYPE = "unsupportedMediaType";
    /**
     * Returned by getApiErrorType for 404; the notFound.* types below reach NotFoundApiException
     * through this prefix.
     */
    public static final String NOT_FOUND = "notFound";
    /**
     * Has no dot and has its own entry in ApiExceptionFactory, which maps it to
     * UnauthorizedApiException.
     */
    public static final String ID_NOT_FOUND = "idNotFound";
    public static final String SYNC_ERROR = "syncError";
    public static final String COLLISION = "collision";
    public static final String DECRYPT_ERROR = "decryptError";
    public static final String ENCRYPT_ERROR = "encryptError";
    public static final String EVENTING_ERROR = "eventingError";
    public static final String INVALID_DATA = "invalidData";
    /**
     * Has no entry in ApiExceptionFactory, so this value, kmsError.failedRequest and
     * kmsError.invalidResponse all build UnknownApiException.
     */
    public static final String KMS_ERROR = "kmsError";
    public static final String INVALID_DATA_DESERIALIZE = "invalidData.deserialize";
    public static final String INVALID_DATA_SERIALIZE = "invalidData.serialize";

    // unknown/default error
    public static final String UNKNOWN_ERROR = "unknownError";

    // 401 UNAUTHORIZED
    public static final String UNAUTHORIZED = "unAuthorized";
    /**
     * Like unAuthorized, these three types map to UnauthorizedApiException in ApiExceptionFactory.
     */
    public static final String FAILED_REGISTER = "failedRegister";
    public static final String FAILED_UNREGISTER = "failedUnregister";
    public static final String FAILED_SEARCH = "failedSearch";

    // 400 BAD REQUEST
    public static final String INVALID_REQUEST = "invalidRequest";

    // 408 Request Timeout
    public static final String TIMEOUT_REQUEST = "timeoutRequest";

    // IO Error
    public static final String IO_ERROR = "ioError";

    // 500 Internal Server Error
    public static final String INTERNAL_SERVER_ERROR = "internalServerError";

    // Unknown host error
    public static final String UNKNOWN_HOST_ERROR = "unknownHostError";

    // Other HTTP error codes
    public static final String PAYMENT_REQUIRED = "paymentRequired";
    /**
     * These status names are produced only by getApiErrorType; none has an entry in
     * ApiExceptionFactory and none contains a dot, so each builds UnknownApiException.
     */
    public static final String METHOD_NOT_ALLOWED = "methodNotAllowed";
    public static final String NOT_ACCEPTABLE = "notAcceptable";
    public static final String PROXY_AUTHENTICATION_REQUIRED = "proxyAuthenticationRequired";
    public static final String CONFLICT = "conflict";
    public static final String GONE = "gone";
    public static final String LENGTH_REQUIRED = "lengthRequired";
    public static final String PRECONDITION_FAILED = "preconditionFailed";
    public static final String REQUEST_ENTITY_TOO_LARGE = "requestEntityTooLarge";
    public static final String REQUEST_URI_TOO_LONG = "requestUriTooLong";
    public static final String REQUESTED_RANGE_NOT_SUITABLE = "requestedRangeNotSuitable";
    public static final String EXPECTATION_FAILED = "expectationFailed";
    public static final String NOT_IMPLEMENTED = "notImplemented";
    public static final String BAD_GATEWAY = "badGateway";
    public static final String SERVICE_UNAVAILABLE = "serviceUnavailable";
    public static final String GATEWAY_TIMEOUT = "gatewayTimeout";
    public static final String HTTP_VERSION_NOT_SUPPORTED = "httpVersionNotSupported";

    // Auth errors
    public static final String AUTH_UNKNOWN_CLIENT_ID = "unAuthorized.unknownClientId";
    /**
     * The part before the first dot is unAuthorized, which matches UNAUTHORIZED including its
     * capital A, so these types build UnauthorizedApiException through the prefix lookup.
     */
    public static final String AUTH_UNKNOWN_RESOURCE_ID = "unAuthorized.unknownResourceId";
    public static final String AUTH_INVALID_AUTHORIZATION_METHOD = "unAuthorized.invalidAuthorizationMethod";
    public static final String AUTH_INVALID_TOKEN = "unAuthorized.invalidToken";
    public static final String AUTH_INVALID_SCOPE = "unAuthorized.invalidScope";


    // Database driver errors

    public static final String DB_DRIVER = "databaseDriver";
    /**
     * Only databaseDriver itself is mapped; this type and the deeper databaseDriver.exception.*
     * types still reach CassandraDatabaseApiException because the lookup cuts at the first dot,
     * not the last.
     */
    public static final String DB_DRIVER_EXCEPTION = "databaseDriver.exception";

    public static final String DB_DRIVER_INTERNAL_ERROR = "databaseDriver.exception.internalError";
    public static final String DB_DRIVER_NO_HOST_AVAILABLE_ERROR = "databaseDriver.exception.noHostAvailable";
    public static final String DB_DRIVER_QUERY_VALIDATION_ERROR = "databaseDriver.exception.queryValidation";

    public static final String DB_DRIVER_QUERY_EXECUTION_ERROR = "databaseDriver.exception.queryExecution";


    // Input and request errors

    public static final String REQUIRED_FIELD = "invalidInput.fieldRequired";

    /**
     * Holds the same string as INVALID_DATA_DESERIALIZE, so the two constants match each other in
     * comparisons and select the same GsonApiException entry.
     */
    public static final String DESERIALIZATION_ERROR = "invalidData.deserialize";

    public static final String MAX_ENTRIES_OUT_OF_RANGE = "invalidInput.maxEntriesOutOfRange";
    public static final String MAX_START_DATE_EXCEEDED = "invalidInput.maxStartDateExceeded";

    public static final String DUPLICATE_ENTRY = "invalidInput.duplicateEntry";

    public static final String URL_DECODING_ERROR = "invalidInput.URLDecodingError";

    /**
     * Example of the prefix fallback: notFound.pod.id has no entry, the part before the first dot
     * is notFound, and NotFoundApiException is built.
     */
    public static final String POD_ID_NOT_FOUND = "notFound.pod.id";

    public static final String POD_INVALID_META_DATA_TYPE = "invalidInput.pod.metaDataType";

    /**
     * The leading part forbidden is mapped, so this type builds ForbiddenApiException.
     */
    public static final String OBJECT_UNMODIFIABLE_ENCRYPTED_DATA =
        "forbidden.object.unmodifiable.restrictedData";

    public static final String CUSTOMER_ID_NOT_FOUND = "notFound.customer.id";

    public static final String OPERATOR_NOT_FOUND = "invalidInput.operator";

    public static final String SEARCH_CRITERIA_OUT_OF_RANGE =
        "invalidInput.searchCriteriaOutOfRange";

    public static final String MALFORMED_QUERY_STRING = "invalidInput.malformedQueryString";
    
    public static final String REQUEST_ID_NOT_FOUND = "notFound.request.id";    
    
    /**
     * The prefix invalidRequest maps to InvalidInputApiException, the same class as the
     * invalidInput.* types.
     */
    public static final String REQUEST_INVALID_DELETE = "invalidRequest.request.invalidDelete";

    // Data Elements
    
    public static final String ELEMENT_DATA_TYPE_ERROR = "invalidInput.type";

    public static final String ELEMENT_CLASSIFICATION_ERROR = "invalidInput.classification";

    public static final String DATAELEMENTS_DATA_MISSING_DATA_ERROR = "invalidInput.dataElements";

    // Connector errors
    public static final String CONNECTOR = "connector";

    /**
     * Has an exact entry giving ConnectorIsNotRegisteredException; the bare connector prefix
     * itself is not mapped.
     */
    public static final String CONNECTOR_NOT_REGISTERED = "connector.notRegistered";

    /**
     * Mapped exactly to InternalServerErrorApiException, unlike the other connector.* types.
     */
    public static final String CONNECTOR_INITIALIZATION_ERROR = "connector.initialization";
    
    /**
     * Mapped exactly to ConnectorIsNotRegisteredException, the same class as
     * connector.notRegistered.
     */
    public static final String FAILED_TO_GET_ACCESS_TOKEN = "connector.failedToGetToken";

    /**
     * Neither this string nor its connector prefix is mapped, so it builds UnknownApiException.
     */
    public static final String INVALID_DEREGISTER_STATE = "connector.invalidDeregisterState";

    // KMS error
    public static final String KMS_REQUEST_FAILURE = "kmsError.failedRequest";
    public static final String KMS_RESPONSE_INVALID = "kmsError.invalidResponse";

    public static final String ENUM_CONSTANT_NOT_PRESENT_TYPE_ERROR =
            "invalidInput.enumConstantNotPresent";

    // prevent construction of this class
    private ApiErrorType() {
    }

    /**
     * Returns the appropriate ApiErrorType value based on an HTTP error code.
     *
     * @param httpStatusCode HTTP status code
     *
     * @return ApiErrorType value, default is INVALID_REQUEST
     */
    public static String getApiErrorType(final int httpStatusCode) {
        // Only 400 to 417 and 500 to 505 have cases; any other code, such as 0, 200, 302 or 429,
        // falls to default. Example: 404 gives notFound, which ApiExceptionFactory turns into
        // NotFoundApiException.
        switch (httpStatusCode) {
            case 400:
                return INVALID_REQUEST;
            case 401:
                return UNAUTHORIZED;
            case 402:
                return PAYMENT_REQUIRED;
            case 403:
                return FORBIDDEN;
            case 404:
                return NOT_FOUND;
            case 405:
                return METHOD_NOT_ALLOWED;
            case 406:
                return NOT_ACCEPTABLE;
            case 407:
                return PROXY_AUTHENTICATION_REQUIRED;
            case 408:
                // 408 yields timeoutRequest, which ApiExceptionFactory maps to
                // TimeoutApiException.
                return TIMEOUT_REQUEST;
            case 409:
                return CONFLICT;
            case 410:
                return GONE;
            case 411:
                return LENGTH_REQUIRED;
            case 412:
                return PRECONDITION_FAILED;
            case 413:
                return REQUEST_ENTITY_TOO_LARGE;
            case 414:
                return REQUEST_URI_TOO_LONG;
            case 415:
                // 415 yields unsupportedMediaType, which has no entry in ApiExceptionFactory, so
                // it builds UnknownApiException there.
                return UNSUPPORTED_MEDIA_TYPE;
            case 416:
                return REQUESTED_RANGE_NOT_SUITABLE;
            case 417:
                return EXPECTATION_FAILED;
            case 500:
                return INTERNAL_SERVER_ERROR;
            case 501:
                return NOT_IMPLEMENTED;
            case 502:
                return BAD_GATEWAY;
            case 503:
                return SERVICE_UNAVAILABLE;
            case 504:
                return GATEWAY_TIMEOUT;
            case 505:
                return HTTP_VERSION_NOT_SUPPORTED;
            default:
                // This is the same value as case 400, so the result alone does not tell an
                // unlisted code apart from 400.
                return INVALID_REQUEST;
        }
    }
}
