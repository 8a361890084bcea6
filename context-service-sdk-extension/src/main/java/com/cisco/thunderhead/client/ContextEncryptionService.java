/*
 * Wraps Context Service create, update, patch, search and get calls so that beans are encrypted
 * before they are sent and decrypted after they come back, using the inherited REST client and
 * encryption client. Search first checks and rewrites the caller's parameters: keys found in the
 * field dictionary are replaced by salted hashes of their values under an element-hash key, and a
 * free-text query is expanded into OR'ed salted and unsalted hashes. Dictionary field definitions
 * come from a loading cache that expires entries by time, so repeated searches do not refetch
 * them. The KMS manager supplies the per-user hashing salt, and a ping URL built from the
 * endpoints reports service status.
 */
package com.cisco.thunderhead.client;

import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.ContextBean;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.connector.impl.serviceability.GenericStatus;
import com.cisco.thunderhead.connector.impl.serviceability.StatusProvider;
import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;
import com.cisco.thunderhead.datatypes.SecureContentReferenceItem;
import com.cisco.thunderhead.dictionary.FieldRestBean;
import com.cisco.thunderhead.dictionary.OrgSpecificField;
import com.cisco.thunderhead.discovery.Endpoint;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.kms.KmsManager;
import com.cisco.thunderhead.rest.ContextRestBean;
import com.cisco.thunderhead.util.Utils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.String.format;

public class ContextEncryptionService<T extends ContextBean> extends BaseEncryptionService<T> implements StatusProvider {

    /**
     * Path used when no bean type is known; a typed create uses REL_URL_FORMAT instead.
     */
    private static final String REL_URL_SERVICE_ONLY = "/context/context/v1";

    /**
     * Filled with a lowercase bean type, for example "customer" gives "/context/customer/v1".
     */
    private static final String REL_URL_FORMAT = "/context/%s/v1";

    /**
     * Type is filled first and id second, so createRefUrlForId("abc", "request") gives
     * "/context/request/v1/id/abc".
     */
    private static final String REL_URL_ID_FORMAT = "/context/%s/v1/id/%s";

    /**
     * Builds "/context/(.*?)/v1" from REL_URL_FORMAT; the lazy group stops at the first "/v1", so
     * the type segment is captured without the rest of the path.
     */
    private static final Pattern CONTEXT_TYPE_FROM_URL_PATTERN = Pattern
            .compile(format(REL_URL_FORMAT, "(.*?)"));

    private static final String PING_URL = "/context/v1/ping";

    private static final String SEARCH_BY_FIELD_VALUES_URL = "/context/context/v1/search";

    public static final String FIELD = "field";

    public static final String ELEMENTHASHES = "ElementHashes";

    public static final String QUERY_STRING = "query_string";

    private static final Logger LOGGER = LoggerFactory.getLogger(ContextEncryptionService.class);

    /**
     * Fixed salt used to hash values of fields classified UNENCRYPTED, and for the unsalted half
     * of each query_string term, so those hashes do not depend on the KMS salt.
     */
    public static final String SALT_FOR_UNENCRYPTED_DATA = "xSwdJMY5bOjpvRWs7HPfCHZxWLPVVBX226_YXiPJYlY";

    public static final String TYPE = "type";

    public static final String OP = "op";

    public static final String WG = "wg";

    public static final String NOT_EXISTS = "notExists";

    private static final String REQUEST_ID = "requestId";

    private static final String PARENT_ID = "parentId";

    /**
     * Maps an org-scoped field name to its dictionary definition; created in commonInit, so it is
     * null until a constructor has run it.
     */
    private LoadingCache<OrgSpecificField, FieldRestBean> fieldLoadingCache;

    private KmsManager kmsManager = null;

    /**
     * Keys in this set are sent as plain values and are never looked up in the dictionary or
     * hashed; every other search key must exist in the dictionary.
     */
    private static final Set<String> NON_DICTIONARY_SEARCHABLE_FIELDS = new HashSet<>(
            Arrays.asList("id", "customerId", REQUEST_ID, PARENT_ID, "mediaType", "state", "contributors.username",
                          "contributors.id", "newContributor.username", "newContributor.id", "tags", "maxEntries",
                          "startDate", "endDate", "startCreatedDate", "endCreatedDate", "summary", TYPE, NOT_EXISTS,
                          QUERY_STRING));

