/*
 * Holds a dictionary fieldset: an id, the set of field ids it groups, a public flag and,
 * optionally, full Field definitions, with the @Expose members serialized by Gson. The value
 * constructors stamp lastUpdated when the object is created, while the no-argument one leaves it
 * unset. getBeanUri returns the URL-encoded path segment for an instance, and the static getRelURL
 * builds the relative path under the fieldset API base from a raw id.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldSet extends BaseDbBean<String> {

  public static final String BASE_FIELDSET_PATH = "/dictionary/fieldset/v1/";
  public static final String BASE_FIELDSET_SEARCH_PATH = BASE_FIELDSET_PATH + "search";

  @Expose
  private Set<String> fields;

  @Expose
  private Boolean publiclyAccessible;

  /**
   * Set independently of fields: nothing in this class keeps these Field objects in step with the
   * ids held in fields.
   */
  @Expose
  private Set<Field> fieldDefinitions;

  public static final boolean PUBLICLY_ACCESSIBLE_DEFAULT = true;

  /*
    Max number of search parameters allowed when search for fieldset
   */
  public static final int MAX_NUMBER_SEARCH_PARAMS = 25;

  private static final Logger LOGGER = LoggerFactory.getLogger(FieldSet.class);


  public FieldSet() {
  }

  public FieldSet(String identifier, Set<String> fields, Boolean publiclyAccessible) {
    this.id = identifier;
    this.fields = fields;
    this.publiclyAccessible = publiclyAccessible;
    this.lastUpdated = new RFC3339Date();
  }

  /**
   * Leaves id unset, so it must be assigned (for example through convertAndSetId) before
   * getBeanUri is called, since that method calls id.toString().
   */
  public FieldSet(Set<String> fields, Boolean publiclyAccessible) {
    this.fields = fields;
    this.publiclyAccessible = publiclyAccessible;
    this.lastUpdated = new RFC3339Date();
  }

  @Override
  @XmlTransient
  public String getBeanUri() {
    try {
      return "id/"+ URLEncoder.encode(id.toString(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LOGGER.info("UnsupportedEncodingException on " + id + ExceptionUtils.getStackTrace(e));
      // Falls back to the raw id, so this method returns a path from either branch.
      return "id/" + id.toString();
    }

  }

  @Override
  public void convertAndSetId(String id) {
    this.id = id;
  }

  public static final String getRelURL(String id) {
    // No encoding is applied here: "fs" gives "/dictionary/fieldset/v1/id/fs".
    return BASE_FIELDSET_PATH + "id/" + id;
  }

  public Set<String> getFields() {
    return fields;
  }

  public void setFields(Set<String> fields) {
    this.fields = fields;
  }

  public Boolean getPubliclyAccessible() {
    return publiclyAccessible;
  }

  public void setPubliclyAccessible(Boolean publiclyAccessible) {
    this.publiclyAccessible = publiclyAccessible;
  }

  public Set<Field> getFieldDefinitions() {
    return fieldDefinitions;
  }

  public void setFieldDefinitions(Set<Field> fieldDefinitions) {
    this.fieldDefinitions = fieldDefinitions;
  }
}
