/*
 * REST bean for a named set of fields. It carries the field names and, optionally, the full field
 * definitions, plus an access flag, org and description. Both constructors set the id, fields and
 * access flag and always give the description a value. getFieldSetBean converts to a FieldSet, and
 * getBeanUri builds the URL-encoded resource path from the id.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseDbBean;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldSetRestBean extends BaseDbBean<String> {
  /**
   * The fields are held as plain names. fieldDefinitions carries FieldRestBean objects and is
   * filled only through its setter.
   */
  @Expose private Set<String> fields;
  @Expose private Boolean publiclyAccessible;
  @Expose private Set<FieldRestBean> fieldDefinitions;
  @Expose private String orgId;
  @Expose private String description;
  

  private static final Logger LOGGER = LoggerFactory.getLogger(FieldSetRestBean.class);
  
  public FieldSetRestBean(String identifier, Set<String> fields, Boolean publiclyAccessible) {
    super();
    this.id = identifier;
    this.fields = fields;
    this.publiclyAccessible = publiclyAccessible;
	// An empty description is stored so the bean starts with "" instead of null.
	this.setDescription("");
  }

  public FieldSetRestBean(String identifier, Set<String> fields, Boolean publiclyAccessible, String descr)
  {	
	  // Chains to the three-argument constructor, which sets description to "". That value is then
	  // replaced by descr.
	  this(identifier, fields, publiclyAccessible);
	  this.setDescription(descr);
  }
  
  /**
	 * @return the orgId
	 */
	public String getOrgId() {
		return orgId;
	}

	/**
	 * @param orgId the orgId to set
	 */
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
  
  /**
   * Only the id, field names and access flag are carried over. orgId, description and
   * fieldDefinitions are not part of the FieldSet.
   */
  public FieldSet getFieldSetBean() {
    return new FieldSet(
        getId(),
        getFields(),
        getPubliclyAccessible());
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

  public Set<FieldRestBean> getFieldDefinitions() {
    return fieldDefinitions;
  }

  public void setFieldDefinitions(Set<FieldRestBean> fieldDefinitions) {
    this.fieldDefinitions = fieldDefinitions;
  }

  @Override
  @XmlTransient
  public String getBeanUri() {
	  try {
		  // For id "x y" this returns "id/x+y". If encoding fails, the fallback below uses the raw
		  // id.
		  return "id/" + URLEncoder.encode(id.toString(), "UTF-8");
	  } catch (UnsupportedEncodingException e) {
		LOGGER.info("UnsupportedEncodingException on " + id + ExceptionUtils.getStackTrace(e));
		return "id/" + id.toString();
	  }
  }

	@Override
	public void convertAndSetId(String id) {
		this.id = id;
	}
}
