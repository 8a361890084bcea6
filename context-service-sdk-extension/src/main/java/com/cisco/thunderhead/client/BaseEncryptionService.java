package com.cisco.thunderhead.client;

import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.discovery.Endpoint;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.feature.Feature;
import com.cisco.thunderhead.rest.ContextRestBean;
import com.cisco.thunderhead.rest.FlushStatusBean;
import com.cisco.thunderhead.util.RFC3339Date;
import com.cisco.thunderhead.util.SDKUtils;
import com.cisco.thunderhead.util.Utils;
import com.sun.jersey.core.header.LinkHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Base encrypted client service providing convenience methods for working with beans on encrypted data, e.g.  pods, POCs, and raw data.
 *
 * @param <T> the bean type representing encrypted data.
 */
@SuppressWarnings("java:S1192")
public abstract class BaseEncryptionService<T extends BaseDbBean> {

    /**
     * The host is the text after this prefix. A location without it gives an empty host, and a
     * null location a null host.
     */
    private static final String PROTOCOL_HTTPS = "https://";

    private static final String FLUSH_PATH="/flush";
    private static final String FLUSH_PATH_STATUS="/flushstatus";

    private List<Endpoint> endpoints;
    private String serviceHost;

    protected RESTClient restClient;
    protected ContextServiceEncryptionClient encryptionClient;


    protected List<Feature> featuresEnabled = new ArrayList<>();


    /**
     * Constructs an encrypted service client using a specific host URI
     *
     * @param endPointsList List of endpoints to locate the CDH services
     * @param encryptionClient Client for handling encryption.  Injecting for tests.
     * @param connectionConfig Connection configuration parameters.
     */
    public BaseEncryptionService(List<Endpoint> endPointsList, ContextServiceEncryptionClient encryptionClient,
                                 Configuration connectionConfig) {
        this.endpoints = endPointsList;
        // The host always comes from the priority-1 endpoint and stays fixed for this instance's
        // lifetime.
        this.serviceHost = getServiceHost(endPointsList, 1);
        this.restClient = new RESTClient(this.serviceHost, connectionConfig);
        this.encryptionClient = encryptionClient;

    }

    /**
     * Constructs an encrypted service client using a custom rest client. The primary consumer of this is tests.
     *
     * @param endPointsList List of endpoints to locate the CDH services
     */
    public BaseEncryptionService(RESTClient restClient, List<Endpoint> endPointsList,
                                 ContextServiceEncryptionClient encryptionClient) {
        this.endpoints = endPointsList;
        this.serviceHost = getServiceHost(endPointsList, 1);
        this.restClient = restClient;
        this.encryptionClient = encryptionClient;
    }

    /**
     * Returns the rest client reference.
     */
    public RESTClient getRestClient() {
        return restClient;
    }

    /**
     * Updates the RESTClient with new list of endpoints.
     *
     * This operation is not thread-safe.
     *
     * @param newEndpoints List of endpoints to locate the CDH services.
     */
    public void setEndpoints(List<Endpoint> newEndpoints) {
        // Only the stored list is replaced; serviceHost and the REST client keep the host chosen
        // at construction.
        this.endpoints = newEndpoints;
    }

    /**
     * Returns the endpoints used for communication with the Context Data Hub services.
     *
     * @return a list of service endpoints the rest client knows about.
     */
    public List<Endpoint> getEndpoints() {
        return this.endpoints;
    }

    /**
     * Returns a base service URL for the specified endpoint priority. If no endpoints are known,
     * or no endpoint has the specified priority, then null is returned.
     *
     * @param endpoints endpoints with a location (URL) of a service.
     * @param urlFlag priority of the service endpoint to return.
     * @return a string with the fully qualified location URL of the service endpoint of the specified type.
     */
    public static String getBaseServiceUrl(List<Endpoint> endpoints, int urlFlag) {
        if (endpoints == null) {
            return null;
        }

        // Returns the first endpoint with a matching priority; later endpoints with the same
        // priority are ignored.
        for (Endpoint endpoint : endpoints){
            if (endpoint.getPriority() == urlFlag) {
                return endpoint.getLocation();
            }
        }

        return null;
    }

    /**
     * Closes the rest client
     */
    public void close() {
        // Both clients are nulled, so a second close does nothing. The service cannot be used
        // after close.
        if (restClient != null  ) {
            restClient.close();
            restClient = null;
        }
        if (encryptionClient != null) {
            encryptionClient.close();
            encryptionClient = null;
        }
    }

