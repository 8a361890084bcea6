/*
 * Converts ApiEvent objects to and from JSON through GsonMessageBodyHandler. Reading an event
 * first pulls the "className" property from the JSON, then looks up a generic Type in a static map
 * filled once by the static initializer. Only ContextRestBean is registered, so an event naming
 * any other class gives null. Parse and conversion failures are logged at info level and also give
 * null rather than throwing.
 */
package com.cisco.thunderhead.util;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.eventing.ApiEvent;
import com.cisco.thunderhead.rest.ContextRestBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiEventUtils {

    /**
     * Maps a payload class name to the full ApiEvent<payload> Type, since Gson cannot recover the
     * type argument from the raw ApiEvent class.
     */
    private static Map<String, Type> apiEventTypeTokenMap;

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiEventUtils.class);

    private ApiEventUtils() {
    }

    static {
        apiEventTypeTokenMap = new HashMap<>();
        // The anonymous TypeToken subclass captures ApiEvent<ContextRestBean> so its type argument
        // survives erasure.
        apiEventTypeTokenMap.put(ContextRestBean.class.getName(), new TypeToken<ApiEvent<ContextRestBean>>() {
        }.getType());
    }

    /**
     * transform ApiEvent to Json string
     *
     * @param apiEvent
     * @return string
     */
    public static <T extends BaseBean> String toJson(ApiEvent<T> apiEvent) {
        return GsonMessageBodyHandler.toString(apiEvent);
    }

    /**
     * Transform json string to ApiEvent
     *
     * @param apiEventJsonString
     * @return ApiEvent
     */
    public static <T extends BaseBean> ApiEvent<T> toApiEvent(String apiEventJsonString) {
        ApiEvent<T> newApiEvent = null;
        // If the JSON cannot be parsed or has no className, the lookup below finds no entry and
        // the method returns null.
        String className = getApiEventClassName(apiEventJsonString);
        try {
            if (apiEventTypeTokenMap.containsKey(className)) {
                // Unchecked cast: the caller's T is never compared with the registered payload
                // type.
                newApiEvent = (ApiEvent<T>) GsonMessageBodyHandler.toBean(apiEventJsonString,
                        apiEventTypeTokenMap.get(className));
                return newApiEvent;
            } else {
                return null;
            }
        } catch (Exception e) {
            LOGGER.info("Error converting to ApiEvent " + apiEventJsonString);
            LOGGER.info(ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * get ApiEvent class name from JSON string
     *
     * @param apiEventJsonString
     * @return string
     */
    private static String getApiEventClassName(String apiEventJsonString) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObj;
        try {
            jsonObj = parser.parse(apiEventJsonString).getAsJsonObject();
            // A missing "className" makes get return null, so getAsString throws a
            // NullPointerException that the catch turns into the fallback value.
            return jsonObj.get("className").getAsString();
        } catch (Exception e) {
            LOGGER.info("Failed to parse apiEventJsonString: " + apiEventJsonString);
            LOGGER.info(ExceptionUtils.getStackTrace(e));
            return "";
        }

    }

}
