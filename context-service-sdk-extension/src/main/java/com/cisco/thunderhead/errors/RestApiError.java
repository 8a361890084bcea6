/*
 * Holds a serializable error description of type, data and message, used as the JSON or XML body
 * of REST error responses. The three-argument constructors append a random tracking id to the
 * message unless the JVM-wide client-side flag is set, so server-built errors each carry a unique
 * id. Only the annotated fields take part in Gson output.
 */
package com.cisco.thunderhead.errors;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.UUID;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "apiError")
public class RestApiError extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so one value is shared by every instance in the JVM; it starts false, so tracking
     * ids are added until someone sets it true.
     */
    private static boolean clientSide = false;

    public final static String TRACKING_ID_STRING = ", trackingId: ";

    @Expose
    private String errorType;

    @Expose
    private String errorData;

    @Expose
    private String errorMessage;

    /**
     * Needed by JAXB and similar binders; it leaves every field null and adds no tracking id.
     */
    public RestApiError() {}

    /**
     * The int is stored as its decimal text, so 404 becomes "404".
     */
    public RestApiError(String errorType, int errorData, String errorMessage){
        this(errorType, Integer.toString(errorData), errorMessage);
    }

    public RestApiError(String errorType, String errorData, String errorMessage) {
        this.errorType = errorType;
        this.errorData = errorData;
        this.errorMessage = errorMessage;
        // For example, "Bad key" becomes "Bad key, trackingId: " followed by a fresh random UUID;
        // a null message becomes "null, trackingId: ...".
        if (!isClientSide()) {
            this.errorMessage += TRACKING_ID_STRING + UUID.randomUUID().toString();
        }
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
        return "RestApiError with errorType: " + errorType
                + ", errorData: " + errorData
                + ", errorMessage: " + errorMessage
                ;
    }

    public static boolean isClientSide() {
        return clientSide;
    }

    /**
     * Only errors constructed after this call see the new value; existing messages keep or lack
     * their tracking id.
     */
    public static void setClientSide(boolean clientSide) {
        RestApiError.clientSide = clientSide;
    }
}
