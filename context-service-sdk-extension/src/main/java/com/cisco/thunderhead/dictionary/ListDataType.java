/*
 * Field type for lists written as "List<elementType>". The element type name is taken from the
 * angle brackets and parsed back through BaseDataTypeParser. The constructor accepts only
 * PrimitiveDataType.STRING as the element type. Validation and deserialization then apply the
 * element type to each entry in turn.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ListDataType extends BaseBean implements BaseDataType {
  /**
   * The whole string must match, and the inner name may not contain whitespace. "List<string>"
   * captures "string", while "List< string>" is not a list.
   */
  private static final Pattern pattern = Pattern.compile("List<(\\S+)>");
  private BaseDataType elementDataType;

  ListDataType(BaseDataType elementDataType) {
    this.elementDataType = elementDataType;

    // "List<integer>" parses its element type but is rejected here with IllegalArgumentException.
    // "List<List<string>>" is rejected the same way, because its element is a ListDataType.
    if (elementDataType != PrimitiveDataType.STRING) {
      throw new IllegalArgumentException("Unsupported list element type: " + elementDataType);
    }
  }

  static ListDataType parse(String dataType) {
    return new ListDataType(BaseDataTypeParser.parse(parseElementTypeName(dataType)));
  }

  public boolean isDataValid(Object value, RestrictionRestBean restriction) {
    if (!List.class.isInstance(value)) {
      return false;
    }

    // An empty list passes. The restriction is applied to each element, not to the list as a
    // whole.
    for (Object listValue : (List) value) {
      if (!elementDataType.isDataValid(listValue, restriction)) {
        return false;
      }
    }

    return true;
  }

  public Object deserialize(JsonElement value) throws ParseException {
    List<Object> elementList = new ArrayList<Object>();

    // Gson's getAsJsonArray throws IllegalStateException when the element is not a JSON array.
    for (JsonElement element : value.getAsJsonArray()) {
      elementList.add(elementDataType.deserialize(element));
    }

    return elementList;
  }

  static boolean isList(String dataType) {
    return pattern.matcher(dataType).matches();
  }

  private static String parseElementTypeName(String dataType) {
    Matcher matcher = pattern.matcher(dataType);
    if (matcher.matches()) {
      return matcher.group(1);
    }

    throw new IllegalArgumentException("Invalid format for list data type: " + dataType);
  }
}
