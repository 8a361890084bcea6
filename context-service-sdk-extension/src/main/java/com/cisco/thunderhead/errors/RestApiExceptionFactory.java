package com.cisco.thunderhead.errors;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class builds a RestApiException given an error type, RestError object and
 * the throwable cause of the error
 */
public class RestApiExceptionFactory {

    /**
     * Keys are full error types or their prefix before the first '.'. Each mapped class needs a
     * (RestApiError, Throwable) constructor, because instances are built reflectively.
     */
    private static Map<String, Class<? extends RestApiException>> errorTypeToApiExceptionMap = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(RestApiExceptionFactory.class);
    static {
        errorTypeToApiExceptionMap = new HashMap<>();
        errorTypeToApiExceptionMap.put("invalidInput",
                InvalidInputRestApiException.class);
        errorTypeToApiExceptionMap.put("invalidRequest",
                InvalidInputRestApiException.class);
        // Sync error needs its own error type but will map
        // to an invalid input exception
        errorTypeToApiExceptionMap.put("syncError",
                InvalidInputRestApiException.class);

        errorTypeToApiExceptionMap.put("invalidData",
                GsonRestApiException.class);
        errorTypeToApiExceptionMap.put("invalidData.deserialize",
                GsonRestApiException.class);
        errorTypeToApiExceptionMap.put("invalidData.serialize",
                GsonRestApiException.class);

        errorTypeToApiExceptionMap.put("unAuthorized",
                UnauthorizedRestApiException.class);
        // Compound errors that will share the type unAuthorized need
        // to be explicitly handled because the factory uses the string up to
        // the first '.' to access this map
        errorTypeToApiExceptionMap.put("idNotFound",
                UnauthorizedRestApiException.class);
        // Failed to register or unregister listener
        errorTypeToApiExceptionMap.put("failedRegister",
                UnauthorizedRestApiException.class);
        errorTypeToApiExceptionMap.put("failedUnregister",
                UnauthorizedRestApiException.class);
        // Search failed
        errorTypeToApiExceptionMap.put("failedSearch",
                UnauthorizedRestApiException.class);

        // forbidden
        errorTypeToApiExceptionMap.put("forbidden",
                ForbiddenRestApiException.class);

        errorTypeToApiExceptionMap.put("notFound",
                NotFoundRestApiException.class);

        errorTypeToApiExceptionMap.put("timeoutRequest",
                TimeoutRestApiException.class);

        errorTypeToApiExceptionMap.put("databaseDriver",
                CassandraDatabaseRestApiException.class);

        errorTypeToApiExceptionMap.put("ioError",
                InternalServerErrorRestApiException.class);
        errorTypeToApiExceptionMap.put("internalServerError",
                InternalServerErrorRestApiException.class);

        errorTypeToApiExceptionMap.put("unknownError",
                UnknownRestApiException.class);

        // Dotted keys match only exactly. There is no plain "connector" key, so any other
        // "connector.x" type falls back to UnknownRestApiException.
        errorTypeToApiExceptionMap.put("connector.initialization",
                InternalServerErrorRestApiException.class);
        errorTypeToApiExceptionMap.put("connector.notRegistered",
                ConnectorIsNotRegisteredExceptionRest.class);
        errorTypeToApiExceptionMap.put("connector.failedToGetToken",
                ConnectorIsNotRegisteredExceptionRest.class);

    }


    /**
     * Private constructor for this static class
     */
    private RestApiExceptionFactory() {

    }

    /**
     * Private helper method to return the appropriate RestApiException based on
     * the input error type
     * @param errorType the error type of input error
     * @param error the Rest error object
     * @param cause the throwable cause
     * @return the RestApiException based on error type or null if unable to
     * generate the exception
     */
    private static RestApiException getApiException(String errorType,
            RestApiError error, Throwable cause) {
        String className = UnknownRestApiException.class.getName();
        // With no '.', the whole type is returned, so "notFound" stays "notFound". A null type
        // gives null, which no key matches, so the unknown exception is used.
        String simplifiedErrorType = StringUtils.substringBefore(errorType,
                ".");
        // An exact match wins over the prefix. "invalidData.serialize" is found directly, while
        // "unAuthorized.publicField" falls back to "unAuthorized".
        if (errorTypeToApiExceptionMap.containsKey(errorType)) {
            className = errorTypeToApiExceptionMap.get(errorType).getName();
        } else if (errorTypeToApiExceptionMap
                .containsKey(simplifiedErrorType)) {
            className = errorTypeToApiExceptionMap.get(simplifiedErrorType)
                    .getName();
        }
        try {

            Class myClass = Class.forName(className);

            Class[] argTypes = { RestApiError.class, Throwable.class };
            // A mapped class without exactly this signature throws NoSuchMethodException here,
            // which is caught below.
            Constructor constructor = myClass.getDeclaredConstructor(argTypes);

            Object[] arguments = new Object[2];
            arguments[0] = error;
            arguments[1] = cause;

            Object instance = constructor.newInstance(arguments);
            return (RestApiException) instance;

        } catch (Exception e) {
            // Any reflection failure, including one thrown by the constructor, is logged and
            // turned into a null return, so callers must handle null.
            LOGGER.error("Could not build RestApiException from error "
                        + error.toString()
                    + " with errorType " + errorType + "and cause "
                    ,cause);
            LOGGER.info(ExceptionUtils.getStackTrace(e));
            return null;
        }

    }

    /**
     * Generate a RestApiException from the input RestError without a cause
     * @param error the RestError
     * @return the RestApiException
     */
    public static RestApiException generateApiException(RestApiError error) {
        // No cause is attached.
        return generateApiException(error, null);
    }

    /**
     * Generate the RestApiException given the input RestError and its cause
     * @param error the RestError
     * @param cause the Throwable cause
     * @return The RestApiException or null if unable to
     * generate the exception.
     */
    public static RestApiException generateApiException(RestApiError error,
            Throwable cause) {
        String key = "unknownError";
        // A null error is replaced with an "unknownError" error, so a mapped exception is still
        // produced.
        if (error == null) {
            RestApiError e = new RestApiError(key, "null",
                    "Null RestApiError object");
            return getApiException(key, e, cause);
        }
        key = error.getErrorType();
        return getApiException(key, error, cause);
    }

    /**
     * Generates an unknown rest api exception object given an exception
     * @param e the unhandled exception thrown from a service
     * @return the unknown rest api exception object
     */
    public static RestApiException generateApiException(Exception e) {
        // e supplies both the message text and the cause. e.getMessage() may be null, and that
        // null is passed on as is.
        RestApiError restApiError = new RestApiError(
                "unknownError",
                ApiErrorConstants.GENERIC_ERROR_MSG, e.getMessage());
        return RestApiExceptionFactory.generateApiException(restApiError, e);
    }
}
