/*
 * Central store of string and numeric constants shared across the services: request parameter
 * names, service and object names, hosts, and REST paths. Many paths are built by concatenating
 * the name constants with API_VERSION when the class is initialised, so a constant must be
 * declared before any path that uses it. Since these are compile-time constant expressions,
 * changing a base name changes every derived path. The only method exposes the set of pod
 * attributes allowed in search queries.
 */
package com.cisco.thunderhead;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Common code for calls for all the Thunderhead services...
 */
public class CommonServiceBaseConstants {
    public static final String ID = "id";
    public static final String POD_ID = "podId";
    public static final String CUSTOMER_ID = "customerId";
    public static final String PARENT_ID = "parentId";
    public static final String FIELDSET_ID = "fieldsetId";
    public static final String REQUEST_ID = "requestId";
    public static final String SEARCH = "search";
    public static final String STATUS = "status";
    /**
     * Short query-parameter keys, such as q for the search query, op for the operator and wg for
     * the workgroup.
     */
    public static final String PARAM_SEARCH_QUERY = "q";
    public static final String PARAM_OPERATOR = "op";
    public static final String PARAM_WORKGROUP = "wg";
    public static final String LAST_UPDATED = "lastUpdated";
    public static final String CONTRIBUTORS = "contributors";
    public static final String FIELDSETS = "fieldsets";
    public static final String WORKGROUP = "workgroup";
    public static final String PROPERTY = "property";
    public static final String PROPERTY_NAME = "propertyName";
    public static final String PROPERTY_VALUE = "propertyValue";
    public static final String FLUSH_FEATURE_CACHE = "flushFeatureCache";
    public static final String USER_TYPE = "user";
    public static final String ORG_TYPE = "org";
    public static final String DEFAULT_TYPE = "default";
    public static final String LIST = "list";
    public static final String PROPERTIES = "properties";
    public static final String TYPE_READ = "read";
    public static final String TYPE_WRITE = "write";

    // Application names
    // Base paths for the various service-paths
    public static final String API_VERSION = "v1";
    public static final String PING_PATH = "ping";
    public static final String ADMIN_SERVICE_NAME = "admin";
    public static final String CONTEXT_SERVICE_NAME = "context";
    public static final String CONTEXT_POD_OBJECT_NAME = "pod";
    public static final String CONTEXT_SERVICE_APP_NAME = "context-service";
    public static final String CONTEXT_STATUS_OBJECT_NAME = "status";
    public static final String CUSTOMER_MANAGEMENT_OBJECT_NAME = "management";
    public static final String DICTIONARY_SERVICE_NAME = "dictionary";
    public static final String DICTIONARY_FIELD_OBJECT_NAME = "field";
    public static final String DICTIONARY_FIELDSET_OBJECT_NAME = "fieldset";
    public static final String DISCOVERY_SERVICE_NAME = "discovery";
    public static final String DISCOVERY_APPS_OBJECT_NAME = "apps";
    public static final String DISCOVERY_APPLICATION_LIST = "applicationList";
    public static final String DISCOVERY_ENDPOINT_LIST = "endpoints";
    public static final String DISCOVERY_APPLICATION_SERVICE_NAME = "service";
    public static final String EVENTING_OBJECT_NAME = "eventing";
    public static final String EVENTING_SERVICE_NAME = "eventing";
    public static final String MANAGEMENT_SERVICE_NAME = "management";
    public static final String MANAGEMENT_FEATURE_OBJECT_NAME = "feature";
    public static final String MANAGEMENT_PROPERTY_OBJECT_NAME = "property";
    public static final String MANAGEMENT_USER_OBJECT_NAME = "user";
    public static final String MANAGEMENT_ORG_OBJECT_NAME = "org";
    public static final String ORG_ID = "orgId";
    public static final String TYPE = "type";
    public static final String FEATURE = "feature";

