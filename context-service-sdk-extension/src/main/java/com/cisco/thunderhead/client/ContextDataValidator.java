package com.cisco.thunderhead.client;

import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.dictionary.BaseDataType;
import com.cisco.thunderhead.dictionary.BaseDataTypeParser;
import com.cisco.thunderhead.dictionary.FieldRestBean;
import com.cisco.thunderhead.dictionary.FieldSetRestBean;
import com.cisco.thunderhead.dictionary.RestrictionRestBean;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.rest.ContextRestBean;
import com.google.common.cache.CacheLoader;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections.CollectionUtils;

/**
 * Checks each data element against the dictionary fields of the bean's fieldsets, then stamps each
 * element with its field's data type.
 */
public class ContextDataValidator{


    private final DictionaryCache dictionaryCache;

    public ContextDataValidator(DictionaryCache dictionaryCache){
        this.dictionaryCache = dictionaryCache;
    }

    /**
     * Validate bean data and convert to the expected value.
     *
     * @param bean - Sub-class of ContextRestBase.
     * @throws RestApiException If the bean data is invalid.
     */
    public void validate(ContextRestBean bean, UserAuthInfo userAuthInfo) throws RestApiException {
        // Runs first: an unknown fieldset, or an element key outside those fieldsets, fails before
        // any value is checked.
        validateDataFieldsSetAgainstDictionary(bean, userAuthInfo);

        // A bean without data elements passes once its fieldsets are valid.
        if (CollectionUtils.isNotEmpty(bean.getDataElements())) {
            Map<String, FieldRestBean> dictionaryFieldMap = dictionaryCache.getDictionaryFieldMap(
                bean.getFieldsets(), userAuthInfo);

            for (DataElement dataElement : bean.getDataElements()) {
                String fieldName = dataElement.getDataKey();
                FieldRestBean dictionaryField = dictionaryFieldMap.get(fieldName);

                // The key is looked up again here because the check above used a different map.
                if (dictionaryField == null) {
                    throw RestApiExceptionFactory.generateApiException(new RestApiError(
                        "invalidData", "dataElements",
                        String.format("Non-existing field (%s) specified in data elements, but not in fieldsets:%s.", fieldName,
                            bean.getFieldsets())));
                }

                if (!isDataValid(dataElement, dictionaryField.getDataType(), dictionaryField.getRestriction())) {
                    throw RestApiExceptionFactory
                        .generateApiException(new RestApiError("invalidData",
                            "dataElements", constructDataValidationErrorMsg(dataElement,dictionaryField)));
                }

                // Elements are modified in place one at a time, so a failure partway leaves
                // earlier elements already typed.
                dataElement.setType(dictionaryField.getDataType());
            }
        }
    }

    /**
     * Constructs error message upon data validation error
     * @param dataElement {@link DataElement} object to be validated
     * @param dictionaryField {@link FieldRestBean} object
     * @return Constructed error message
     */
    private String constructDataValidationErrorMsg(DataElement dataElement, FieldRestBean dictionaryField) {
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("Data Element ").append(dataElement.getDataKey()).append(" : ").append(dataElement.getDataValue())
            .append(" is invalid. Field: ").append(dictionaryField.getId()).append(" Data Type: ")
            .append(dictionaryField.getDataType());
        return errorMsg.toString();
    }




    /**
     * Validate the list of fieldsets passed in the request. The first step is to make sure all the fieldSets
     * exist and not empty.
     * The next step is to get all fields from the fieldSets list and combine them into one unique set.
     * The last step is to validate the list of fields listed for the classification
     * All ensure the fields used actually get validated with the bean data elements.
     *
     * @param bean         - bean to validate field sets against
     * @param userAuthInfo - User authentication info
     * @throws RestApiException Error getting fieldsets from cache.
     */
    void validateDataFieldsSetAgainstDictionary(ContextRestBean bean, UserAuthInfo userAuthInfo) throws RestApiException {
        Map<String, FieldSetRestBean> fullFieldSet = validateFieldSetAndGetAllFieldDefinitions(bean, userAuthInfo);
        Map<String, FieldRestBean> allFieldsMap = dictionaryCache.getFieldsFromFieldsetMap(fullFieldSet);
        //validate that all the data elements are defined in fields.
        validateDataElementsDefinedInDictionary(bean, allFieldsMap.keySet());

    }

    /**
     * Ensure all the data elements are part of the field list.
     *
     * @param fullDictionaryFieldsSet fieldId set to be used to validate data elements
     * @throws RestApiException the data element is not part of the field list
     */
    private void validateDataElementsDefinedInDictionary(ContextRestBean bean,
                                                         Set<String> fullDictionaryFieldsSet) throws RestApiException {
        Set<DataElement> dataElements = bean.getDataElements();
        for (DataElement dataElement : dataElements) {
            if (!fullDictionaryFieldsSet.contains(dataElement.getDataKey())) {
                throw RestApiExceptionFactory.generateApiException(new RestApiError(
                    "invalidData", "dataElements",
                    String.format("Non-existing field (%s) specified in data elements, but not in fieldsets:%s.", dataElement.getDataKey(),
                        bean.getFieldsets())));
            }
        }
    }

    /**
     * Validate the fieldSets used. Ensure each FieldSet exists.
     *
     * @param bean         -
     * @throws RestApiException Invalid field set.
     */
    private Map<String, FieldSetRestBean> validateFieldSetAndGetAllFieldDefinitions(ContextRestBean bean,
            UserAuthInfo userAuthInfo) throws RestApiException {
        try {
            // If the bean has fieldSets, the cache is loaded
            Map<String, FieldSetRestBean> fullFieldsSet = dictionaryCache.getFieldsets(bean.getFieldsets(), userAuthInfo);
            // The result is discarded; only the call's effects on the cache and any exception it
            // throws matter here.
            dictionaryCache.getDictionaryFieldMap(bean.getFieldsets(), userAuthInfo);

            for (String fieldSetId : bean.getFieldsets()) {
                FieldSetRestBean fieldSet = fullFieldsSet.get(fieldSetId);
                // A fieldset that is absent from the map, or present without an id, counts as
                // nonexistent.
                if (fieldSet == null || fieldSet.getId() == null) {
                    throw RestApiExceptionFactory.generateApiException(new RestApiError(
                        "invalidData", "fieldSet", "Non-existing fieldSet specified.: " + fieldSetId));
                }
            }
            return fullFieldsSet;
        } catch (ExecutionException e) {
            // A failed cache load is reported as invalid input, with the cause attached.
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidInput.classification",
                    "fieldSet", "Error loading fieldsets from cache."), e);
        } catch (CacheLoader.InvalidCacheLoadException e) {
            // Guava throws InvalidCacheLoadException when the loader returns null; that is
            // reported as a nonexistent fieldset.
            throw RestApiExceptionFactory.generateApiException(new RestApiError(
                "invalidData", "fieldSet", "Non-existing fieldSet specified."), e);
        }
    }

    /**
     * Determine if the data element has valid data type and value - does the value fall within the data type?
     * @param dataType
     *
     * @return - true if the data element value is valid based on the dataType.
     */
     boolean isDataValid(DataElement dataElement, String dataType ,RestrictionRestBean restriction) {
        BaseDataType baseDataType;
        try {
            // An unrecognised data type name makes the value invalid rather than throwing.
            baseDataType = BaseDataTypeParser.parse(dataType);
        } catch (IllegalArgumentException ignore) {
            return false;
        }

        return baseDataType.isDataValid(dataElement.getDataValue(), restriction);
    }





}