    /**
     * Creates a complete relative object URL based on objType.
     * @param locationUrl - a URL path or ID.
     * @param objType - object type.
     * @return a full reference URL
     */
    public String getRefUrl(String locationUrl, String objType) {
        return Utils.setObjTypeToUrl(getBaseRefUrl(locationUrl, objType), objType);
    }

    /**
     * Creates a base relative object URL based on objType.
     * @param location - a URL path or ID.
     * @param objType - object type.
     * @return a base reference URL
     */
    public String getBaseRefUrl(String location, String objType) {
        if (StringUtils.isEmpty(location)) {
            return null;
        }
        if (location.contains(this.serviceHost)) {
            return StringUtils.substringAfter(location, this.serviceHost);
        } else if (!location.contains("/")) {
            return createRefUrlForId(location,objType);
        }
        return location;
    }

    /**
     * Get the service host from the  context service endpot and return the service host
     * @param endpoints io.discover endpoints
     * @return String Service host.
     */
    public static String getServiceHost(List<Endpoint> endpoints, int urlFlag) {
        return StringUtils.substringAfter(BaseEncryptionService.getBaseServiceUrl(endpoints, urlFlag), PROTOCOL_HTTPS);
    }

    /**
     * Get service URL used for POST call to create bean.
     * @return service URL
     */
    public abstract String getCreateServicePath();

    /**
     * Create reference URL for ID.
     * @param id - ID of bean reference.
     * @param objType - Object Type for resource for which the reference URL would have to be generated. e.g. "pods", "classifications", "serviceproviders"
     * @return reference URL for provided id and objType
     */
    public abstract String createRefUrlForId(String id,String objType);

    /**
     * Encrypt bean before doing a POST of the bean.
     *
     * @param bean Bean for which data needs to be encrypted before doing a POST.
     * @param userAuthInfo Authentication info.
     * @return Response after doing a POST.
     * @throws ExecutionException If an error occurs encrypting the bean.
     */
    public ClientResponse encryptAndCreate(T bean, UserAuthInfo userAuthInfo) throws ExecutionException {
        final String servicePath = getCreateServicePath();
        final ClientResponse response = Utils.convertClientResponse(restClient.create(servicePath, bean, userAuthInfo));
        // The bean is updated in place before returning, so the caller sees the server-assigned
        // id, timestamp and refURL.
        updateBeanFromCreateResponse(bean, response);
        return response;
    }

    /**
     * Update the bean after doing a POST based on the response.
     *
     * @param bean bean that should be updated after doing a POST.
     * @param response Response from doing a POST.
     */
    protected void updateBeanFromCreateResponse(T bean, ClientResponse response) {
        final RFC3339Date lastUpdated = SDKUtils.getLastUpdatedFromResponse(response);
        // Set even when the response carries no timestamp; the update path below keeps the old
        // value instead.
        bean.setLastUpdated(lastUpdated);
        final String id = SDKUtils.getIdFromResponse(response);
        if (id != null) {
            // The bean's existing id is kept when the response has none.
            bean.convertAndSetId(id);
        }
        // The response must carry a Location header; only its path is kept, without scheme or
        // host.
        bean.setRefURL(response.getLocation().getPath());
    }

    /**
     * Encrypt bean before doing a PUT of the bean.
     *
     * @param bean Bean for which data needs to be encrypted before doing a PUT.
     * @param userAuthInfo Authentication info.
     * @return Response after doing a PUT
     * @throws ExecutionException If an error occurs encrypting the bean.
     */
    public ClientResponse encryptAndUpdate(T bean, UserAuthInfo userAuthInfo) throws ExecutionException {
        final ClientResponse response = Utils.convertClientResponse(restClient.update(bean, userAuthInfo));
        updateBeanFromUpdateResponse(bean, response);
        return response;
    }

    /**
     * Update the bean after doing a PUT based on the response.
     *
     * @param bean Bean that should be updated after doing a PUT.
     * @param response Response from doing a PUT.
     */
    protected void updateBeanFromUpdateResponse(T bean, ClientResponse response) {
        final RFC3339Date lastUpdated = SDKUtils.getLastUpdatedFromResponse(response);
        // A missing timestamp leaves the bean's previous lastUpdated in place.
        if (lastUpdated != null) {
            bean.setLastUpdated(lastUpdated);
        }
    }

