/*
 * Enumerates the scalar field types. Each constant binds a Java class and a JSON deserializer to a
 * lowercase type name. parse looks up a constant by that name. isDataValid checks the value's Java
 * class and then applies an optional enum or regex restriction to its string form.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

enum PrimitiveDataType implements BaseDataType {
  STRING(String.class) {
    public Object deserialize(JsonElement value) {
      return value.getAsString();
    }
  },
  INTEGER(Integer.class) {
    public Object deserialize(JsonElement value) {
      return value.getAsInt();
    }
  },
  DOUBLE(Double.class) {
    public Object deserialize(JsonElement value) {
      return value.getAsDouble();
    }
  },
  BOOLEAN(Boolean.class) {
    public Object deserialize(JsonElement value) {
      return value.getAsBoolean();
    }
  },
  LONG(Long.class) {
    public Object deserialize(JsonElement value) {
      return value.getAsLong();
    }

    // LONG overrides validation to reject every value, even a Long, although it still
    // deserializes.
    public boolean isDataValid(Object value, RestrictionRestBean restriction) {
      return false;
    }
  },
  DATE(RFC3339Date.class) {
    public Object deserialize(JsonElement value) throws ParseException {
      return new RFC3339Date(value.getAsString());
    }
  };

  private String typeName;
  private Class type;

  PrimitiveDataType(Class type) {
    // DATE gets the name "date". Locale.ENGLISH keeps INTEGER as "integer" under locales with
    // different casing rules, such as Turkish.
    this.typeName = this.name().toLowerCase(Locale.ENGLISH);
    this.type = type;
  }

  String getTypeName() {
    return typeName;
  }

  Class getType() {
    return type;
  }

  static PrimitiveDataType parse(String dataType) {
    for (PrimitiveDataType primitiveDataType : PrimitiveDataType.values()) {
      // The match is exact and case-sensitive: "String" and null both fall through to the
      // exception.
      if (StringUtils.equals(primitiveDataType.getTypeName(), dataType)) {
        return primitiveDataType;
      }
    }

    throw new IllegalArgumentException("Invalid primitive data type: " + dataType);
  }

  public boolean isDataValid(Object value, RestrictionRestBean restriction) {
    // isInstance is false for null, so a null value is never valid.
    return type.isInstance(value) && isDataValidForRestriction(value, restriction);
  }

  private boolean isDataValidForRestriction(Object value, RestrictionRestBean restriction) {
    if (restriction == null) {
      return true;
    } else if (restriction.getType().equals(RestrictionRestBean.Types.ENUM)) {
      // The value's toString is compared against the allowed strings, so Integer 5 passes when the
      // enumeration contains "5".
      return restriction.getEnumerations().contains(value.toString());
    } else if (restriction.getType().equals(RestrictionRestBean.Types.REGEX)) {
      // String.matches needs the whole string to match: regex "\d+" accepts "42" but not "42a".
      return value.toString().matches(restriction.getRegEx());
    } else {
      // Any restriction type other than enum or regex fails validation.
      return false;
    }
  }
}
