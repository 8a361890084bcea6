package com.cisco.thunderhead;

import com.cisco.thunderhead.adapters.UUIDAdapter;
import com.cisco.thunderhead.dictionary.Restriction;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.tag.Tag;
import com.cisco.thunderhead.tag.TagAdapter;
import com.cisco.thunderhead.util.DataElementAdapter;
import com.cisco.thunderhead.util.DateAdapter;
import com.cisco.thunderhead.util.RFC3339Date;
import com.cisco.thunderhead.util.RFC3339DateAdapter;
import com.cisco.thunderhead.util.RestrictionAdapter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used by Jersey's Java RESTful client to handle generic types.
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public final class GsonMessageBodyHandler implements MessageBodyWriter<Object>, MessageBodyReader<Object> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GsonMessageBodyHandler.class);
    private static final String UTF_8 = "UTF-8";

    /**
     * One Gson instance, built once when the class loads, serves every provider instance and every
     * static helper below. Gson instances hold no per-call state, so it is shared across threads.
     */
    private static Gson gson = createGson();

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepts every Java type; the @Consumes annotation on the class limits it to
        // application/json bodies.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                           MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException,
        WebApplicationException {
        // The body is always decoded as UTF-8, whatever charset the request declares.
        InputStreamReader streamReader = new InputStreamReader(entityStream, UTF_8);
        try {
            // genericType keeps type arguments such as List<Foo> that the raw class loses.
            Type jsonType = getJsonType(type, genericType);
            return gson.fromJson(streamReader, jsonType);
        } catch (JsonParseException jpe) {
            RestApiError restApiError;
            Throwable cause = jpe.getCause();

            // Gson may wrap an EnumConstantNotPresentException thrown by an adapter. In that case
            // the rejected constant's name is reported instead of the raw parse message.
            if (cause != null && cause instanceof EnumConstantNotPresentException) {
                EnumConstantNotPresentException enumEx = (EnumConstantNotPresentException) cause;
                restApiError = new RestApiError("invalidData.deserialize", jpe.getMessage(), enumEx.constantName() + " is not a valid value.");
            } else {
                // For any other parse failure, the error names the target class's simple name.
                restApiError = new RestApiError("invalidData.deserialize", type.getSimpleName(), jpe.getMessage());
            }

            throw RestApiExceptionFactory.generateApiException(restApiError, jpe);

        } catch (EnumConstantNotPresentException ece) {
            // Same error when the enum exception escapes without a JsonParseException wrapper.
            RestApiError err = new RestApiError("invalidData.deserialize", ece.getMessage(), ece.constantName() + " is not a valid value.");
            throw RestApiExceptionFactory.generateApiException(err, ece);

        } finally {
            // Closing the reader also closes the entity stream.
            streamReader.close();
        }
    }

    private Type getJsonType(Class<?> type, Type genericType) {
        Type jsonType;
        // Both branches yield a value equal to genericType. When the two differ, genericType is
        // the one carrying the type arguments.
        if (type.equals(genericType)) {
            jsonType = type;
        } else {
            jsonType = genericType;
        }
        return jsonType;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return true;
    }

    /**
     * Method intended to return the length of the entity content in an HTTP message,
     * intended to be used in a content-length header, but because we don't know the actual
     * size of the JSON content that will be generated, it cannot be computed. The value
     * returned is -1 indicating the true length is unknown.
     */
    @Override
    public long getSize(Object object, Class<?> type, Type genericType, Annotation[] annotations,
                        MediaType mediaType) {
        return -1;
    }

    @Override
    public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations,
                        MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
        throws IOException, WebApplicationException {
        OutputStreamWriter writer = new OutputStreamWriter(entityStream, UTF_8);
        try {
            Type jsonType = getJsonType(type, genericType);
            // Serializing by the declared type rather than object.getClass() keeps generic element
            // types, e.g. for a List<Foo>.
            gson.toJson(object, jsonType, writer);
        } finally {
            // Closing flushes the writer's buffered characters; without it the end of the JSON may
            // never reach the stream. It also closes the entity stream.
            writer.close();
        }
    }

    /**
     * Static convenience method to convert the bean to a JSON string.
     *
     * @param bean A {@link BaseBean} object.
     * @return String containing JSON representation of the parameter object.
     */
    public static String toString(BaseBean bean) {
        return gson.toJson(bean);
    }

    /**
     * Static convenience method to convert the bean to a JSON element tree.
     *
     * @param bean A {@link BaseBean} object.
     * @return JSON elements of the parameter object.
     */
    public static JsonElement toJsonTree(BaseBean bean) {
        return gson.toJsonTree(bean);
    }

    /**
     * Static convenience method to convert a list of {@link BaseBean} classes to a JSON string.
     *
     * @param beans A list of {@link BaseBean} objects.
     * @param <T>   Specific bean type.
     * @return String containing a JSON representation of the list of parameter objects.
     */
    public static <T extends BaseBean> String toString(List<T> beans) {
        return gson.toJson(beans);
    }

    /**
     * Static convenience method to convert a collection of {@link BaseBean} classes to a JSON string.
     *
     * @param beans Collection of {@link BaseBean} objects.
     * @param <T>   Specific bean type.
     * @return String containing a JSON representation of the set of parameter objects.
     */
    public static <T extends BaseBean> String toString(Collection<T> beans) {
        return gson.toJson(beans);
    }

    /**
     * Static convenience method to convert a list of {@link BaseBean} classes into a list of JSON strings
     * where each string is a JSON representation of each bean. Useful when it is desired to post
     * multiple beans at once.
     *
     * @param beans A list of {@link BaseBean} objects.
     * @param <T>   Specific bean type.
     * @return List of strings containing JSON for each object of the original input list.
     */
    public static <T extends BaseBean> List<String> toStringList(List<T> beans) {
        // Each bean becomes a separate JSON document; an empty input list gives an empty result.
        List<String> stringList = new ArrayList<>();

        for (T bean : beans) {
            stringList.add(gson.toJson(bean));
        }

        return stringList;
    }

    /**
     * Static convenience method to convert a JSON string into a {@link BaseBean} object.
     *
     * @param beanString Input JSON string.
     * @param classType  The data type of the element represented in the JSON.
     * @param <T>        The specific data type T.
     * @return A {@link BaseBean} object of the specified type.
     */
    public static <T extends BaseBean> T toBean(String beanString, Class<T> classType) {
        // Only JsonSyntaxException is caught: the input is logged and null returned. Other
        // JsonParseException types still propagate.
        try {
            return gson.fromJson(beanString, classType);
        } catch (JsonSyntaxException e) {
            LOGGER.error("Unable to unmarshal bean: " + beanString + " to type: " + classType.getName(), e);
        }
        return null;
    }

    /**
     * Special version of transformation to be used when the type parameter is a generic, e.g. List&lt;T&gt;
     *
     * @param beanString JSON string representing objects
     * @param typeToken  Generic type.
     * @param <T>        Generic parameter type, should always be a subtype of BaseBean.
     * @return Object containing JSON translated into a {@link BaseBean} object.
     */
    public static <T extends BaseBean> T toBean(String beanString, Type typeToken) {
        // Unlike the Class overload, syntax errors propagate to the caller here.
        return gson.fromJson(beanString, typeToken);
    }

    /**
     * Static convenience method to convert a JSON element into a bean.
     *
     * @param beanElement A JSON element object.
     * @param classType   The data type of the element represented in the JSON.
     * @param <T>         The specific data type T.
     * @return An object of the specified type.
     */
    public static <T> T toBean(JsonElement beanElement, Class<T> classType) {
        return gson.fromJson(beanElement, classType);
    }

    /**
     * Covert the input JSON string into a list of beans.
     *
     * @param beanString JSON representation of the data, which may be either a single element or a list of elements.
     * @param classType  Target type of the desired class.
     * @param <T>        Java type of the desired class elements.
     * @return List of objects of the specified type.
     */
    public static <T> List<T> toBeanList(String beanString, Class<T> classType) {
        // For String the input is read as a raw List, so it must be a JSON array, and elements
        // come back as Gson's default types.
        if (classType.equals(String.class)) {
            return gson.fromJson(beanString, List.class);
        } else {
            // A lone object is wrapped as a one-element list, so both "{...}" and "[{...}]" are
            // accepted.
            JsonArray array = getJsonElements(beanString);
            List<T> beans = new ArrayList<>();
            for (JsonElement json : array) {
                T entity = gson.fromJson(json, classType);
                beans.add(entity);
            }
            return beans;
        }
    }

    /**
     * Get the JSON element(s) from JSON string.
     *
     * @param beanString JSON string representing a single element or a list of elements.
     * @return The list of JSON elements present.
     */
    public static JsonArray getJsonElements(String beanString) {
        JsonParser parser = new JsonParser();
        // Malformed input throws from the parser; nothing is caught here.
        JsonElement element = parser.parse(beanString);

        JsonArray array = new JsonArray();
        if (element.isJsonArray()) {
            // The result is a new array, but its elements are the parsed elements themselves, not
            // copies.
            array.addAll(element.getAsJsonArray());
        } else {
            array.add(element);
        }
        return array;
    }

    /**
     * Get the Gson parser. Making this public allows classes that also need a Gson parser
     * to use one that has already been initialized to work with the {@link BaseBean} classes.
     *
     * @return The Gson element used.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * Create Gson parser used by this class
     *
     * @return single ton Gson instance.
     */
    private static Gson createGson() {

        // registerTypeAdapter matches the exact type only, so subclasses of these types do not use
        // these adapters.
        return new GsonBuilder()
            .setExclusionStrategies(createExclusionStrategy())
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(RFC3339Date.class, new RFC3339DateAdapter())
            .registerTypeAdapter(Tag.class, new TagAdapter())
            .registerTypeAdapter(DataElement.class, new DataElementAdapter())
            .registerTypeAdapter(Restriction.class, new RestrictionAdapter())
            .registerTypeAdapter(UUID.class, new UUIDAdapter())
            .create();

    }

    /**
     * Create an exclusion strategy that skips fields labeled with neither @Expose nor @ExposeMember.
     * <p>
     * @return new ExclusionStrategy, Never null
     */
    private static ExclusionStrategy createExclusionStrategy() {

        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                // Only a field carrying @Expose or ExposeMember is read or written; unannotated
                // fields are dropped in both directions. Presence alone counts: @Expose's
                // serialize and deserialize flags are not consulted here.
                return (fieldAttributes.getAnnotation(ExposeMember.class) == null
                        && fieldAttributes.getAnnotation(Expose.class) == null);
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                // No class is excluded as a whole; exclusion is decided per field.
                return false;
            }
        };
    }
}
