package com.cisco.thunderhead.client;

import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.dictionary.Field;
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
 * This class is the Java API to the field dictionary built on top of the RESTClient communication layer. It handles
 * interfacing with the dictionary and provides simple CRUD functionality to the callers.
 *
 */
public class FieldDictionaryService extends BaseEncryptionService<Field> {
    /**
     * The trailing slash lets SEARCH_URL append "search" directly, giving
     * "/dictionary/field/v1/search".
     */
    private static final String URL = "/dictionary/field/v1/";
    private static final String SEARCH_URL = URL + "search";
    public static final String ID = "/id/";

    private static final Logger LOGGER = LoggerFactory.getLogger(FieldDictionaryService.class);

    /**
     * Constructor for the <code>FieldDictionaryService</code> creation based on a list of Endpoint which we query for the current URI.
     *
     * @param restClient    the client to perform the request and response handling
     * @param endPointsList the list of endpoints which we discovered through the configuration
     */
    public FieldDictionaryService(RESTClient restClient,
            List<Endpoint> endPointsList, ContextServiceEncryptionClient encryptionClient) {
        // The encryption client goes to the base class. searchAndDecrypt here never uses it.
        super(restClient, endPointsList, encryptionClient);
    }

    /**
     * Gets the URL to access to create a field in the dictionary. Basically returns the {@code URL}
     *
     * @return the path to create a field
     */
    @Override
    public String getCreateServicePath() {
        return URL;
    }

    /**
     * Builds the relative URL of the field with the given id.
     *
     * @return the relative URL of the field
     */
    @Override
    public String createRefUrlForId(String id, String type) {
        // type is ignored; the URL depends only on id.
        return Field.getRelURL(id);
    }

    /**
     * Search the dictionary for <code>Field</code> controlled searching.
     *
     * @param classType    the type of bean we are searching for
     * @param searchParams the search parameters used to search the dictionary
     * @param ops          not used by the dictionary search
     * @param userAuthInfo information about the user
     * @return the list of matching <code>Field</code> objects
     */
    @Override
    public List<Field> searchAndDecrypt(Class<Field> classType, SearchParameters searchParams, Operation ops,
            UserAuthInfo userAuthInfo) {
        // Null or empty parameters return a new empty list without contacting the dictionary.
        if (MapUtils.isEmpty(searchParams)) {
            return new ArrayList<Field>();
        }

        MultivaluedMap<String, String> params = new MultivaluedMapImpl();

        // The search parameters are converted into a single query string.
        Utils.addNonEncodedDictionaryParams(params, searchParams);
        // All search parameters end up in the single "q" value below.
        String searchString = Utils.convertSearchParamsToString(searchParams);

        params.add("q", searchString.toString());

        LOGGER.debug("Search called for <" + SEARCH_URL + "> with parameters: " + params.toString());
        ClientResponse response = restClient.get(SEARCH_URL, params, userAuthInfo, null);
        // The paging link named "first" is handed to setTotalHits together with the caller's
        // searchParams.
        setTotalHits(response.getLinks().getLink("first"), searchParams);
        // The body is read as a raw string and parsed into Field beans, with no decryption step.
        List<Field> beanList = GsonMessageBodyHandler.toBeanList(response.getEntity(String.class), Field.class);

        // The results are returned without decryption
        return beanList;
    }
}
