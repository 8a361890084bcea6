/*
 * Holds one data-dictionary field definition: its id (kept in the inherited id field),
 * classification, data type, public flag and translations, with the @Expose members serialized by
 * Gson. The identifier accessors and convertAndSetId all read or write that same inherited id.
 * getBeanUri gives the URL-encoded path segment for an instance, and the static getRelURL builds
 * the relative path from a raw id.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseDbBean;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Field extends BaseDbBean<String> {

  public static final String ID = "id";

  /**
   * A regex-escaped plus for splitting query strings with String.split; QUERY_DELIMITER_DECODED is
   * the literal character it matches.
   */
  public static final String QUERY_DELIMITER = "\\+";
  public static final String QUERY_DELIMITER_DECODED = "+";
  public static final String QUERY_SEPARATOR = ":";
  /**
   * Evaluates to "id:", the prefix of an id term in a search query.
   */
  public static final String QUERY_KEY = ID + QUERY_SEPARATOR;

  /*
    Max number of search parameters allowed when search for field
   */
  public static final int MAX_NUMBER_SEARCH_PARAMS = 25;

  public static final boolean PUBLICLY_ACCESSIBLE_DEFAULT = true;
  public static final String DATATYPE_DEFAULT = "string";

  public static final String BASE_DICTIONARY_FIELD_PATH = "/dictionary/field/v1/";
  public static final String BASE_DICTIONARY_SEARCH_PATH = BASE_DICTIONARY_FIELD_PATH + "search";


  private static final Logger LOGGER = LoggerFactory.getLogger(Field.class);


  @Expose
  private String classification;
  @Expose

  private String dataType;
  @Expose
  private Boolean publiclyAccessible;
  @Expose
  private Map<String, Object> translations;


  public Field() {
  }

  public Field(String identifier, String classification, String dataType, Boolean publiclyAccessible,
               Map<String, Object> translations) {
    this.id = identifier;
    this.classification = classification;
    this.dataType = dataType;
    this.publiclyAccessible = publiclyAccessible;
    this.translations = translations;
  }

  public String getIdentifier() {
    return id;
  }

  public void setIdentifier(String identifier) {
    this.id = identifier;
  }

  public String getClassification() {
    return classification;
  }

  public void setClassification(String classification) {
    this.classification = classification;
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public Boolean getPubliclyAccessible() {
    return publiclyAccessible;
  }

  public void setPubliclyAccessible(Boolean publiclyAccessible) {
    this.publiclyAccessible = publiclyAccessible;
  }

  public Map<String, Object> getTranslations() {
    // Returns a key-sorted copy, so callers see entries in key order and cannot change the stored
    // map through the result; a null map stays null.
    if (translations != null) {
      return new TreeMap<>(translations);
    }
    return null;
  }

  public void setTranslations(Map<String, Object> translations) {
    this.translations = translations;
  }

  @Override
  public void convertAndSetId(String id) {
    this.id = id;
  }


  @Override
  @XmlTransient
  public String getBeanUri() {
    String idPath = null;
    try {
      // Encoding keeps ids with reserved characters in one path segment: "a b+c" becomes
      // "a+b%2Bc", giving "id/a+b%2Bc". UTF-8 is a charset every Java platform must support.
      idPath = URLEncoder.encode(id, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LOGGER.info("UnsupportedEncodingException on " + id + ExceptionUtils.getStackTrace(e));
    }
    return "id/" + idPath;
  }

  /**
   * Copies each entry into a new HashMap, widening the values to Object to match the translations
   * field type.
   */
  public static Map<String, Object> changeToTranslationsMap(Map<String, String> translationsStr) {
    Map<String, Object> languages = new HashMap<>();
    for (Map.Entry<String, String> entry : translationsStr.entrySet()) {
      languages.put(entry.getKey(), entry.getValue());
    }
    return languages;
  }

  public static final String getRelURL(String id) {
    // Unlike getBeanUri, this appends the id unencoded: "x" gives "/dictionary/field/v1/id/x".
    return BASE_DICTIONARY_FIELD_PATH + "id/" + id;
  }

}
