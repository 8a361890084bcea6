/*
 * Turns an ApiError into the ApiException subclass chosen by its error type, falling back to
 * UnknownApiException. A static map, filled once when the class loads, links error types to
 * classes. getApiException looks up the full type, then the part before the first dot, and builds
 * the class by reflection through its (ApiError, Throwable) constructor. The three public
 * generateApiException overloads all end in that method, first replacing a null error or wrapping
 * a plain Exception. If construction fails the result is null, which callers must handle.
 */
package com.cisco.thunderhead.errors;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the ApiException subtype that matches an error type.
 */
public class ApiExceptionFactory {

    /**
     * Filled only in the static block below and only read afterwards; keys are ApiErrorType
     * strings, and several keys share one class.
     */
    private static Map<String, Class<? extends ApiException>> errorTypeToApiExceptionMap = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(ApiExceptionFactory.class);

    static {
        errorTypeToApiExceptionMap = new HashMap<>();

        errorTypeToApiExceptionMap.put(ApiErrorType.INVALID_INPUT, InvalidInputApiException.class);
        errorTypeToApiExceptionMap
            .put(ApiErrorType.INVALID_REQUEST, InvalidInputApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.SYNC_ERROR, InvalidInputApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.INVALID_DATA, GsonApiException.class);
        errorTypeToApiExceptionMap
            .put(ApiErrorType.INVALID_DATA_DESERIALIZE, GsonApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.INVALID_DATA_SERIALIZE, GsonApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.UNAUTHORIZED, UnauthorizedApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.ID_NOT_FOUND, UnauthorizedApiException.class);
        errorTypeToApiExceptionMap
            .put(ApiErrorType.FAILED_REGISTER, UnauthorizedApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.FAILED_UNREGISTER,
            UnauthorizedApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.FAILED_SEARCH, UnauthorizedApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.FORBIDDEN, ForbiddenApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.NOT_FOUND, NotFoundApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.TIMEOUT_REQUEST, TimeoutApiException.class);
        errorTypeToApiExceptionMap
            .put(ApiErrorType.DB_DRIVER, CassandraDatabaseApiException.class);
        errorTypeToApiExceptionMap
            .put(ApiErrorType.IO_ERROR, InternalServerErrorApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.INTERNAL_SERVER_ERROR,
            InternalServerErrorApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.UNKNOWN_ERROR, UnknownApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.CONNECTOR_INITIALIZATION_ERROR,
            InternalServerErrorApiException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.CONNECTOR_NOT_REGISTERED,
            ConnectorIsNotRegisteredException.class);
        errorTypeToApiExceptionMap.put(ApiErrorType.FAILED_TO_GET_ACCESS_TOKEN,
            ConnectorIsNotRegisteredException.class);
    }

    private ApiExceptionFactory() {
    }

    private static ApiException getApiException(final String errorType, final ApiError error,
        final Throwable cause) {
        String className = UnknownApiException.class.getName();
        // Cuts at the first dot: unAuthorized.invalidToken gives unAuthorized, and
        // databaseDriver.exception.queryExecution gives databaseDriver. A string with no dot comes
        // back unchanged, and a null type gives null, which matches no key and leaves
        // UnknownApiException.
        String simplifiedErrorType = StringUtils.substringBefore(errorType, ".");

        if (errorTypeToApiExceptionMap.containsKey(errorType)) {
            className = errorTypeToApiExceptionMap.get(errorType).getName();
        } else if (errorTypeToApiExceptionMap.containsKey(simplifiedErrorType)) {
            className = errorTypeToApiExceptionMap.get(simplifiedErrorType).getName();
        }

        try {
            @SuppressWarnings("rawtypes")
			Class myClass = Class.forName(className);
            @SuppressWarnings("rawtypes")
		    Class[] argTypes = new Class[] {ApiError.class, Throwable.class};
            @SuppressWarnings("unchecked")
			Constructor constructor = myClass.getDeclaredConstructor(argTypes);
            Object[] arguments = new Object[] {error, cause};
            Object instance = constructor.newInstance(arguments);

            return (ApiException) instance;
        } catch (Exception ex) {
            // Any reflection failure lands here. The incoming cause is logged as the throwable,
            // while the reflection exception itself goes only to the info log, and null is
            // returned instead of an exception.
            LOGGER.error("Could not build ApiException from error " + error.toString()
                + " with errorType " + errorType + "and cause ", cause);
            LOGGER.info(ExceptionUtils.getStackTrace(ex));
            return null;
        }
    }

    /**
     * Builds an ApiException for the given error without a cause.
     */
    public static ApiException generateApiException(final ApiError error) {
        return generateApiException(error, null);
    }

    /**
     * Builds an ApiException for the given error and cause.
     */
    public static ApiException generateApiException(final ApiError error,
        final Throwable cause) {
        String key = ApiErrorType.UNKNOWN_ERROR; // default ApiException

        // catch ourselves in case we pass in null
        if (error == null) {
            // A null error becomes an unknownError ApiError, so the lookup yields
            // UnknownApiException and the log line in getApiException never dereferences null.
            ApiError e = new ApiError(ApiErrorType.UNKNOWN_ERROR, "null", "Null ApiError object");
            return getApiException(key, e, cause);
        }

        key = error.getErrorType();

        return getApiException(key, error, cause);
    }

    /**
     * Wraps an arbitrary exception into an unknown-error ApiException.
     */
    public static ApiException generateApiException(final Exception e) {
        // e must be non-null because its message is read; that message may itself be null. The
        // type is always unknownError, so the result is UnknownApiException with e as its cause,
        // or null if construction fails.
        ApiError apiError = new ApiError(ApiErrorType.UNKNOWN_ERROR, "Error", e.getMessage());
        return generateApiException(apiError, e);
    }

}
