/*
 * REST bean for a dictionary field definition. It carries the type string, an optional value
 * restriction, a classification, an access flag and translations. Gson serializes only the @Expose
 * fields. The id comes from BaseDbBean and is set directly by the constructor and convertAndSetId.
 * getBeanUri turns that id into a URL-encoded resource path, and getSearchable normalizes its
 * stored string on read.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseDbBean;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldRestBean extends BaseDbBean<String> {
  public final static String ID = "id";

  private static final Logger LOGGER = LoggerFactory.getLogger(FieldRestBean.class);
  @Expose private String orgId;
  @Expose private String description;
  /**
   * Gson uses the field name as the JSON key, so this is read and written as dataTypeDefinition
   * even though the accessors are named getRestriction and setRestriction.
   */
  @Expose private RestrictionRestBean dataTypeDefinition;
  @Expose private String classification;
  @Expose private String dataType;
  @Expose private Boolean publiclyAccessible;
  @Expose private Map<String, Object> translations;
  @Expose private String searchable;
 
  public FieldRestBean() {
  }

  /**
   * orgId, description, dataTypeDefinition and searchable stay null with this constructor.
   */
  public FieldRestBean(String id, String classification, String dataType, Boolean publiclyAccessible, Map<String,Object> translations) {
    this.id = id;
    this.classification = classification;
    this.dataType = dataType;
    this.publiclyAccessible = publiclyAccessible;
    this.translations = translations;
  }

  public String getOrgId() {
    return orgId;
  }

  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public RestrictionRestBean getRestriction() {
    return dataTypeDefinition;
  }

  public void setRestriction(RestrictionRestBean dataTypeDefinition) {
    this.dataTypeDefinition = dataTypeDefinition;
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
    return translations;
  }

  public void setTranslations(Map<String, Object> translations) {
    this.translations = translations;
  }

  public String getSearchable() {
    // Normalizes on read: null gives "true", and " FALSE " gives "false". The stored value itself
    // is not changed.
    return searchable == null ? "true" : searchable.trim().toLowerCase();
  }

  public void setSearchable(String searchable) {
    this.searchable = searchable;
  }

  @Override
  @XmlTransient
  public String getBeanUri() {
	String idPath = null;
	try {
		// URLEncoder uses form encoding, so id "a b/c" becomes "a+b%2Fc" and the result is
		// "id/a+b%2Fc". UTF-8 is a charset every JVM must support, so the catch branch is not
		// expected to run.
		idPath = URLEncoder.encode(id, "UTF-8");
	} catch (UnsupportedEncodingException e) {
		LOGGER.info("UnsupportedEncodingException on " + id + ExceptionUtils.getStackTrace(e));
	}
    return ID + '/' + idPath;
  }

@Override
public void convertAndSetId(String id) {
	this.id = id;
}
}