    /**
     * Encrypt bean before doing a PATCH of the bean.
     *
     * @param bean Bean for which data needs to be encrypted before doing a PATCH.
     * @param userAuthInfo Authentication info.
     * @return Updated bean from response.
     *
     * @throws ExecutionException If an error occurs encrypting the bean.
     */
    public T encryptAndPatch(T bean, UserAuthInfo userAuthInfo) throws ExecutionException {
        // By default every patch is rejected; a subclass must override this method to support
        // PATCH.
        throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidInput.type", "", "The bean type " + bean.getClass().getSimpleName() + " does not support patching."));
    }

    /**
     * Gets and decrypts the specified resource.
     *
     * @param classType Type of resource to retrieve.
     * @param objType - Object Type for resource which needs to be decrypted, e.g. "pods", "classifications", "serviceproviders"
     * @param locationUrl Relative URL to resource or resource ID.
     * @param userAuthInfo Authentication info.
     * @return A single decrypted bean.
     * @throws ExecutionException If an error occurs decrypting the bean.
     */
    public T getAndDecrypt(Class<T> classType, String objType, String locationUrl, UserAuthInfo userAuthInfo) throws ExecutionException {
        final String refUrl =  getRefUrl(locationUrl, objType);
        final T bean = restClient.get(classType, refUrl, userAuthInfo);
        T decryptedBean;
        // Only ContextRestBean results are decrypted; any other bean is returned exactly as
        // fetched.
        if (bean instanceof ContextRestBean) {
            decryptedBean = (T)encryptionClient.decryptBean((ContextRestBean) bean, userAuthInfo, classType);
        } else {
            decryptedBean = bean;
        }
        return decryptedBean;
    }

    public abstract List<T> searchAndDecrypt(Class<T> classType, SearchParameters searchParams,
                                             Operation operator, UserAuthInfo userAuthInfo)
            throws ExecutionException;


    /**
     * Deletes the specified resource.
     *
     * @param objType - Object Type of resource which needs to be deleted, e.g. "pods", "classifications", "serviceproviders"
     * @param locationUrl resource to delete (refUrl or just refId)
     * @param userAuthInfo Authentication info.
     */
    public void delete(String objType, String locationUrl, UserAuthInfo userAuthInfo) {
        final String refUrl = getRefUrl(locationUrl, objType);
        restClient.delete(refUrl, userAuthInfo);
    }
    /**
     * Flushes all cache managed by the Context Data Hub on all instances.
     *
     * @param userAuthInfo Authentication info.
     * @param orgId the customer organization identifier ("org id"), UUID of the resources stored for an organization
     */
    public void flush(UserAuthInfo userAuthInfo, String orgId) {
        // Issued as a DELETE. With create path "/p" and org "o", the path is "/p/flush/o".
        String flushPath = getCreateServicePath() + FLUSH_PATH + "/" + orgId;
        restClient.delete(flushPath, userAuthInfo);
    }

    /**
     * Get the flush request status from the bulk delete API endpoint.
     *
     * @param userAuthInfo Authentication info.
     * @param orgId the customer organization identifier ("org id"), UUID of the resources stored for an organization
     * @return {@link FlushStatusBean}
     */
    public FlushStatusBean flushRequestStatus(UserAuthInfo userAuthInfo, String orgId) {
        // GET on the create path plus "/flushstatus/" and the org id.
        String flushPath = getCreateServicePath() + FLUSH_PATH_STATUS + "/" + orgId;
        return restClient.get(FlushStatusBean.class, flushPath, userAuthInfo);
    }

    /**
     * Set the list of features enabled for this request for possible use by sub-classes.
     *
     * @param featuresEnabled Features enabled for this client.
     */
    public void setFeaturesEnabled(List<Feature> featuresEnabled) {
        // The caller's list is stored by reference, not copied.
        this.featuresEnabled = featuresEnabled;
    }

    /**
     * Set the total hits from the "totalHits" query parameter of the first link.
     * @param firstLink link header of the first page, may be null
     * @param searchParams search parameters that receive the total hits
     */
    protected void setTotalHits(final LinkHeader firstLink, final SearchParameters searchParams) {
        // A null link adds nothing. Every "totalHits" parameter found is added, so repeats give
        // repeated values.
        if (firstLink != null) {
            List<NameValuePair> params = URLEncodedUtils.parse(firstLink.getUri(), "UTF-8");
            for (NameValuePair p : params) {
                if ("totalHits".equals(p.getName())) {
                    searchParams.add("totalHits", p.getValue());
                }
            }
        }
    }

}
