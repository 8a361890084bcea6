package com.cisco.thunderhead.util;

import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.dictionary.BaseDataTypeParser;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A data element travels as {"key", "value", "type"}. A value is read back in its declared
 * dictionary type, so an integer field gives an Integer and a date field an RFC3339Date; without
 * a known type it is read as plain JSON.
 */
public class DataElementAdapter implements JsonSerializer<DataElement>, JsonDeserializer<DataElement> {

    @Override
    public JsonElement serialize(DataElement src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("key", src.getDataKey());
        json.add("value", context.serialize(src.getDataValue()));
        json.addProperty("type", src.getType());
        return json;
    }

    @Override
    public DataElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") && !object.get("type").isJsonNull() ? object.get("type").getAsString() : null;
        JsonElement value = object.get("value");
        Object dataValue;
        if (value == null || value.isJsonNull()) {
            dataValue = null;
        } else if (type == null) {
            dataValue = context.deserialize(value, Object.class);
        } else {
            try {
                dataValue = BaseDataTypeParser.parse(type).deserialize(value);
            } catch (IllegalArgumentException e) {
                dataValue = context.deserialize(value, Object.class);
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
        }
        return new DataElement(object.get("key").getAsString(), dataValue, type);
    }
}
