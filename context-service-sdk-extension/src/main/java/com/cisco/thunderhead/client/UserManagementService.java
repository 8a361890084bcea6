package com.cisco.thunderhead.client;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.discovery.Endpoint;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.user.User;

import java.util.List;

/**
 * The user management service to perform CRUD operations
 * on users.
 */
public class UserManagementService extends BaseEncryptionService<User> {

    /**
     * The base URL for this service.
     */
    private static final String URL = "/management/user/v1";

    /**
     * The encryption client is passed through to the base class.
     */
    public UserManagementService(RESTClient restClient, List<Endpoint> endPointsList, ContextServiceEncryptionClient encryptionClient) {
        super(restClient, endPointsList, encryptionClient);
    }

    /**
     * Builds the service with a null encryption client.
     */
    public UserManagementService(RESTClient restClient, List<Endpoint> endPointsList) {
        super(restClient, endPointsList, null);
    }

    /**
     * Gets the URL to access to create a user in the <code>UserManagementService</code>. Basically returns the {@code URL}
     *
     * @return the path to create a user
     */
    @Override
    public String getCreateServicePath() {
        // Returned as-is as the create path; unlike the other services, it has no trailing slash.
        return URL;
    }

    /**
     * Builds the relative URL of the user with the given id.
     *
     * @return the relative URL of the user
     */

    @Override
    public String createRefUrlForId(String id, String type) {
        // type is ignored; only id is used.
        return User.getRelURL(id);
    }

    /**
     * This is not a supported operation for this class. An exception will be thrown if called.  You must do a get call
     * to access a user.
     */
    @Override
    public List<User> searchAndDecrypt(Class<User> classType,
            SearchParameters searchParams, Operation ops, UserAuthInfo userAuthInfo) {
        // Always throws for any input; users are fetched by id, never searched.
        throw RestApiExceptionFactory.generateApiException(new RestApiError("unsupportedOperation",
                "Search is not supported operation", "Search is not supported operation"));
    }
}