    /**
     * Lower and upper limits on how many PII search criteria a search carries.
     */
    public static final int MIN_PII_SEARCH_CRITERIA = 1;
    public static final int MAX_PII_SEARCH_CRITERIA = 10;

    //--- Date corresponding parameter keys.
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String START_CREATED_DATE = "startCreatedDate";
    public static final String END_CREATED_DATE = "endCreatedDate";
    public static final String PARSE_DATE_EXCEPTION = "ParseException";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day; the long suffix on the last literal makes the
     * multiplication use long arithmetic.
     */
    public static final long DEFAULT_DATE_OFFSET = (24 * 3600 * 1000l); // Search will be performed for last 24 Hours,
    // if the value is not specified.

    // Common Search Response parameters..
    public static final String PAGINATION_FIRST = "first";
    public static final String TOTAL_HITS = "totalHits";
    public static final String START_INDEX = "startIndex";
    public static final String MAX_ENTRIES = "maxEntries";
    public static final String OPS = "ops";
    public static final String LAB_MODE_HEADER = "cisco-context-labmode";
    public static final String STATE = "state";
    public static final String MEDIA_TYPE = "mediaType";
    public static final String TAGS = "tags";

    // application discovery test paths::
    public static final String BASE_DISCOVERY_PATH = DISCOVERY_SERVICE_NAME + "/" + DISCOVERY_APPS_OBJECT_NAME + "/" + API_VERSION;
    public static final String TEST_ORG_ID = "testOrgId";
    /**
     * Resolves to "/orgId/"; its slashes at both ends mean it can join two segments without adding
     * separators.
     */
    public static final String ORG_ID_BASE_PATH = "/" + ORG_ID + "/";
    /**
     * Resolves to "discovery/apps/v1/orgId/testOrgId".
     */
    public static final String DISCOVERY_UPDATE_PATH = DISCOVERY_SERVICE_NAME + "/" + DISCOVERY_APPS_OBJECT_NAME + "/" + API_VERSION + ORG_ID_BASE_PATH + TEST_ORG_ID;

    // field test paths
    public static final String DICTIONARY_FIELD_PATH = DICTIONARY_FIELD_OBJECT_NAME + "/" + API_VERSION;
    /**
     * Resolves to "/dictionary/field/v1/" with a trailing slash, so appending SEARCH gives
     * "/dictionary/field/v1/search".
     */
    public static final String BASE_DICTIONARY_FIELD_PATH = "/" + DICTIONARY_SERVICE_NAME + "/" + DICTIONARY_FIELD_PATH + "/";
    public static final String BASE_DICTIONARY_SEARCH_PATH = BASE_DICTIONARY_FIELD_PATH + SEARCH;
    /**
     * Same as BASE_DICTIONARY_FIELD_PATH but without the trailing slash: "/dictionary/field/v1".
     */
    public static final String DICTIONARY_FIELD_BASE_PATH = "/" + DICTIONARY_SERVICE_NAME + "/" + DICTIONARY_FIELD_PATH;
    public static final String DICTIONARY_FIELDSET_BASE_PATH = "/" + DICTIONARY_SERVICE_NAME + "/" + DICTIONARY_FIELDSET_OBJECT_NAME + "/" + API_VERSION;
    /**
     * Resolves to "/dictionary/fieldset/v1/search"; the slash is added here because the base path
     * has none at its end.
     */
    public static final String DICTIONARY_FIELDSET_SEARCH_PATH = DICTIONARY_FIELDSET_BASE_PATH + "/" + SEARCH;

    //context paths
    public static final String BASE_CONTEXT_POD_PATH = CONTEXT_POD_OBJECT_NAME + "/" + API_VERSION;
    /**
     * Resolves to "/context/pod/v1/"; BASE_CONTEXT_SUBPATH below is the same path without its
     * outer slashes, "context/pod/v1".
     */
    public static final String BASE_CONTEXT_PATH = "/" + CONTEXT_SERVICE_NAME + "/" + BASE_CONTEXT_POD_PATH + "/";
    public static final String BASE_CONTEXT_SUBPATH = CONTEXT_SERVICE_NAME + "/" + BASE_CONTEXT_POD_PATH;

