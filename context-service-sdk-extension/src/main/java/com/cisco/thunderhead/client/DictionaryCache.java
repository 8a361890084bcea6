/*
 * Holds two Guava loading caches of dictionary entries: one for fieldsets and one for field
 * definitions. Both are keyed by an OrgSpecificField built from the caller's auth info and an id.
 * getDictionaryFieldMap chains the lookups: it loads the fieldsets, collects their field ids, then
 * loads each field's own definition from the field cache. Each entry is reloaded once cacheTimeout
 * minutes have passed since it was loaded, however often it is read. close empties both caches,
 * but they stay usable afterwards.
 */
package com.cisco.thunderhead.client;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.dictionary.FieldRestBean;
import com.cisco.thunderhead.dictionary.FieldSetRestBean;
import com.cisco.thunderhead.dictionary.OrgSpecificField;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The dictionary's fieldsets and fields of each org, kept for cacheTimeout minutes after loading.
 */
public class DictionaryCache {

    /**
     * getAll on these caches calls the loader only for keys not already cached.
     */
    private final LoadingCache<OrgSpecificField, FieldSetRestBean> fieldSetCache;
    private final LoadingCache<OrgSpecificField, FieldRestBean> fieldCache;

    public DictionaryCache(RESTClient dictionaryClient, int cacheTimeout) {
        // expireAfterWrite counts from loading, not from the last read. A timeout of 0 keeps
        // nothing cached, and a negative one makes Guava throw IllegalArgumentException.
        fieldSetCache = CacheBuilder.newBuilder().expireAfterWrite(cacheTimeout, TimeUnit.MINUTES)
                .build(new DictionaryFieldSetCacheLoader(dictionaryClient));
        fieldCache = CacheBuilder.newBuilder().expireAfterWrite(cacheTimeout, TimeUnit.MINUTES)
                .build(new DictionaryFieldCacheLoader(dictionaryClient));
    }

    /**
     * The named fieldsets, by id. A fieldset the dictionary does not have makes Guava throw
     * InvalidCacheLoadException.
     */
    public Map<String, FieldSetRestBean> getFieldsets(List<String> fieldSetIds, UserAuthInfo userAuthInfo)
            throws ExecutionException {
        Map<String, FieldSetRestBean> fieldSets = new HashMap<>();
        // The result is keyed by the plain id taken back out of each cache key. Duplicate ids in
        // the list collapse into a single entry.
        for (Map.Entry<OrgSpecificField, FieldSetRestBean> fieldSet : fieldSetCache.getAll(keys(fieldSetIds, userAuthInfo)).entrySet()) {
            fieldSets.put(fieldSet.getKey().getFieldName(), fieldSet.getValue());
        }
        return fieldSets;
    }

    /**
     * Every field of the fieldsets, by id, with the definition a fieldset carries for it, or null.
     */
    public Map<String, FieldRestBean> getFieldsFromFieldsetMap(Map<String, FieldSetRestBean> fieldSets) {
        Map<String, FieldRestBean> fields = new HashMap<>();
        for (FieldSetRestBean fieldSet : fieldSets.values()) {
            if (fieldSet.getFields() != null) {
                for (String fieldId : fieldSet.getFields()) {
                    // A field listed only by id still gets an entry, with a null value. Within one
                    // fieldset, the definition loop that follows overwrites the null when it has a
                    // definition for that id.
                    fields.put(fieldId, null);
                }
            }
            if (fieldSet.getFieldDefinitions() != null) {
                for (FieldRestBean field : fieldSet.getFieldDefinitions()) {
                    fields.put(field.getId(), field);
                }
            }
        }
        return fields;
    }

    /**
     * The dictionary definition of every field of the fieldsets, by id.
     */
    public Map<String, FieldRestBean> getDictionaryFieldMap(List<String> fieldSetIds, UserAuthInfo userAuthInfo) {
        try {
            // Only the field ids are kept. Definitions carried inside fieldsets are dropped, and
            // every field is loaded through the field cache instead.
            List<String> fieldIds = new ArrayList<>(getFieldsFromFieldsetMap(getFieldsets(fieldSetIds, userAuthInfo)).keySet());
            Map<String, FieldRestBean> fields = new HashMap<>();
            for (Map.Entry<OrgSpecificField, FieldRestBean> field : fieldCache.getAll(keys(fieldIds, userAuthInfo)).entrySet()) {
                fields.put(field.getKey().getFieldName(), field.getValue());
            }
            return fields;
        } catch (ExecutionException e) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("invalidInput.classification", "fieldSet", "Error loading fieldsets from cache."), e);
        }
    }

    public void close() {
        fieldSetCache.invalidateAll();
        fieldCache.invalidateAll();
    }

    /**
     * Keys are built in the order of the ids, each pairing the same auth info with one id.
     */
    private static List<OrgSpecificField> keys(List<String> ids, UserAuthInfo userAuthInfo) {
        List<OrgSpecificField> keys = new ArrayList<>();
        for (String id : ids) {
            keys.add(new OrgSpecificField(userAuthInfo, id));
        }
        return keys;
    }
}
