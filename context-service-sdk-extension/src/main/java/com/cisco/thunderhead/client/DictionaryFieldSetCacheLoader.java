/*
 * Loads field set dictionary entries into a Guava cache keyed by org-specific id. A single load
 * fetches one field set by its relative URL, while loadAll sends every requested id as one search
 * query, records a "Search" timing metric, and maps each returned field set back to a key rebuilt
 * from its returned id.
 */
package com.cisco.thunderhead.client;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.dictionary.FieldSet;
import com.cisco.thunderhead.dictionary.FieldSetRestBean;
import com.cisco.thunderhead.dictionary.OrgSpecificField;
import com.cisco.thunderhead.metrics.ClientMetricsManager;
import com.google.common.cache.CacheLoader;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Field Set cache loader for loading all fieldsets in to the cache
 *
 */
public class DictionaryFieldSetCacheLoader extends CacheLoader<OrgSpecificField, FieldSetRestBean> {

    private RESTClient dictionaryClient;

    public DictionaryFieldSetCacheLoader(RESTClient dictionaryClient) {
        this.dictionaryClient = dictionaryClient;
    }

    /**
     * Load the fieldset from the dictionary per the given fieldset id
     */

    @Override
    public FieldSetRestBean load(OrgSpecificField orgSpecificFieldSetId) throws Exception {
        // Uses the key's own user auth, so each single lookup runs under its caller's credentials.
        return dictionaryClient.get(FieldSetRestBean.class, FieldSet.getRelURL(orgSpecificFieldSetId.getFieldName()),
                orgSpecificFieldSetId.getUserAuthInfo());
    }

    @Override
    public Map<OrgSpecificField, FieldSetRestBean> loadAll(Iterable<? extends OrgSpecificField> orgSpecificFields)
            throws Exception {

        MultivaluedMapImpl queryMap = new MultivaluedMapImpl();
        StringBuilder queryString = new StringBuilder();
        String delim = "";
        // For keys a and b the query becomes "id:a+id:b"; delim is empty only before the first id,
        // so no leading plus is added.
        for (OrgSpecificField field : orgSpecificFields) {
            queryString.append(delim + "id:" + field.getFieldName());
            delim = "+";
        }

        queryMap.add("q", queryString.toString());
        UserAuthInfo firstUserAuthInfo = null;
        // We can assume each set of org-field ids have the same user auth
        // Since all the field-ids payload will be under the same user auth
        if (orgSpecificFields.iterator().hasNext()) {
            // A fresh iterator is taken, and only the first key's auth serves the whole batch;
            // empty input leaves it null.
            firstUserAuthInfo = orgSpecificFields.iterator().next().getUserAuthInfo();
        }

        long start = System.currentTimeMillis();
        List<FieldSetRestBean> fieldSets = dictionaryClient.getList("/dictionary/fieldset/v1/search", FieldSetRestBean.class,
                queryMap, firstUserAuthInfo);
        // The measured time covers only the getList call.
        ClientMetricsManager.getInstance()
                .addMetricEventBeanToQueue("Search", FieldSet.class.getSimpleName(),
                        ClientMetricsManager.getInstance().operationTotalTime(start), "java-api", null);

        // A TreeMap without a comparator needs OrgSpecificField keys to be Comparable on put.
        Map<OrgSpecificField, FieldSetRestBean> fieldSetMap = new TreeMap<OrgSpecificField, FieldSetRestBean>();

        if (fieldSets != null) {
            for (FieldSetRestBean fieldSet : fieldSets) {
                // Ids the search does not return are simply absent from the result map.
                fieldSetMap.put(new OrgSpecificField(firstUserAuthInfo, fieldSet.getId()), fieldSet);
            }
        }

        return fieldSetMap;
    }

}