    //context path
    public static final String CONTEXT = "/" + CONTEXT_SERVICE_NAME + "/" + CONTEXT_SERVICE_NAME + "/" + API_VERSION + "/";
    public static final String CONTEXT_POD_FLUSH = CONTEXT + "flush/pod";
    public static final String CONTEXT_REQUEST_FLUSH = CONTEXT + "flush/request";
    public static final String CONTEXT_CUSTOMER_FLUSH = CONTEXT + "flush/customer";

    // Management Service
    public static final String BASE_MANAGEMENT_USER_PATH = USER_TYPE + "/" + API_VERSION;
    /**
     * Resolves to "/management/user/v1", and the list path to "/management/user/v1/list".
     */
    public static final String BASE_MANAGEMENT_USER_SERVICE_PATH = "/" + MANAGEMENT_SERVICE_NAME + "/" + BASE_MANAGEMENT_USER_PATH;
    public static final String BASE_MANAGEMENT_LIST_USER_PATH = BASE_MANAGEMENT_USER_SERVICE_PATH + "/" + LIST;
    /**
     * Uses the ORG_ID key "orgId", not ORG_TYPE, so the service path is "/management/orgId/v1".
     */
    public static final String BASE_MANAGEMENT_ORG_PATH = ORG_ID + "/" +  API_VERSION;
    public static final String BASE_MANAGEMENT_ORG_SERVICE_PATH = "/" + MANAGEMENT_SERVICE_NAME + "/" + BASE_MANAGEMENT_ORG_PATH;
    /**
     * Resolves to "/management/orgId/v1/ops/list"; MANAGEMENT_USER_PATH gives
     * "/management/orgId/v1/ops/user".
     */
    public static final String MANAGEMENT_LIST_ORG_PATH = BASE_MANAGEMENT_ORG_SERVICE_PATH + "/" + OPS + "/" + LIST;
    public static final String MANAGEMENT_USER_PATH = BASE_MANAGEMENT_ORG_SERVICE_PATH + "/" + OPS + "/user";
    public static final String ORG_PATH = ORG_TYPE;
    /**
     * Resolves to "management/property/v1/" with a trailing slash and no leading one; the property
     * paths below extend it.
     */
    public static final String PROPERTY_BASE_PATH = MANAGEMENT_SERVICE_NAME+"/"+MANAGEMENT_PROPERTY_OBJECT_NAME+"/"+API_VERSION+"/";
    public static final String USER_BASE = MANAGEMENT_SERVICE_NAME+"/"+MANAGEMENT_USER_OBJECT_NAME+"/"+API_VERSION+"/";
    /**
     * Resolves to "management/property/v1/propertyName/", ready for a name to be appended.
     */
    public static final String PROPERTY_NAME_PATH = PROPERTY_BASE_PATH+PROPERTY_NAME+"/";

    /**
     * Resolves to "management/property/v1/user/propertyName/".
     */
    public static final String USER_PROPERTY_NAME_PATH = PROPERTY_BASE_PATH+USER_TYPE+"/"+PROPERTY_NAME+"/";
    /**
     * Resolves to "management/property/v1/property/list/".
     */
    public static final String PROPERTY_LIST_PATH = PROPERTY_BASE_PATH+PROPERTY+"/"+LIST+"/";
    public static final String MINUS = "-";
    /**
     * Resolves to "management/feature/v1", with no trailing slash.
     */
    public static final String MANAGEMENT_FEATURE_GET_PATH = MANAGEMENT_SERVICE_NAME+"/"+MANAGEMENT_FEATURE_OBJECT_NAME+"/"+API_VERSION;

