package com.cisco.thunderhead.client;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.dictionary.Field;
import com.cisco.thunderhead.dictionary.FieldRestBean;
import com.cisco.thunderhead.dictionary.OrgSpecificField;
import com.cisco.thunderhead.metrics.ClientMetricsManager;
import com.google.common.cache.CacheLoader;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Field cache loader for loading all dictionary field objects into the cache.
 *
 */

public class DictionaryFieldCacheLoader extends CacheLoader<OrgSpecificField, FieldRestBean> {

    /**
     * Shared by load and loadAll; every request this loader makes goes through this client.
     */
    private RESTClient dictionaryClient;

    public DictionaryFieldCacheLoader(RESTClient dictionaryClient) {
        this.dictionaryClient = dictionaryClient;
    }

    /**
     * Load the fields from the dictionary per the given field id
     *
     * @param fieldId the org specific id of the field to load
     * @return the loaded field
     * @throws Exception if the request fails
     */
    @Override
    public FieldRestBean load(OrgSpecificField fieldId) throws Exception {
        // One GET per cache miss, sent with the auth info carried by the key itself.
        return dictionaryClient.get(FieldRestBean.class, Field.getRelURL(fieldId.getFieldName()), fieldId.getUserAuthInfo());
    }

    /**
     * Load all the fields from the dictionary per the given field ids
     */
    @Override
    public Map<OrgSpecificField, FieldRestBean> loadAll(Iterable<? extends OrgSpecificField> fieldIds) throws Exception {

        MultivaluedMapImpl queryMap = new MultivaluedMapImpl();
        StringBuilder queryString = new StringBuilder();
        String delim = "";
        for (OrgSpecificField fieldId : fieldIds) {
            // Ids are joined with "+" into one search term, e.g. ids "a" and "b" give "id:a+id:b".
            // With no ids the query is empty.
            queryString.append(delim + "id:" + fieldId.getFieldName());
            delim = "+";
        }

        // Stays null when no ids are passed, so the search is then sent without auth info.
        UserAuthInfo firstUserAuthInfo = null;
        // We can assume each set of org-field ids have the same user auth
        // Since all the field-ids payload will be under the same user auth
        if (fieldIds.iterator().hasNext()) {
            // A fresh iterator is taken here, so fieldIds must yield the same elements on a second
            // pass.
            firstUserAuthInfo = fieldIds.iterator().next().getUserAuthInfo();
        }

        queryMap.add("q", queryString.toString());

        // Only the search call is timed; if it throws, no metric is queued.
        long start = System.currentTimeMillis();

        List<FieldRestBean> fields = dictionaryClient.getList("/dictionary/field/v1/search", FieldRestBean.class, queryMap,
                firstUserAuthInfo);

        ClientMetricsManager.getInstance()
                .addMetricEventBeanToQueue("Search", Field.class.getSimpleName(),
                        ClientMetricsManager.getInstance().operationTotalTime(start), "java-api", null);

        Map<OrgSpecificField, FieldRestBean> fieldMap = new TreeMap<OrgSpecificField, FieldRestBean>();

        if (fields != null) {
            for (FieldRestBean field : fields) {
                // Keys are rebuilt from the returned ids with the first key's auth info. Requested
                // ids the search does not return are absent from the map.
                fieldMap.put(new OrgSpecificField(firstUserAuthInfo, field.getId()), field);
            }
        }

        return fieldMap;

    }
}