    /**
     * Bean classes whose lowercase simple name is in this list get the search "type" parameter
     * filled in automatically.
     */
    protected static final List<String> DEFAULT_CONTEXT_TYPES = Arrays.asList("pod", "customer", "request");

    /**
     * Both constructors call this after super; cache entries expire the given number of minutes
     * after they are written, and the loader fetches missing fields through dictionaryClient.
     */
    private void commonInit(final RESTClient dictionaryClient, final int dictionaryCacheTimeout,
                            final KmsManager kmsManager) {
        this.kmsManager = kmsManager;
        fieldLoadingCache = CacheBuilder.newBuilder()
                                        .expireAfterWrite(dictionaryCacheTimeout, TimeUnit.MINUTES)
                                        .build(new DictionaryFieldCacheLoader(dictionaryClient));
    }

    public ContextEncryptionService(final List<Endpoint> endPointsList,
                                    final RESTClient dictionaryClient,
                                    final int dictionaryCacheTimeout,
                                    final ContextServiceEncryptionClient encryptionClient, final Configuration connectionConfig,
                                    final KmsManager kmsManager) {
        super(endPointsList, encryptionClient, connectionConfig);
        commonInit(dictionaryClient, dictionaryCacheTimeout, kmsManager);
    }

    public ContextEncryptionService(final RESTClient restClient, final List<Endpoint> endPointsList,  final RESTClient dictionaryClient,
                                    final int dictionaryCacheTimeout, final ContextServiceEncryptionClient encryptionClient,
                                    final KmsManager kmsManager) {
        super(restClient, endPointsList, encryptionClient);
        commonInit(dictionaryClient, dictionaryCacheTimeout, kmsManager);
    }

    /**
     * Uses the bean's type, so a customer bean is posted to "/context/customer/v1".
     */
    private String getCreateServicePath(final ContextBean bean) {
        return format(REL_URL_FORMAT, Utils.getBeanType((BaseDbBean) bean));
    }

    @Override
    public String getCreateServicePath() {
        return REL_URL_SERVICE_ONLY;
    }

    @Override
    public String createRefUrlForId(final String id, final String type) {
        return format(REL_URL_ID_FORMAT, type, id);
    }

    @Override
    public ClientResponse encryptAndCreate(final T bean, final UserAuthInfo userAuthInfo)
            throws ExecutionException {
        // The workgroup check happens only on create; update and patch skip it.
        validateWorkgroup(bean.getWorkgroups());
        validateDataFieldsNotEmpty(bean);
        ClientResponse response = Utils.convertClientResponse(restClient.create(getCreateServicePath(bean),
                                                                                encryptionClient.encryptBean(bean, userAuthInfo),
                                                                                userAuthInfo));
        // Copies the server's response back into the caller's bean, so the same object reflects
        // the created record.
        updateBeanFromCreateResponse(bean, response);
        return response;
    }

    @Override
    public ClientResponse encryptAndUpdate(final T bean, final UserAuthInfo userAuthInfo) throws ExecutionException {
        validateDataFieldsNotEmpty(bean);
        // Rewrites the bean's refURL through getRefUrl with its type before encryption, so the
        // encrypted bean carries the resolved URL.
        bean.setRefURL(getRefUrl(bean.getRefURL(), Utils.getBeanType((BaseDbBean) bean)));
        ClientResponse response = Utils.convertClientResponse(
                restClient.update(encryptionClient.encryptBean(bean, userAuthInfo), userAuthInfo));
        updateBeanFromUpdateResponse(bean, response);
        return response;
    }

    @Override
    public T encryptAndPatch(final T bean, final UserAuthInfo userAuthInfo) throws ExecutionException {
        bean.setRefURL(getRefUrl(bean.getRefURL(), Utils.getBeanType((BaseDbBean) bean)));
        ContextRestBean updatedBean = restClient.patch(encryptionClient.encryptBean(bean, userAuthInfo),
                                                       userAuthInfo);
        // Returns a new decrypted bean built from the server reply; the bean passed in is not
        // refreshed with the patched values.
        return (T) encryptionClient.decryptBean(updatedBean, userAuthInfo, bean.getClass());
    }

