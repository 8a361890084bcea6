package com.cisco.thunderhead.util;

import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.ContextObject;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.ClientResponse;
import com.cisco.thunderhead.client.SearchParameters;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.dictionary.FieldRestBean;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.NotFoundRestApiException;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.feature.Feature;
import com.cisco.thunderhead.metrics.ClientMetricsConstants;
import com.cisco.thunderhead.property.Property;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utils to gather all the functions that are commonly used by other client SDK classes.
 */
public class Utils {

    /**
     * Takes one %s for the object type segment, so "context" gives "/context/context/v1/".
     */
    private static final String CONTEXT_OBJTYPE_URL = "/context/%s/v1/";

    /**
     * Unknown bean type.
     */
    public static final String UNKNOWN_BEAN_TYPE = ">>UNKNOWN<<";


    /**
     * the url for generic context objects
     */
    private static final String CONTEXT_CONTEXT_URL = String.format(CONTEXT_OBJTYPE_URL, "context");


    /**
     * the unknown url
     */
    private static final String CONTEXT_UNKOWN_URL = String.format(CONTEXT_OBJTYPE_URL, UNKNOWN_BEAN_TYPE);

    /**
     * The uri to beans for context apis.
     */
    public static final String CONTEXT_BEAN_URL = "/context/%s/v1/id/%s";

    private static final Logger LOGGER = LoggerFactory.getLogger(Utils.class);

    private static final String PROPERTY_URL = "/management/property/v1/user/propertyName/feature";

    private Utils() {
    }

    /**
     * The non analyzed meta parameters that can appear in a search.
     */
    private static final List<String> NON_ENCODED_DICTIONARY_PARAMS = Arrays.asList("startIndex", "maxEntries", "totalHits");

    /**
     * Adds the params that should not be encoded.
     *
     * @param params       the params
     * @param searchParams the search parameters
     */
    public static void addNonEncodedDictionaryParams(MultivaluedMap<String, String> params, SearchParameters searchParams) {
        // Only startIndex, maxEntries and totalHits are copied, with their values left as they
        // are. Read them before convertSearchParamsToString, which removes these keys through the
        // key set.
        for (String key : NON_ENCODED_DICTIONARY_PARAMS) {
            if (searchParams.containsKey(key)) {
                params.put(key, searchParams.get(key));
            }
        }
    }

    /**
     * Converts the set of search params to the string form used by the search api.
     * The non encoded meta params are removed from the given search params.
     *
     * @param searchParams the search params
     * @return the search params as a string per search api
     */
    public static String convertSearchParamsToString(SearchParameters searchParams) {
        // Removing from the key set changes the caller's searchParams, so the meta keys are gone
        // after this call.
        Set<String> searchKeys = searchParams.keySet();
        searchKeys.removeAll(NON_ENCODED_DICTIONARY_PARAMS);
        StringBuilder searchString = new StringBuilder();
        boolean firstTime = true;
        // Each value becomes key:value, joined by "+", in key set order. For example, name:[x,y]
        // and type:[a] give "name:x+name:y+type:a". Values are not escaped, and if only meta keys
        // were present the result is empty.
        for (String key : searchKeys) {
            List<String> vals = searchParams.get(key);
            for (String v : vals) {
                if (firstTime) {
                    firstTime = false;
                    searchString.append(key).append(":").append(v);
                } else {
                    searchString.append("+").append(key).append(":").append(v);
                }
            }
        }
        return searchString.toString();
    }

    /**
     * Computes a digest from the provided value and salt. The value is trimmed and lower-cased
     * before hashing.
     *
     * @param value of the value to hash
     * @param salt of the hash
     * @return string form of the computed digest.
     * @throws IllegalArgumentException when specified data cannot be used by the algorithm
     */
    public static String computeHash(Object value, String salt) throws IllegalArgumentException {
        String normalized = null;
        try {
            // Lower-casing with Locale.ENGLISH keeps the hash the same whatever the default locale
            // is. A null value fails on toString and is reported as IllegalArgumentException.
            normalized = StringUtils.lowerCase(value.toString().trim(), Locale.ENGLISH);
            return computeDigest(normalized, salt);
        } catch (NullPointerException npe) {
            throw new IllegalArgumentException("Value to hash cannot be null.", npe);
        }
    }

