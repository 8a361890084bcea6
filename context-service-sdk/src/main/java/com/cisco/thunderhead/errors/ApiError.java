/*
 * Carries an error's type, data and message, each marked @Expose so that a Gson limited to exposed
 * fields still writes them. Equality and hashing come from BaseBean, which compares these fields
 * by reflection.
 */
package com.cisco.thunderhead.errors;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The error an ApiException carries to the application.
 */
public class ApiError extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String errorType;

    @Expose
    private String errorData;

    @Expose
    private String errorMessage;

    /**
     * Leaves all three fields null, for Gson or the setters to fill.
     */
    public ApiError() {
    }

    public ApiError(String errorType, String errorData, String errorMessage) {
        this.errorType = errorType;
        this.errorData = errorData;
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorData() {
        return errorData;
    }

    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Null fields print as the word null. For example, new ApiError("t", null, "m") gives
        // "ApiError with errorType: t, errorData: null, errorMessage: m".
        return "ApiError with errorType: " + errorType + ", errorData: " + errorData + ", errorMessage: "
                + errorMessage;
    }
}
