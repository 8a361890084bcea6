package com.cisco.wx2.sdk.kms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared settings of the KMS messages: the logger they write to, which security provider family
 * derives keys, and the JSON form of message bodies (null members are not written).
 */
public class KmsApi {
    private static volatile KmsApiLogger target;

    /**
     * Messages keep this logger from their class initialization on, so it hands each entry to
     * whatever logger setLogger installed last.
     */
    public static final KmsApiLogger logger = new KmsApiLogger() {
        @Override
        public void log(Level level, String message, Exception e) {
            KmsApiLogger current = target;
            if (current != null) {
                current.log(level, message, e);
            }
        }

        @Override
        public void log(Level level, String message) {
            KmsApiLogger current = target;
            if (current != null) {
                current.log(level, message);
            }
        }
    };

    /**
     * Set when Spongy Castle rather than Bouncy Castle provides HKDF.
     */
    public static boolean useSpongyCastle = false;

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();

    private KmsApi() {
    }

    public static void setLogger(KmsApiLogger newLogger) {
        target = newLogger;
    }

    /**
     * @return the JSON form of the object, or null for null
     */
    public static String convertToJson(Object object) {
        return object == null ? null : GSON.toJson(object);
    }

    public static <T> T convertToPojo(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
