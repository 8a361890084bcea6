package com.cisco.thunderhead.client;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.discovery.Endpoint;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.property.Property;

import java.util.List;

/**
 * The property management service to perform CRUD operations
 * on properties.
 */
public class PropertyManagementService extends BaseEncryptionService<Property> {
    /**
     * Returned unchanged as the create path, trailing slash included.
     */
    private static final String URL = "/management/property/v1/";

    /**
     * Constructor for the <code>PropertyManagementService</code> creation based on a list of Endpoint which we query for the current URI.
     *
     * @param restClient    the client to perform the request and response handling
     * @param endPointsList the list of endpoints which we discovered through the configuration
     */
    public PropertyManagementService(RESTClient restClient,
            List<Endpoint> endPointsList, ContextServiceEncryptionClient encryptionClient) {
        // Use this constructor when properties need the encryption client.
        super(restClient, endPointsList, encryptionClient);
    }

    /**
     * Constructor for the <code>PropertyManagementService</code> creation based on a list of Endpoint which we query for the current URI.
     *
     * @param restClient    the client to perform the request and response handling
     * @param endPointsList the list of endpoints which we discovered through the configuration
     */
    public PropertyManagementService(RESTClient restClient,
            List<Endpoint> endPointsList) {
        // The base class receives a null encryption client.
        super(restClient, endPointsList, null);
    }

    /**
     * Gets the URL to access to create a property in the <code>PropertyManagementService</code>. Basically returns the {@code URL}
     *
     * @return the path to create a property
     */
    @Override
    public String getCreateServicePath() {
        return URL;
    }

    /**
     * Builds the relative URL of the property with the given id.
     *
     * @return the relative URL of the property
     */

    @Override
    public String createRefUrlForId(String id, String type) {
        // type is ignored; the URL comes from the id alone.
        return Property.getRelURL(id);
    }

    /**
     * This is not a supported operation for this class. An exception will be thrown if called.  You must do a get call
     * to access a property.
     */
    @Override
    public List<Property> searchAndDecrypt(Class<Property> classType,
            SearchParameters searchParams, Operation ops, UserAuthInfo userAuthInfo) {
        // Always throws, whatever the arguments, so no search request is ever sent. Properties are
        // read by id instead.
        throw RestApiExceptionFactory.generateApiException(new RestApiError("unsupportedOperation",
                "Search is not supported operation", "Search is not supported operation"));
    }
}