    // kms test parms, fields, etc...
    public static final String KMS_SERVICE_NAME = "kms";

    // CIS
    public static final String CIS_HOST = "idbroker.webex.com";

    public static final String DISCOVERY_HOST = "discovery.prod.thunderhead.io";

    public static final String PRODUCTION_ENCRYPTION_API_HOST = "encryption-a.wbx2.com";
    public static final String INTEGRATION_ENCRYPTION_API_HOST = "encryption-integration.wbx2.com";
    public static final String FMS_URL = "hercules-a.wbx2.com";

    // Encryption Service
    public static final String PRODUCTION_ENCRYPTION_PING = "/encryption/api/v1/ping";
    public static final String ENCRYPTION_CLIENT_SUCCESSFULL_INITIALIZED_STATE = "INITIALIZED";
    public static final String ENCRYPTION_CLIENT_UNINITIALIZED_STATE = "NOT INITIALIZED";

    // Properties
    public static final String PROPERTY_ORG_KEYS_RESOURCE = "org.keys.resource";
    public static final String PROPERTY_ORG_SEARCH_HASH_SALT = "org.search.hash.salt";
    /**
     * Format template: String.format with a workgroup name fills the %s.
     */
    public static final String PROPERTY_WORKGROUP_KMS_RESOURCE = "workgroup.%s.scr.encryption.keys";
    public static final String PROPERTY_WORKGROUP_LATEST_KMS_KEY_ID = "workgroup.%s.scr.encryption.latest.key";
    /**
     * Two placeholders filled in order, workgroup first and then org id, e.g. workgroup "wg1" and
     * org "o1" give "workgroup.wg1.scr.encryption.latest.key.org.o1".
     */
    public static final String PROPERTY_WORKGROUP_LATEST_KMS_KEY_ID_WITH_ORG_ID = "workgroup.%s.scr.encryption.latest.key.org.%s" ;

    public static final String PROPERTY_ORG_DISPLAY_NAME = "org.displayName";
    public static final String PROPERTY_ORG_DISCOVERY = "org.discovery";
    public static final String PROPERTY_ORG_APPTYPES = "org.apptypes";
    public static final String PROPERTY_ORG_TYPE = "org.type";

    // pod search field names
    public static final String POD_SEARCH_FIELD_NAME_STATE = "state";
    public static final String POD_SEARCH_FIELD_NAME_LAST_CONTRIBUTOR = "last_contributor";
    public static final String POD_SEARCH_FIELD_NAME_CONTRIBUTOR = "contributor";
    public static final String POD_SEARCH_FIELD_NAME_CUSTOMER_ID = "customerId";
    public static final String POD_SEARCH_FIELD_NAME_POD_ID = "podId";
    public static final String POD_SEARCH_FIELD_NAME_TAG = "tag";

    //Service specific property
    public static final String COMMON_IDENTITY = "ci";
    public static final String CUSTOMER_CARE_FUSION_SERVICE = "ccfs";
    public static final String FUSION_SERVICE = "fms";

    // allowed query attributes
    protected static final Set<String> SEARCH_ALLOWED_POD_ATTRIBUTES =
            new HashSet<>(Arrays.asList(POD_SEARCH_FIELD_NAME_STATE,
                    POD_SEARCH_FIELD_NAME_LAST_CONTRIBUTOR,
                    POD_SEARCH_FIELD_NAME_CONTRIBUTOR, POD_SEARCH_FIELD_NAME_CUSTOMER_ID,
                    POD_SEARCH_FIELD_NAME_POD_ID, POD_SEARCH_FIELD_NAME_TAG));

    /**
     * Private constructor so no one instantiates these common constants...
     */
    private CommonServiceBaseConstants() {

    }

    /**
     * Returns the shared set itself, not a copy.
     */
    public static Set<String> getSearchAllowedPodAttributes() {
        return SEARCH_ALLOWED_POD_ATTRIBUTES;
    }
}
