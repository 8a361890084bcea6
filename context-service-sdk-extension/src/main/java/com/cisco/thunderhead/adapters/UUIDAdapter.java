/*
 * Gson adapter that writes a UUID as a plain JSON string and reads one back. A string not in UUID
 * form becomes a Gson parse error.
 */
package com.cisco.thunderhead.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.UUID;

/**
 * A UUID travels as its text form.
 */
public class UUIDAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {

    @Override
    public JsonElement serialize(UUID src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public UUID deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // UUID.fromString throws IllegalArgumentException for text not in UUID form. The catch
            // rewraps it so callers of Gson see only JsonParseException, with the original kept as
            // the cause.
            return UUID.fromString(json.getAsString());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