    private static String computeDigest(String data, String salt) throws IllegalArgumentException {
        try {
            // A null salt or data is replaced by an empty string before UTF-8 encoding.
            byte[] key = (salt == null ? "" : salt).getBytes("UTF-8");
            byte[] message = (data == null ? "" : data).getBytes("UTF-8");

            // Computing HMAC-SHA256
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] bytes = mac.doFinal(message);

            // HMAC-SHA256 gives 32 bytes, so the digest is 64 lowercase hex characters. %02x pads
            // to two digits and formats a negative byte as unsigned, so byte -1 becomes "ff".
            StringBuilder digest = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                digest.append(String.format("%02x", b));
            }
            return digest.toString();
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("Salt must be valid key", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unable to use SHA-256", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Data/salt must be UTF-8", e);
        }
    }


    /**
     * Get the seconds portion of an RFC3339Date.
     *
     * @param aRFC3339Date the RFC3339Date to parse
     * @return the seconds
     */
    public static int getRFC3339DateSeconds(RFC3339Date aRFC3339Date) {
        // A missing date counts as 0 seconds rather than failing.
        if (aRFC3339Date.getDate() == null) {
            return 0;
        }

        // The calendar uses the default time zone. The result is the SECOND field, from 0 to 59.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aRFC3339Date.getDate());
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Gets the features enabled for a given user.
     *
     * @param restClientManagement the {@link RESTClient} used to access the Property Service
     * @param userAuthInfo         the user
     * @param logFeatures          whether to log the features found
     * @return the enabled features
     */
    public static List<Feature> getEnabledFeatures(RESTClient restClientManagement, UserAuthInfo userAuthInfo,
                                                   boolean logFeatures) {
        List<Feature> enabledFeatures = new ArrayList<Feature>();
        try {
            String featureName = "/management/property/v1/user/propertyName/feature";
            // NotFoundRestApiException means the user has no features and leaves the list empty.
            // Any other failure propagates.
            Property propertiesPerUser = restClientManagement.get(Property.class, featureName, userAuthInfo);
            if (!StringUtils.isBlank(propertiesPerUser.getValue())) {
                // Spaces are removed before splitting on commas, so "a, b" gives features a and b.
                // A blank value gives an empty list.
                String[] featuresArray = propertiesPerUser.getValue().replaceAll(" ", "").split(",");
                for (String featureVal : featuresArray) {
                    enabledFeatures.add(new Feature(featureVal));
                    if (logFeatures) {
                        LOGGER.info("Found feature: " + featureVal);
                    }
                }
            }
        } catch (NotFoundRestApiException e) {
            if (logFeatures) {
                LOGGER.info("No features found.");
            }
        }
        return enabledFeatures;
    }


    /**
     * internal conversion from Jersey ClientResponse to one of ours (which does not require Jersey )
     *
     * @param jerseyResponse the jersey response
     * @return the jersey client response as a com.cisco.thunderhead.client.ClientResponse
     */
    public static ClientResponse convertClientResponse(com.sun.jersey.api.client.ClientResponse jerseyResponse) {
        // The header map is copied, but each value list is the same object as in the Jersey
        // response.
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        if (jerseyResponse.getHeaders() != null) {
            for (Map.Entry<String, List<String>> entry : jerseyResponse.getHeaders().entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        ClientResponse response = new ClientResponse(jerseyResponse.getStatus(), jerseyResponse.getLocation(), jerseyResponse.getLastModified(), headers);
        // The converted response holds no body, so the Jersey one is closed to release its connection.
        jerseyResponse.close();
        return response;
    }

    /**
     * Sets the obj type on url if needed.
     *
     * @param origUrl the orig url
     * @param objType the obj type for the url
     * @return the url with objtype set
     */
    public static String setObjTypeToUrl(String origUrl, String objType) {
        // Null or empty input is returned unchanged.
        if (StringUtils.isEmpty(origUrl) || StringUtils.isEmpty(objType)) {
            return origUrl;
        }
        // The generic "/context/context/v1/" segment is tried first, then the UNKNOWN_BEAN_TYPE
        // placeholder segment. If neither is found, the url is not changed.
        String workText = CONTEXT_CONTEXT_URL;
        if (!origUrl.contains(workText)) {
            workText = CONTEXT_UNKOWN_URL;
        }
        if (!origUrl.contains(workText)) {
            return origUrl;
        }
        // Every occurrence is replaced. For example, "/context/context/v1/id/5" with "Foo" gives
        // "/context/foo/v1/id/5".
        String newUrl = String.format(CONTEXT_OBJTYPE_URL, objType.toLowerCase());
        return StringUtils.replace(origUrl, workText, newUrl);
    }

    /**
     * Get the context bean type for a particular bean
     *
     * @param bean the bean to lookup
     * @return the context bean type
     */
    public static String getBeanType(BaseDbBean bean) {
        // A ContextObject uses its own type, which must be valid or an exception is thrown. Other
        // beans use their lower-cased simple class name.
        return (bean instanceof ContextObject)
            ? validateContextObjectType(((ContextObject) bean).getType())
            : getBeanTypeFromClass(bean.getClass());
    }

    /**
     * Get the context bean type to search beans given a set of search parameters.
     * Unlike getBeanType, this method returns the generic context object bean type for Context Objects
     * when the search parameters do not contain a single valid "type:" value.
     *
     * @param classType    the class type
     * @param searchParams the search parameters
     * @return bean type for search
     */
    public static String getBeanTypeForSearch(Class<? extends BaseDbBean> classType, SearchParameters searchParams) {
        if (ContextObject.class.isAssignableFrom(classType)) {
            List<String> typeValues = searchParams.get("type");
            // Only a single "type" value is used. No value or several values fall back to the
            // generic context object type instead of throwing.
            String type = typeValues != null && typeValues.size() == 1 ? typeValues.get(0) : null;
            return validateContextObjectType(type, false);
        } else {
            return getBeanTypeFromClass(classType);
        }
    }

    /**
     * Get the context bean type for a class representing the bean
     *
     * @param classType the class of the bean
     * @return the context bean type
     */
    public static String getBeanTypeFromClass(Class<? extends BaseDbBean> classType) {
        // For example, a class named Foo gives "foo".
        return classType.getSimpleName().toLowerCase();
    }

    /**
     * Validate context object type, throw a RestAPIException if invalid.
     *
     * @param type the context object type, null is not valid
     */
    public static String validateContextObjectType(String type) {
        return validateContextObjectType(type, true);
    }

    /**
     * Validate context object type.
     *
     * @param type         the context object type, null is not valid
     * @param throwIfInvalid whether to throw a RestAPIException if the type is invalid
     */
    private static String validateContextObjectType(String type, boolean throwIfInvalid) {
        // A type is accepted on an exact match or when it starts with one of the valid prefixes.
        if (ClientMetricsConstants.VALID_CONTEXT_OBJECT_TYPES.contains(type)) {
            return type;
        }
        for (String prefix : ClientMetricsConstants.VALID_CONTEXT_OBJECT_TYPE_PREFIXES) {
            if (StringUtils.startsWith(type, prefix)) {
                return type;
            }
        }
        if (throwIfInvalid) {
            RestApiError error;
            // A null type is reported as missing, and any other rejected type as invalid.
            if (type != null) {
                error = new RestApiError("invalidInput.invalidType", type, "Invalid context object type");
            } else {
                error = new RestApiError("invalidInput.missingType", null, "Missing context object type");
            }
            throw RestApiExceptionFactory.generateApiException(error);
        }
        else {
            // Gives "contextobject", the lower-cased simple name of ContextObject.
            return getBeanTypeFromClass(ContextObject.class);
        }
    }

    /**
     * Compares two lists by checking that every element of the first list is also contained in the
     * second one. The order of elements is NOT relevant.
     * Returns TRUE if both lists are null or nothing of the first list is missing from the second,
     * otherwise returns FALSE.
     *
     * @param a: the first list to compare
     * @param b: the second list to compare
     * @return true if no element of the first list is missing from the second
     */
    @SuppressWarnings("rawtypes")
    public static boolean compareLists(List a, List b) {

        // When only one list is null, subtract fails and the catch returns false.
        if (a == null && b == null) {
            return true;
        }

        try {
            // The subtraction counts duplicates, so [x,x] against [x] leaves [x] and the result is
            // false. Extra elements in b do not matter.
            Collection difference = CollectionUtils.subtract(a, b);
            return difference.isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Checks whether a dictionary field is searchable.
     *
     * @param field the field to check
     * @return false if the field is null or marked as not searchable, true otherwise
     */
    public static boolean isSearchable(FieldRestBean field) {
        if (field == null) {
            return false;
        }

        // Only the exact string "false" marks a field as not searchable. Null, "FALSE" or any
        // other value counts as searchable.
        return !StringUtils.equals(field.getSearchable(), "false");
    }

}
