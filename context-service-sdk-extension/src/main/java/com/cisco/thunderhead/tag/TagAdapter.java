/*
 * Writes a Tag as a bare JSON string holding only its name, and reads that string back into a new
 * Tag.
 */
package com.cisco.thunderhead.tag;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A tag travels as its name.
 */
public class TagAdapter implements JsonSerializer<Tag>, JsonDeserializer<Tag> {

    @Override
    public JsonElement serialize(Tag src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getName());
    }

    @Override
    public Tag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsString also accepts a JSON number or boolean, so the number 5 comes back as a tag
        // named "5".
        return new Tag(json.getAsString());
    }
}
