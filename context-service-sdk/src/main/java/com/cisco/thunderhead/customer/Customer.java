package com.cisco.thunderhead.customer;

import com.cisco.thunderhead.ContextBean;
import com.cisco.thunderhead.DataElement;

import java.util.Set;
import java.util.UUID;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Plain-old-java-object representing a Customer object.
 * 
 */
public class Customer extends ContextBean {

  /**
   * Constructs a {@link Customer} object.
   */
  public Customer() {
  }

  /**
   * Constructs a {@link Customer} object.
   * 
   * @param dataElements A set of {@link DataElement} objects for the Customer.
   */
  public Customer(Set<DataElement> dataElements) {
    this.setDataElements(dataElements);
  }

  /**
   * Gets the Customer's ID.
   * 
   * @return The Customer ID.
   */
  public UUID getCustomerId() {
    return id;
  }

  /**
   * Sets the Customer's ID.
   * 
   * @param customerId The Customer ID to set.
   */
  public void setCustomerId(UUID customerId) {
    this.id = customerId;
  }

  @Override
  @XmlTransient
  public String getBeanUri() {
    // The id must be set first; a null id throws NullPointerException here.
    return "customerId/" + id.toString();
  }

  /**
   * Retreives a String for logging the Customer.
   * 
   * @return A String for logging the Customer.
   */
  public String getLogString() {
    StringBuilder custStr = new StringBuilder();
    custStr.append("Customer key: " + this.getKey() + ", ");
    custStr.append("refUrl: " + this.getRefURL() + ", ");
    custStr.append("created: " + this.getCreated() + ", ");
    custStr.append("lastUpdated: " + this.getLastUpdated() + ", ");
    custStr.append("workgroups: " + this.getWorkgroups() + ", ");
    custStr.append("fieldsets: " + this.getFieldsets() + ", ");
    if (this.getDataElements() != null) {
      custStr.append("dataElements: [");
      for (DataElement de : this.getDataElements()) {
        custStr.append(de.getLogString() + ", ");
      }
      // Drop the trailing separator of the last element
      if (!this.getDataElements().isEmpty()) {
        custStr.delete(custStr.lastIndexOf(","), custStr.length());
      }
      custStr.append("], ");
    }
    return custStr.toString();
  }

  @Override
  public String toString() {
    return this.getLogString();
  }

  /**
   * Gets the relative URL for the Customer bean
   * 
   * @param id Customer ID.
   * @return The relative URL for the Customer bean.
   */
  public static final String getRelURL(String id) {
    // The id is appended as given, with no encoding.
    return "/customer/management/v1/customerId/" + id;
  }

  @Override
  public ContextBean copy() {
    final Customer bean = new Customer();

    // Beyond the fields copyFields covers, the copy also needs the id and refURL set here.
    copyFields(bean);
    bean.setCustomerId(id);
    bean.setRefURL(this.getRefURL());

    return bean;
  }

}
