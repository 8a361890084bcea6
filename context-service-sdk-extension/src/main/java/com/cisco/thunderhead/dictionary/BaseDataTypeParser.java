/*
 * Picks a BaseDataType for a type string: list syntax goes to ListDataType, anything else to
 * PrimitiveDataType.
 */
package com.cisco.thunderhead.dictionary;

public class BaseDataTypeParser {
  private BaseDataTypeParser() {
  }

  public static BaseDataType parse(String dataType) throws IllegalArgumentException {
    // ListDataType.parse calls back into this method for the element type, so parsing is
    // recursive.
    if (ListDataType.isList(dataType)) {
      return ListDataType.parse(dataType);
    } else {
      return PrimitiveDataType.parse(dataType);
    }
  }
}