    @Override
    public List<T> searchAndDecrypt(final Class<T> classType, final SearchParameters searchParams, final
    Operation op, final UserAuthInfo userAuthInfo)
            throws ExecutionException {

        // An empty or null parameter map is rejected before any network call.
        if (MapUtils.isEmpty(searchParams)) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError(
                    "invalidInput.fieldRequired",
                    "search parameters",
                    "search field values are required in order to search"));
        }

        MultivaluedMap<String, String> allParams = new MultivaluedMapImpl();
        allParams.add(OP, op.name());
        allParams.add(WG, encryptionClient.getWorkgroup());

        // For pod, customer or request classes the type comes from the class; any other class must
        // pass "type" in searchParams, where it travels through convertSearchParams as a plain
        // non-dictionary key.
        if (DEFAULT_CONTEXT_TYPES.contains(classType.getSimpleName().toLowerCase())) {
            allParams.add(TYPE, classType.getSimpleName().toLowerCase());
        } else if (!searchParams.containsKey(TYPE)) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError(
                    "invalidRequest", TYPE,
                    "Searching for Context Object requires parameter type."));
        }

        // Converted parameters are merged after op, wg and type, so a "type" key in searchParams
        // is added alongside a class-derived one rather than replacing it.
        SearchParameters convertedSearchParams = convertSearchParams(searchParams, userAuthInfo);
        allParams.putAll(convertedSearchParams);

        LOGGER.debug("Search by field values is called for <" + SEARCH_BY_FIELD_VALUES_URL + "> with " + " parameters: " + allParams
                             .toString());

        List<ContextRestBean> beanList = getRestClient().getList(SEARCH_BY_FIELD_VALUES_URL, ContextRestBean.class,
                                                                 allParams, userAuthInfo);

        List<T> beans = new ArrayList<>();

        // Each result is decrypted on its own; a failure is logged and that bean is skipped, so
        // the returned list can be shorter than the server's list.
        for (ContextRestBean bean : beanList) {
            try {
                ContextBean decryptedBean = encryptionClient.decryptBean(bean, userAuthInfo,
                                                                         bean.getType(), classType);
                beans.add((T) decryptedBean);
            } catch (Exception e) {
                LOGGER.error("Decryption failed for object with id: " + bean.getId(), e);
            }

        }

        return beans;
    }

    /**
     * A GET Operation to the Context Service, returning the bean in the
     * location refURL. Will perform any decryption operations as necessary.
     *
     * @param classType   The class of the bean referenced by locationUrl (this
     *                    bean type should extend ContextBean)
     * @param type        The type of the Object want to retrieve
     * @param locationUrl The refUrl of the Object to retrieve.
     * @param userAuth    The UserAuthInfo of the user to act as when performing this
     *                    get operation
     * @return The decrypted bean
     * @throws ExecutionException When fetching data encryption keys fails
     */
    @Override
    public T getAndDecrypt(final Class<T> classType, String type, final String locationUrl,
                           final UserAuthInfo userAuth) throws ExecutionException {
        final String refUrl = this.getRefUrl(locationUrl, type);
        ContextRestBean bean = this.restClient.get(ContextRestBean.class, refUrl, userAuth);
        ContextBean decryptedBean = this.encryptionClient.decryptBean(bean, userAuth, bean.getType(), classType);
        return (T) decryptedBean;
    }

    @Override
    public StatusDetails getStatus() {
        // The status check pings the host returned by getServiceHost for index 1 of the endpoints,
        // at PROTOCOL + host + PING_URL.
        GenericStatus genericStatus = new GenericStatus("context", getServiceHost(getEndpoints(), 1),
                                                        ContextServiceClientConstantsExtension.PROTOCOL
                                                        + getServiceHost(getEndpoints(), 1) + PING_URL);
        return genericStatus.getStatus();
    }

    /**
     * Reverses the formatting in REL_URL_FORMAT
     *
     * @param locationUrl string representing the context endpoint.
     * @return the type found in the url, as validated by Utils.validateContextObjectType
     */
    public static String getTypeFromUrl(String locationUrl) {
        Matcher matcher = CONTEXT_TYPE_FROM_URL_PATTERN.matcher(locationUrl);
        String type = (matcher.find()) ? matcher.group(1) : null;
        return Utils.validateContextObjectType(type);
    }

    protected SearchParameters convertSearchParams(SearchParameters searchParams, UserAuthInfo userAuthInfo) throws
                                                                                                   ExecutionException {

        // Dictionary lookups happen once for the whole key set up front, so an unknown or
        // non-searchable field fails the search before any value is hashed.
        Map<String, FieldRestBean> fieldsThatNeedHashing = getSearchFieldsThatNeedHashing(searchParams.keySet(),
                                                                                          userAuthInfo);

        SearchParameters convertedSearchParams = new SearchParameters();

        for (String key : searchParams.keySet()) {

            List<String> values = searchParams.get(key);
            for (String value : values) {

                // A null value aborts the whole conversion with an invalidRequest error.
                handleNullValue(key, value);

                String val = value.trim();
                FieldRestBean field = fieldsThatNeedHashing.get(key);

                if (null != field) {
                    // Hash key is the lowercased classification, "ElementHashes.", then the field
                    // key; for classification "PII" and key "email" this gives
                    // "piiElementHashes.email".
                    String hashFieldName = field.getClassification().toLowerCase() + ELEMENTHASHES + '.' + field
                            .getKey();
                    List<String> vals = convertedSearchParams.get(hashFieldName);
                    if (vals == null) {
                        vals = new ArrayList<>();
                    }

                    // UNENCRYPTED fields use the fixed salt; every other classification asks the
                    // KMS manager for the user's hashing salt, once per value.
                    if ("UNENCRYPTED".equals(field.getClassification())) {
                        vals.add(Utils.computeHash(val, SALT_FOR_UNENCRYPTED_DATA));
                    } else {
                        vals.add(Utils.computeHash(val, kmsManager.getHashingSalt(userAuthInfo)));
                    }
                    convertedSearchParams.put(hashFieldName, vals);

                } else {
                    String keyId = key;
                    // requestId is searched as parentId
                    if (REQUEST_ID.equals(key)) {
                        keyId = PARENT_ID;
                    }

                    // notExists takes a field name as its value, so "requestId" there is mapped to
                    // "parentId" to match the renamed key.
                    if (NOT_EXISTS.equals(key) && REQUEST_ID.equals(val)) {
                        val = PARENT_ID;
                    }
                    List<String> vals = convertedSearchParams.get(keyId);
                    if (vals == null) {
                        vals = new ArrayList<>();
                    }
                    vals.add(val);
                    convertedSearchParams.put(keyId, vals);
                }
            }
        }

        // query_string is a non-dictionary key, so it arrives here as trimmed plain text; the
        // first collected value is replaced with its hashed form.
        if (convertedSearchParams.containsKey(QUERY_STRING)) {
            String queryString = convertedSearchParams.remove(QUERY_STRING).get(0);
            convertedSearchParams.add(QUERY_STRING, convertQueryString(queryString, userAuthInfo));
        }

        return convertedSearchParams;
    }

    private void handleNullValue(String key, String value) {
        if (value == null) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError(
                    "invalidRequest",
                    "search parameter " + key,
                    "search parameter values may not be null"));
        }
    }

    /**
     * Conversion method for query_string query param.
     *
     * The string is split on spaces that are outside of quotes, and quotes are removed from each term.
     * Each term is turned into (saltedHash OR unsaltedHash), and the terms are joined with OR,
     * the whole result being enclosed in parentheses.
     *
     * The salted hash uses the hashing salt from the KMS; the unsalted hash uses SALT_FOR_UNENCRYPTED_DATA.
     *
     * @param queryString a string containing query terms, optionally surrounded by quotation marks
     * @return a hashed queryString
     * @throws ExecutionException if the hashing salt cannot be loaded
     */
    protected String convertQueryString(String queryString, UserAuthInfo userAuthInfo) throws ExecutionException {
        if (StringUtils.isBlank(queryString)) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("invalidInput.malformedQueryString",
                                     queryString,
                                     "queryString is invalid"));
        }

        // Splits on a space only when an even number of quotes follows it to the end, i.e. the
        // space is outside quotes; limit -1 keeps empty terms from repeated spaces.
        String[] substrings = queryString.split(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        String operationString = Operation.OR.name();
        String convertedString = "(";

        for (int i = 0; i < substrings.length; i++) {
            String term = substrings[i];
            // These two replacements together strip every double quote from the term, so "bar baz"
            // in quotes becomes the single term bar baz.
            term = term.replace("\"","\\\"");
            term = term.replace("\\\"", "");
            // The KMS salt is requested again for every term; both hashes are kept so that data
            // hashed under either salt matches.
            String salted = Utils.computeHash(term, kmsManager.getHashingSalt(userAuthInfo));
            String unsalted = Utils.computeHash(term, SALT_FOR_UNENCRYPTED_DATA);
            // For input foo "bar baz" the result is "((h1 OR h2) OR (h3 OR h4))", where each pair
            // is the salted and unsalted hash of one term.
            convertedString += "(" + salted + " OR " + unsalted + ")";
            if (i != substrings.length - 1) {
                convertedString += " " + operationString + " ";
            }

        }

        return convertedString + ")";
    }

    /**
     * Retrieve the dictionary fields for the search keys that are not
     * non-dictionary searchable fields. The returned map, keyed by field
     * name, is used for computing hashes.
     *
     * @param fieldKeys search term keys
     * @return a Map of dictionary fields
     */
    protected Map<String, FieldRestBean> getSearchFieldsThatNeedHashing(Set<String> fieldKeys,
                                                                        UserAuthInfo userAuthInfo) {

        Map<String, FieldRestBean> fieldsThatNeedHashing = new HashMap<>();

        List<OrgSpecificField> fieldList = getDictionaryFields(fieldKeys, userAuthInfo);

        if (CollectionUtils.isNotEmpty(fieldList)) {
            try {

                // getAll loads every missing field through the cache loader in one call; a loader
                // that returns null for a field raises InvalidCacheLoadException, reported below
                // as a non-existent field.
                Map<OrgSpecificField, FieldRestBean> fieldMap = fieldLoadingCache.getAll(fieldList);

                for (Map.Entry<OrgSpecificField, FieldRestBean> field : fieldMap.entrySet()) {

                    validateIsSearchable(field.getValue());
                    // The map is keyed by the plain field name, matching the keys of the original
                    // search parameters used in convertSearchParams.
                    fieldsThatNeedHashing.put(field.getKey().getFieldName(), field.getValue());
                }
            } catch (ExecutionException e) {
                throw RestApiExceptionFactory.generateApiException(new RestApiError(
                        "invalidInput.classification",
                        FIELD, format(
                        "Error loading field(s) from cache: %s",
                        fieldKeys.toString())), e);
            } catch (CacheLoader.InvalidCacheLoadException e) {
                throw RestApiExceptionFactory.generateApiException(new RestApiError(
                        "invalidData",
                        FIELD, format(
                        "Non-existent field(s) specified: %s",
                        fieldKeys.toString())), e);
            }
        }

        return fieldsThatNeedHashing;
    }

    private void validateIsSearchable(FieldRestBean field) {
        // A missing definition is passed over here; the cache loader has already rejected fields
        // it could not find.
        if (null == field) {
            return;
        }

        if (!Utils.isSearchable(field)) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError(
                            "invalidInput.searchCriteriaOutOfRange",
                            FIELD,
                            "One of the search query fields defined in dictionary as not searchable: "
                            + field.getId()));
        }
    }

    public static boolean isNonDictionarySearchableField(String id) {
        return NON_DICTIONARY_SEARCHABLE_FIELDS.contains(id);
    }

    private List<OrgSpecificField> getDictionaryFields(Set<String> fieldKeys, UserAuthInfo userAuthInfo) {

        List<OrgSpecificField> fieldList = new ArrayList<>();
        for (String fieldId : fieldKeys) {
            if (!isNonDictionarySearchableField(fieldId)) {
                OrgSpecificField specificField = new OrgSpecificField(userAuthInfo, fieldId);
                fieldList.add(specificField);
            }
        }

        return fieldList;
    }

    private void validateWorkgroup(Map<String, List<SecureContentReferenceItem>> contextBeanWorkgroups) {
        // An empty workgroup map passes; otherwise the map must hold exactly one key, and it must
        // equal the encryption client's workgroup.
        if (!contextBeanWorkgroups.isEmpty()
            && (contextBeanWorkgroups.size() != 1
                    || !CollectionUtils.get(contextBeanWorkgroups.keySet(), 0).equals(encryptionClient.getWorkgroup()))) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("unAuthorized",
                                     "workgroup",
                                     "No authorized workgroups specified"));
        }
    }

    /**
     * Validates that a data element bean contains dataElements and fieldsets
     *
     * @param bean this object contains data elements to validate
     * @throws RestApiException if data elements or fieldsets are missing
     */
    private void validateDataFieldsNotEmpty(ContextBean bean) throws RestApiException {
        // Update shares this check, so a bean with no data elements or no fieldsets is rejected
        // before encryption or any request.
        if (CollectionUtils.isEmpty(bean.getDataElements())) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError(
                    "invalidData",
                    "dataElements",
                    "At least one field must be provided."));
        }
        if (CollectionUtils.isEmpty(bean.getFieldsets())) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError(
                    "invalidData", "fieldSet",
                    "At least one field set must be specified."));
        }
    }
}
