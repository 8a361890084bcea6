/*
 * Writes an RFC3339Date as the JSON string from its toString, and reads one back through the
 * string constructor. A round trip therefore needs toString to give text the constructor accepts.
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

/**
 * An RFC3339Date travels as its text, yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 */
public class RFC3339DateAdapter implements JsonSerializer<RFC3339Date>, JsonDeserializer<RFC3339Date> {

    @Override
    public JsonElement serialize(RFC3339Date src, Type typeOfSrc, JsonSerializationContext context) {
        // toString supplies the wire text, so a change to it changes the JSON form.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public RFC3339Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Gives a new RFC3339Date for each value read.
        return new RFC3339Date(json.getAsString());
    }
}
