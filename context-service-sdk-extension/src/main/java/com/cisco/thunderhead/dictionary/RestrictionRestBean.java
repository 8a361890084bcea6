/*
 * Gson-exposed description of the values a field may hold. Its type is one of the Types strings,
 * and it carries either an enumeration set or a regular expression, plus inactive enumerations and
 * translations. PrimitiveDataType reads type, enumerations and regEx when it validates a value.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

import java.util.Map;
import java.util.Set;

public class RestrictionRestBean extends BaseBean {
  @Expose
  private String type;

  /**
   * These strings are compared with equals against type. Any other value makes validation fail.
   */
  public static final class Types {
    public static final String ENUM = "enum";
    public static final String REGEX = "regex";

    private Types() {
    }
  }

  /**
   * The allowed values, compared against each value's toString form.
   */
  @Expose
  private Set<String> enumerations;
  @Expose
  private Set<String> inactiveEnumerations;
  @Expose
  private Map<String, Object> translations;
  /**
   * Must match the whole string form of a value, not just part of it.
   */
  @Expose
  private String regEx;

  public RestrictionRestBean() {
  }

  /**
   * inactiveEnumerations and translations stay null with this constructor.
   */
  public RestrictionRestBean(String type, Set<String> enumerations, String regEx) {
    this.type = type;
    this.enumerations = enumerations;
    this.regEx = regEx;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Set<String> getEnumerations() {
    return enumerations;
  }

  public void setEnumerations(Set<String> enumerations) {
    this.enumerations = enumerations;
  }

  public Set<String> getInactiveEnumerations() {
    return inactiveEnumerations;
  }

  public void setInactiveEnumerations(Set<String> inactiveEnumerations) {
    this.inactiveEnumerations = inactiveEnumerations;
  }

  public Map<String, Object> getTranslations() {
    return translations;
  }

  public void setTranslations(Map<String, Object> translations) {
    this.translations = translations;
  }

  public String getRegEx() {
    return regEx;
  }

  public void setRegEx(String regEx) {
    this.regEx = regEx;
  }
}
