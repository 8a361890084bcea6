/*
 * Checks how ApiExceptionFactory turns an ApiError, or an ordinary exception, into the
 * ApiException subclass a caller receives.
 */
package com.cisco.thunderhead.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ApiExceptionFactoryTest {

    @Test
    public void errorTypePicksTheExceptionByFullTypeThenByPrefix() {
        assertEquals(NotFoundApiException.class, ApiExceptionFactory.generateApiException(
                new ApiError(ApiErrorType.POD_ID_NOT_FOUND, "id", "gone")).getClass());
        // The initialization error type is expected to map to the internal-server-error exception,
        // and its response carries status 500.
        ApiException initialization = ApiExceptionFactory.generateApiException(
                new ApiError(ApiErrorType.CONNECTOR_INITIALIZATION_ERROR, "x", "y"));
        assertEquals(InternalServerErrorApiException.class, initialization.getClass());
        assertEquals(500, initialization.getResponse().getStatus());
        // An unrecognized type string and a null error both fall back to UnknownApiException.
        assertEquals(UnknownApiException.class, ApiExceptionFactory.generateApiException(
                new ApiError("noSuchType", "x", "y")).getClass());
        assertEquals(UnknownApiException.class, ApiExceptionFactory.generateApiException((ApiError) null).getClass());
    }

    @Test
    public void wrappedExceptionKeepsItsMessageAndCause() {
        IllegalStateException cause = new IllegalStateException("broken");
        // A plain exception is wrapped: its message becomes the error message, and the same object
        // is kept as the cause.
        ApiException wrapped = ApiExceptionFactory.generateApiException(cause);
        assertEquals("broken", wrapped.getError().getErrorMessage());
        assertSame(cause, wrapped.getCause());
    }
}
