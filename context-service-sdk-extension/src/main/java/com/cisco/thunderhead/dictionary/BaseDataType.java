/*
 * Contract for a dictionary field type: it checks a value against an optional restriction and
 * turns a JSON element into a Java value.
 */
package com.cisco.thunderhead.dictionary;

import com.google.gson.JsonElement;

import java.text.ParseException;

public interface BaseDataType {
  boolean isDataValid(Object value, RestrictionRestBean restriction);

  Object deserialize(JsonElement value) throws ParseException;
}
