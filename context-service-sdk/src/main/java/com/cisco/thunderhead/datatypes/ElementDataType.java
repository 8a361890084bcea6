package com.cisco.thunderhead.datatypes;

import java.util.Arrays;
import java.util.List;

/**
 * Provides the valid element data types.
 * 
 */
public class ElementDataType {

  public static final String STRING = "string";
  public static final String INTEGER = "integer";
  public static final String LONG = "long";
  public static final String DOUBLE = "double";
  public static final String BOOLEAN = "boolean";

  private ElementDataType() {
  };

  private static final List<String> VALID_ELEMENT_DATA_TYPES = Arrays.asList(
      BOOLEAN,
      DOUBLE,
      INTEGER,
      LONG,
      STRING
      );

  /**
   * Only the five lower-case names pass; null returns false.
   */
  public static boolean isValidType(final String type) {
    return VALID_ELEMENT_DATA_TYPES.contains(type);
  }

  /**
   * Determines set of numeric data types
   * @param dataType target data type 
   * @return TRUE value is one of numeric data types, FALSE otherwise
   */
  public static boolean isNumericType(final String dataType) {
    // Numeric means double, integer or long; boolean, string and null all return false.
    return DOUBLE.equals(dataType) || INTEGER.equals(dataType) || LONG.equals(dataType);
  }
}
