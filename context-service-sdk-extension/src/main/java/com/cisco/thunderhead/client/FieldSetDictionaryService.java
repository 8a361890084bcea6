package com.cisco.thunderhead.client;

import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.connector.impl.serviceability.GenericStatus;
import com.cisco.thunderhead.connector.impl.serviceability.StatusProvider;
import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;
import com.cisco.thunderhead.dictionary.FieldSet;
import com.cisco.thunderhead.discovery.Endpoint;
import com.cisco.thunderhead.util.Utils;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the Java API to the field set dictionary built on top of the RESTClient communication layer. It handles
 * interfacing with the dictionary and provides simple CRUD functionality to the callers.
 *
 */
public class FieldSetDictionaryService extends BaseEncryptionService<FieldSet> implements StatusProvider {
    /**
     * The trailing slash lets SEARCH_URL become "/dictionary/fieldset/v1/search".
     */
    private static final String URL = "/dictionary/fieldset/v1/";
    /**
     * Sits under the dictionary root rather than URL, so one ping covers the dictionary service as
     * a whole.
     */
    private static final String PING_URL = "/dictionary/v1/ping";
    private static final String SEARCH_URL = URL + "search";
    public static final String ID = "/id/";

    private static final Logger LOGGER = LoggerFactory.getLogger(FieldSetDictionaryService.class);

    /**
     * Constructor for the <code>FieldSetDictionaryService</code> creation based on a list of Endpoint which we query for the current URI.
     *
     * @param restClient    the client to perform the request and response handling
     * @param endPointsList the list of endpoints which we discovered through the configuration
     */
    public FieldSetDictionaryService(RESTClient restClient,
            List<Endpoint> endPointsList, ContextServiceEncryptionClient encryptionClient) {
        super(restClient, endPointsList, encryptionClient);
    }

    /**
     * Gets the URL to access to create a field set in the dictionary. Basically returns the {@code URL}
     *
     * @return the path to create a field set
     */
    @Override
    public String getCreateServicePath() {
        return URL;
    }

    /**
     * Builds the relative URL of the field set with the given id.
     *
     * @return the relative URL of the field set
     */
    @Override
    public String createRefUrlForId(String id, String type) {
        // type is ignored; only id shapes the URL.
        return FieldSet.getRelURL(id);
    }

    /**
     * Search the dictionary for <code>FieldSet</code> controlled searching.
     *
     * @param classType    the type of bean we are searching for
     * @param searchParams the search parameters used to search the dictionary
     * @param ops          not used by the dictionary search
     * @param userAuthInfo information about the user
     * @return the list of matching <code>FieldSet</code> objects
     */
    @Override
    public List<FieldSet> searchAndDecrypt(Class<FieldSet> classType, SearchParameters searchParams, Operation ops,
            UserAuthInfo userAuthInfo) {
        // MapUtils.isEmpty also covers null, so both cases return an empty list and send no
        // request.
        if (MapUtils.isEmpty(searchParams)) {
            return new ArrayList<FieldSet>();
        }

        MultivaluedMap<String, String> params = new MultivaluedMapImpl();

        // The search parameters are converted into a single query string.
        Utils.addNonEncodedDictionaryParams(params, searchParams);
        String searchString = Utils.convertSearchParamsToString(searchParams);
        // Every parameter is folded into this one "q" value.
        params.add("q", searchString.toString());

        LOGGER.debug("Search called for <" + SEARCH_URL + "> with parameters: " + params.toString());
        ClientResponse response = getRestClient().get(SEARCH_URL, params, userAuthInfo, null);
        // The "first" paging link and searchParams are passed to setTotalHits before the body is
        // parsed.
        setTotalHits(response.getLinks().getLink("first"), searchParams);
        // The entity is read once as a string and converted to FieldSet beans without decryption.
        List<FieldSet> beanList = GsonMessageBodyHandler.toBeanList(response.getEntity(String.class), FieldSet.class);

        // The results are returned without decryption
        return beanList;
    }

    /**
     * Status is derived from the dictionary ping endpoint, not from a fieldset request.
     */
    @Override
    public StatusDetails getStatus() {
        GenericStatus genericStatus = new GenericStatus("dictionary", getServiceHost(getEndpoints(), 1), "https://"
                + getServiceHost(getEndpoints(), 1) + PING_URL);
        return genericStatus.getStatus();
    }
}
