package com.cisco.thunderhead.util;

import com.cisco.thunderhead.dictionary.EnumRestriction;
import com.cisco.thunderhead.dictionary.EnumValue;
import com.cisco.thunderhead.dictionary.Restriction;
import com.cisco.thunderhead.dictionary.RestrictionRestBean;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * <code>RestrictionAdapter</code> transforms a JSON blob in to a restriction object.
 * 
 */
public class RestrictionAdapter implements JsonDeserializer<Restriction>, JsonSerializer<Restriction> {

    @Override
    public Restriction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Only the type "enum" is recognised, compared case-sensitively. Any other or missing type
        // yields a null restriction, not an error.
        RestrictionRestBean restBean = context.deserialize(json, RestrictionRestBean.class);

        if (StringUtils.equals(restBean.getType(), "enum")) {
            return convertToEnum(restBean);
        }

        // no restriction type found to match to, so just return null
        return null;
    }

    /**
     * Always throws, so a Gson instance with this adapter cannot write a Restriction.
     */
    @Override
    public JsonElement serialize(Restriction src, Type typeOfSrc, JsonSerializationContext context) {
        // This should not be used.
        throw RestApiExceptionFactory.generateApiException(new RestApiError("unsupportedOperation", src.getClass()
                .getSimpleName(), "Updating a field that includes a restriction is not supported."));
    }

    /**
     * Convert enumerations contained within the <code>RestrictionRestBean</code> to an {@link EnumRestriction}.
     * 
     * @param restBean Bean to extract enum values from
     * @return A new enum restriction object
     */
    private EnumRestriction convertToEnum(RestrictionRestBean restBean) {

        // LinkedHashMap keeps the enumerations' order. A duplicate value replaces the earlier
        // entry but keeps its first position, while the index still advances, so its translations
        // come from the later position.
        LinkedHashMap<String, EnumValue> enumValues = new LinkedHashMap<>();

        int index = 0;
        for (String value : restBean.getEnumerations()) {
            // The index pairs each value with the same position in every language's translation
            // list.
            enumValues.put(value, createEnumValue(restBean, value, index));
            index++;
        }

        return new EnumRestriction(enumValues);
    }

    /**
     * Create an enumValue based on the parameters
     * 
     * @param restBean Bean to extract enum active and translations form
     * @param value Value of the enum to lookup associated properties
     * @param index Index of the value to be used to find the proper translated value
     * @return The new enum value with the given parameters; active and without translations if the bean has no
     *         inactive enumerations or translations
     */
    private EnumValue createEnumValue(RestrictionRestBean restBean, String value, int index) {

        // active
        Set<String> inactiveEnumerations = restBean.getInactiveEnumerations();
        // With no inactive set, every value is active.
        boolean active = inactiveEnumerations == null || !inactiveEnumerations.contains(value);

        // translations
        Map<String, Object> translations = restBean.getTranslations();
        Map<String, String> translationsForValue = new HashMap<>();
        if (translations != null) {
            // for each language
            for (Entry<String, Object> entry : translations.entrySet()) {
                String language = entry.getKey();
                Object translationsForLanguage = entry.getValue();

                // get the specific translation for the given enum value
                String translationForValue = getTranslation(translationsForLanguage, index);
                // Languages with no usable entry at this index are left out rather than mapped to
                // null.
                if (translationForValue != null) {
                    translationsForValue.put(language, translationForValue);
                }
            }
        }

        return new EnumValue(translationsForValue, active);
    }

    /**
     * Given a raw object containing a list with translations with the same index, get a specific translated string
     * 
     * @param translations The object containing the translations
     * @param index index of the translation
     * @return The specific translation, or null if it was not found
     */
    @SuppressWarnings("unchecked")
    // possible cast of un-typed value
    private String getTranslation(Object translations, int index) {
        // Anything other than a list, an index past its end, or a non-string element yields null.
        if (translations instanceof List) {
            List<Object> translationList = (List<Object>) translations;
            if (index < translationList.size()) {
                Object translationForValue = translationList.get(index);
                if (translationForValue instanceof String) {
                    return (String) translationForValue;
                }
            }
        }
        return null;
    }

}
