/*
 * Converts a java.util.Date to and from a JSON string. RFC3339Date does the formatting on write
 * and the parsing on read, so one text form serves both directions.
 */
package com.cisco.thunderhead.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * A Date travels in the RFC3339Date text form.
 */
public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The Date is written as formatted text rather than as a number of milliseconds.
        return new JsonPrimitive(RFC3339Date.getFormattedDateStr(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The string goes into an RFC3339Date, and getDate returns it as a plain Date.
        return new RFC3339Date(json.getAsString()).getDate();
    }
}
