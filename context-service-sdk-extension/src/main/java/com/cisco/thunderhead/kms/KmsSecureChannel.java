package com.cisco.thunderhead.kms;

import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.metrics.ClientMetricsManager;
import com.cisco.wx2.sdk.kms.KmsApi;
import com.cisco.wx2.sdk.kms.KmsApiLogger;
import com.cisco.wx2.sdk.kms.KmsRequest;
import com.cisco.wx2.sdk.kms.KmsRequestBody;
import com.cisco.wx2.sdk.kms.KmsRequestFactory;
import com.cisco.wx2.sdk.kms.KmsResponse;
import com.cisco.wx2.sdk.kms.KmsResponseBody;
import com.nimbusds.jose.crypto.BouncyCastleProviderSingleton;
import com.nimbusds.jose.jwk.JWK;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.net.URI;
import java.security.Security;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Establishes and manages a secure communication channel to KMS using a
 * combination of persistent and ephemeral keys so that all KMS messages (other than
 * those used for key exchange) are encrypted between client and KMS.
 */
public class KmsSecureChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(KmsSecureChannel.class);

    // If initialized, is used instead of KMS's default KMS_EPHEMERAL_KEY_DEFAULT_ROTATE_SECS
    private static long kmsEphemeralKeyRotateSecs = 0;
    // Default ephemeral key rotate time, or if ephemeralKeyLife is invalid
    public static final long KMS_EPHEMERAL_KEY_DEFAULT_ROTATE_SECS =  82800;

    private RESTClient kmsTransportClient;
    private ScheduledExecutorService executorService = null;
    // Whether executorService is instantiated privately,
    // true - the executorService is private
    // or it is instantiated by its owner who passed it in to init,
    // false - it's not private.
    private boolean isPrivateExecutorService;
    private JWK kmsPublicKey = null;
    private String kmsCluster = null;
    private String deviceId = null;
    private KmsRequestBody.Client kmsEncoder = null;
    private JWK currentEphemeralKey = null;
    private Object ephemeralKeyLock = new Object();
    /**
     * Volatile because submitRequest reads it without holding ephemeralKeyLock.
     */
    private volatile long nextEpheremalKeyRotationTime = 0;
    private UserAuthInfo userAuthInfo = null;
    private URI priorEphemeralKeyUri = null;
    private URI currentEphemeralKeyUri = null;

    private static final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yy:HH:mm:ss");

    public KmsSecureChannel(RESTClient kmsTransportClient) {
        // Inserted at position 1, the highest priority, and only when no "BC" provider is
        // registered, so constructing many channels adds it once.
        if (Security.getProvider("BC") == null) {
            Security.insertProviderAt(BouncyCastleProviderSingleton.getInstance(), 1);
        }

        // A new random ID per instance. It becomes the KMS client ID and part of the public-key
        // lookup path.
        this.deviceId = UUID.randomUUID().toString();
        this.kmsTransportClient = kmsTransportClient;
    }

    /**
     * Init once when KMSSecureChannel loaded.
     */
    static {
        // Runs once per class load and replaces the KmsApi logger for the whole process.
        KmsApi.setLogger(setKMSLogger());
    }

    /**
     * Helper method creating the KmsApiLogger that forwards to this class's logger.
     *
     * @return KMSApiLogger object
     */
    private static KmsApiLogger setKMSLogger() {
        return new KmsApiLogger () {
            @Override
            public void log(Level level, String msg, Exception e) {
                switch (level) {
                    case DEBUG:
                        LOGGER.debug(msg, e);
                        break;
                    case INFO:
                        LOGGER.info(msg, e);
                        break;
                    case WARN:
                        LOGGER.warn(msg, e);
                        break;
                    case ERROR:
                        LOGGER.error(msg, e);
                        break;
                    // Any level not listed above is logged at trace.
                    default:
                        LOGGER.trace(msg, e);
                }
            };

            @Override
            public void log(Level level, String msg) {
                switch (level) {
                    case DEBUG:
                        LOGGER.debug(msg);
                        break;
                    case INFO:
                        LOGGER.info(msg);
                        break;
                    case WARN:
                        LOGGER.warn(msg);
                        break;
                    case ERROR:
                        LOGGER.error(msg);
                        break;
                    default:
                        LOGGER.trace(msg);
                }
            };
        };
    }

    /**
     * OPTIONAL override of the ephemeral key rotation time, in seconds. Values
     * less or equal 0 are ignored.
     *
     * @param waitTimeInSeconds
     */
    void setEphemeralKeyRotateTime(long waitTimeInSeconds) {
        // Zero and negative values leave any earlier override in place; once set, it can only be
        // replaced by another positive value.
        if (waitTimeInSeconds > 0) kmsEphemeralKeyRotateSecs = waitTimeInSeconds;
    }

    /**
     * Returns the URI for the current ephemeral key
     *
     * @return URI for current ephemeral key
     */
    URI getCurrentEphemeralKeyUri() {
        return currentEphemeralKeyUri;
    }

    /**
     * Computes the ephemeral key rotation time period: kmsEphemeralKeyRotateSecs if set,
     * otherwise 95% of ephemeralKeyLife if valid, otherwise KMS_EPHEMERAL_KEY_DEFAULT_ROTATE_SECS.
     *
     * @param ephemeralKeyLife time-to-live of the newly created ephemeral key, in milliseconds
     * @return computed epheremal key rotation time, in seconds
     */
    private static long getNextRotateEphemeralKeyTime(long ephemeralKeyLife) {
        if (kmsEphemeralKeyRotateSecs > 0) {
            return kmsEphemeralKeyRotateSecs;
        }

        if (ephemeralKeyLife > 0) {
            // Divides before scaling, so sub-second remainders are dropped. For example,
            // 86,400,000 ms becomes 86,400 s and then 82,080 s; a life under 1,000 ms gives 0,
            // meaning rotation on the very next request.
            return Math.round((ephemeralKeyLife / 1000) * 0.95);
        }

        LOGGER.error("ephemeralKeyLife is invalid: " + ephemeralKeyLife + " milliseconds.");
        return KMS_EPHEMERAL_KEY_DEFAULT_ROTATE_SECS;
    }

    /**
     * The caller should not wait for an indefinite number of seconds for the
     * ephmeral key to be initialized; when maxWait is less or equal 0, don't
     * wait for the ephmeral key
     *
     * @param executorService
     * @param maxWait         max wait in milli-seconds this function will wait
     * @param userAuthInfo
     */
    public void init(ScheduledExecutorService executorService, long maxWait, UserAuthInfo userAuthInfo) {
        LOGGER.info("Attempting to establish KMS secure channel with device ID " + deviceId);

        if (executorService != null) {
            this.executorService = executorService;
            isPrivateExecutorService = false;
        } else {
            this.executorService = Executors.newScheduledThreadPool(2);
            isPrivateExecutorService = true;
        }

        this.userAuthInfo = userAuthInfo;
        kmsEncoder = new KmsRequestBody.Client();
        kmsEncoder.setClientId(deviceId);
        // userAuthInfo is dereferenced here without a null check, so init() requires a non-null
        // value even though later requests fall back when it is null.
        kmsEncoder.getCredential().setUserId(userAuthInfo.getUserUUID());
        kmsEncoder.getCredential().setBearer(getKMSAccessToken(userAuthInfo));

        // When the public key is found, this runs the first negotiation synchronously on this
        // thread. Failures are only logged, so init() still returns normally with isReady() false.
        lookupKmsPublicKey();

        if (maxWait > 0) {
            long endTime = (new Date()).getTime() + maxWait;
            synchronized (ephemeralKeyLock) {
                // Both conditions are re-tested after every wake-up, because notifyAll fires on
                // failed negotiations too and wait can return spuriously.
                while (currentEphemeralKey == null && endTime > (new Date()).getTime()) {
                    try {
                        ephemeralKeyLock.wait(maxWait);
                    } catch (InterruptedException e) {
                        LOGGER.error("Interrupt waiting for KMS secure channel initialization", e);
                        // Restores the interrupt status so code further up the stack can still see
                        // the interrupt, and stops waiting.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
    }

    public boolean isReady() {
        return currentEphemeralKey != null;
    }

    /**
     * Submits a KMS request for execution
     *
     * @param kmsRequestGenerator the kmsRequestGenerator used for the kms request.
     * @return The decrypted and validated response to the KMS request decrypted using the
     * ephemeral key associated with the current request
     * @throws RestApiException
     */
    public KmsResponseBody submitRequest(KmsRequestGenerator kmsRequestGenerator, UserAuthInfo userAuthInfo) {
        // Rotation runs on the caller's thread before the request is sent. The initial value of 0
        // makes the first request negotiate if init() did not.
        if (System.currentTimeMillis() > nextEpheremalKeyRotationTime) {
            negotiateEpheremalKeys();
        }

        // Read once into a local so the same key encrypts the request and decrypts the response,
        // even if another thread rotates the key in between.
        JWK jwkRef = currentEphemeralKey;
        // Null until a negotiation succeeds; a failed negotiation keeps the previous key.
        if (jwkRef == null) {
            throw RestApiExceptionFactory.generateApiException
                    (new RestApiError("kmsError.failedRequest", "", "KMS secure channel has not been established."));
        }

        KmsResponse response = transmitRequest(kmsRequestGenerator, jwkRef, userAuthInfo);
        // Decrypted again with the same key that processResponsePayload already used to validate
        // it.
        return response.getBody(jwkRef);
    }

    /**
     * Makes the call to KMS, updating the error metrics on failure.
     *
     * @param kmsRequestGenerator the kmsRequestGenerator used for the kms request.
     * @param messageKey
     * @return KMS response.
     * @throws RestApiException
     */
    private KmsResponse transmitRequest(KmsRequestGenerator kmsRequestGenerator, JWK messageKey, UserAuthInfo userAuthInfo) {

        if (kmsTransportClient != null && kmsEncoder != null) {
            LOGGER.info("User Id: " + kmsTransportClient.getAccountUuid() +
                    ", KMS Request Owner Id: " + kmsEncoder.getCredential().getUserId());
        }

        // userUUID can change for each request, so each request gets a client of its own and
        // concurrent requests never share credentials.
        KmsRequestBody.Client requestEncoder = new KmsRequestBody.Client();
        requestEncoder.setClientId(deviceId);
        requestEncoder.getCredential().setBearer(getKMSAccessToken(userAuthInfo));
        requestEncoder.getCredential().setUserId(getKMSAccessUUID(userAuthInfo));

        String requestId = UUID.randomUUID().toString();
        KmsRequest kmsRequest = kmsRequestGenerator.getKmsRequest(requestEncoder, requestId);

        // Checked before getBody() below, which would otherwise fail without naming the generator.
        checkKmsRequest(kmsRequest, requestId, kmsRequestGenerator.getClass().getName());

        KmsRequestBody requestBody = kmsRequest.getBody();

        LOGGER.debug("Submitting KMS request, requestId=" + requestId + " - " + requestBody.getMethod().name() +
                " " + requestBody.getUri() + " for type: " + requestBody.uriType());

        String encryptedRequest = kmsRequest.asEncryptedBlob(messageKey);

        KmsRequestPayload payload = new KmsRequestPayload(kmsCluster, Arrays.asList(encryptedRequest));
        String entity = null;
        ClientResponse encApiResponse = null;
        // Set where a failure is counted before it is thrown, so the catch below counts it once.
        boolean failureCounted = false;
        try {
            String kmsMessageJson = GsonMessageBodyHandler.getGson().toJson(payload) ;

            Map<String, String> additionalHeaders = new HashMap<>();
            MultivaluedMap<String, String> params = new MultivaluedMapImpl();
            // Requests a synchronous reply, so the KMS answers are read from this response body.
            params.putSingle("synchronous", "true");

            long operationStartTime = System.currentTimeMillis();
            encApiResponse = kmsTransportClient.create("/encryption/api/v1/kms/messages",
                    kmsMessageJson, params, additionalHeaders,
                    "webex-squared:kms_read webex-squared:kms_write webex-squared:kms_bind",
                    userAuthInfo);

            if (encApiResponse == null) {
                LOGGER.error("Null response received from KMS request " + requestId);
                // Updating the metrics for API call failure
                ClientMetricsManager.getInstance().addErrorCounterMetric(
                        getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                        KmsRequest.class.getSimpleName(),
                        "kmsError.failedRequest", "kms", userAuthInfo);
                ClientMetricsManager.getInstance().addLogReporting(
                        getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                        KmsRequest.class.getSimpleName(),
                        "kmsError.failedRequest", "Missing KMS response", "kms", userAuthInfo);
                failureCounted = true;

                throw RestApiExceptionFactory.generateApiException(
                        new RestApiError("kmsError.failedRequest", "", "Missing KMS response"));
            }

            int status = encApiResponse.getStatus();
            // Read before the status check so the catch block below can log the body of a bad
            // response.
            entity = encApiResponse.getEntity(String.class);
            if (status != 200) {
                LOGGER.error("KMS request " + requestId + " returned status " + status);
                // Updating the metrics for API call failure
                ClientMetricsManager.getInstance().addErrorCounterMetric(
                        getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                        KmsRequest.class.getSimpleName(),
                        "kmsError.failedRequest", "kms", userAuthInfo);
                ClientMetricsManager.getInstance().addLogReporting(
                        getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                        KmsRequest.class.getSimpleName(),
                        "kmsError.failedRequest", "KMS returned" + status, "kms", userAuthInfo);
                failureCounted = true;

                throw RestApiExceptionFactory.generateApiException(new RestApiError(
                        "kmsError.failedRequest", status, "KMS request returned status " + status));
            }

            LOGGER.debug("Successfully submitted KMS request " + requestId);

            KmsResponsePayload encryptionResponse = GsonMessageBodyHandler.getGson().fromJson(entity, KmsResponsePayload.class);
            return processResponsePayload(requestId, encryptionResponse, messageKey,
                    getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                    operationStartTime);
        } catch (UniformInterfaceException e) {
            int status = e.getResponse().getStatus();
            LOGGER.error("Failed to submit KMS request " + requestId + ", status=" + status, e);
            // Updating the metrics for API call failure
            ClientMetricsManager.getInstance().addErrorCounterMetric(
                    getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                    KmsRequest.class.getSimpleName(),
                    "kmsError.failedRequest", "kms", userAuthInfo);
            ClientMetricsManager.getInstance().addLogReporting(
                    getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                    KmsRequest.class.getSimpleName(),
                    "kmsError.failedRequest", ExceptionUtils.getStackTrace(e), "kms", userAuthInfo);

            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("kmsError.failedRequest", status, "KMS request exception with status " + status));
        } catch (Exception e) {
            LOGGER.error("Unexpected exception submitting KMS request " + requestId, e);
            LOGGER.error("Response entity : " + entity + ", for request :" + requestId + ", headers: " + (encApiResponse == null ? null : encApiResponse.getHeaders()));
            // Updating the metrics for API call failure
            if (!failureCounted) {
                ClientMetricsManager.getInstance().addErrorCounterMetric(
                        getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                        KmsRequest.class.getSimpleName(),
                        "kmsError.failedRequest", "kms", userAuthInfo);
                ClientMetricsManager.getInstance().addLogReporting(
                        getKmsMetricName(requestBody.getMethod().name(), requestBody.uriType().toString()),
                        KmsRequest.class.getSimpleName(),
                        "kmsError.failedRequest", ExceptionUtils.getStackTrace(e), "kms", userAuthInfo);
            }
            // An API error keeps its own type and status.
            if (e instanceof RestApiException) {
                throw (RestApiException) e;
            }
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("kmsError.failedRequest", "", "KMS request failed"));
        }
    }

    private void checkKmsRequest(KmsRequest kmsRequest, String requestId, String generatorClassName) throws RestApiException {
        if (kmsRequest == null) {
            LOGGER.error("kmsRequestGenerator " + generatorClassName + " returns a null kmsRequest object" +
                    " for requestId: " + requestId);
            throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.failedRequest", "kmsRequest",
                    "kmsRequestGenerator returns a null kmsRequest."));
        }
    }

    /**
     * Scans the returned messages for the one whose request ID matches. Messages that decrypt but
     * do not match are skipped. A message that fails to parse or decrypt aborts the whole call.
     */
    private KmsResponse processResponsePayload(String requestId, KmsResponsePayload responsePayload, JWK messageKey,
                                               String operationName, long operationStartTime) {
        if (responsePayload.getKmsMessages() != null) {
            for (String encryptedMessage : responsePayload.getKmsMessages()) {
                KmsResponse response;
                try {
                    response = new KmsResponse(encryptedMessage);
                } catch (ParseException e) {
                    LOGGER.error("Unable to parse KMS response for device " + deviceId, e);
                    throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.failedRequest", "",
                            "Unable to parse response from KMS"));
                }

                KmsResponseBody responseBody = response.getBody(messageKey);
                if (responseBody == null) {
                    LOGGER.error("Unable to decrypt KMS response for device " + deviceId);
                    throw RestApiExceptionFactory.generateApiException(
                            new RestApiError("kmsError.failedRequest", "", "Unable to decrypt response from KMS"));
                }

                String responseRequestId = responseBody.getRequestId();
                if (responseRequestId != null && responseRequestId.equals(requestId)) {
                    validateResponse(responseBody);
                    ClientMetricsManager.getInstance().addMetricEventBeanToQueue(operationName,
                            KmsRequest.class.getSimpleName(),
                            ClientMetricsManager.getInstance().operationTotalTime(operationStartTime),
                            "kms", userAuthInfo);
                    LOGGER.debug("KMS request " + requestId + " succeeded.");

                    return response;
                }
            }
        }

        // Reached when the message list is null, empty, or has no matching request ID.
        throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.failedRequest", "",
                "Empty response returned for KMS request. Either user does not have required role or " +
                        "there is a userId mismatch between what's in the KMS request vs what's used to generate the token."));
    }

    private void validateResponse(KmsResponseBody responseBody) {
        Integer status = responseBody.getStatus();
        // Only a present status in the 2xx range counts as success; a missing status is a failure.
        if (status == null || status < 200 || status >= 300) {

            String reason = responseBody.getReason();
            LOGGER.error("KMS request failed with status " + status + " for device " + deviceId + ": " + reason);
            // The numeric status is carried into the error when KMS supplied one.
            throw RestApiExceptionFactory.generateApiException(status != null
                    ? new RestApiError("kmsError.failedRequest", status.intValue(), "KMS request failed: " + reason)
                    : new RestApiError("kmsError.failedRequest", "", "KMS request failed: " + reason));
        }
    }

    private String getKMSAccessToken(UserAuthInfo userAuthInfo) {
        String kmsAccessTokenValue = null;
        if (userAuthInfo != null) {
            kmsAccessTokenValue = userAuthInfo.getAccessToken();
        }
        // Falls back to a transport-client token with the "spark:kms" scope when userAuthInfo has
        // no token.
        return kmsAccessTokenValue != null ? kmsAccessTokenValue : kmsTransportClient.getAccessToken("spark:kms");
    }

    private String getKMSAccessUUID(UserAuthInfo userAuthInfo) {
        String id = null;
        if (userAuthInfo != null) {
            id = userAuthInfo.getUserUUID();
        }
        return id != null ? id : kmsTransportClient.getAccountUuid();
    }

    /**
     * Destroy the KMS secure channel and releases reference to the executor
     * service. If the executor service was given by the user, this method does
     * not shut down the executor service. The caller is responsible to manage
     * the lifecycle of the user-provided executor service.
     */
    public void destroy() {
        try {
            // Only an executor created by init() is shut down. The wait is capped at 5 seconds,
            // and the reference is cleared either way.
            if (executorService != null && isPrivateExecutorService) {
                executorService.shutdown();
                executorService.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to terminate executor service.", e);
        }
        executorService = null;
    }

    private String getKmsMetricName(String methodName, String type) {
        // For example, "GET" and "x" give "GET_x".
        return methodName + "_" + type;
    }

    //
    //  Private methods implementing key negotiation and management
    //

    /**
     * Immediately lookup the public key information from KMS
     */
    private void lookupKmsPublicKey() {
        String kmsPublicKeyStr = null;

        try {
            KmsInfo kmsInfo = kmsTransportClient.get(KmsInfo.class, "/encryption/api/v1/kms/" + deviceId);
            // All three values are required; a partial result leaves the public key null, so no
            // negotiation starts.
            if (kmsInfo != null && kmsInfo.getRsaPublicKey() != null && kmsInfo.getKmsCluster() != null) {
                kmsPublicKeyStr = kmsInfo.getRsaPublicKey();
                // If parsing throws, kmsCluster is not assigned.
                kmsPublicKey = JWK.parse(kmsPublicKeyStr);
                kmsCluster = kmsInfo.getKmsCluster();
            } else {
                LOGGER.error("Failure retrieving KMS public key at /encryption/api/v1/kms/: null result");
            }
        } catch (ParseException e) {
            LOGGER.error("Failure parsing KMS public key: " + kmsPublicKeyStr, e);
        } catch (RestApiException apie) {
            LOGGER.error("Failure retrieving KMS public key at /encryption/api/v1/kms/", apie);
        }

        // Negotiation starts only when a public key is present, so a failed lookup leaves the
        // channel not ready.
        if (kmsPublicKey != null) {
            LOGGER.info("Successfully retrieved public key from KMS, using KMS cluster " + kmsCluster);
            negotiateEpheremalKeys();
        }
    }

    /**
     * Negotiates a new ephemeral key with KMS using the KMS public key. Failures
     * are logged and leave the current ephemeral key in place.
     */
    private void negotiateEpheremalKeys() {
        final KmsRequestGenerator ephemeralKeyRequestGenerator = new KmsRequestGenerator() {
            @Override
            protected KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
                return KmsRequestFactory.getInstance().newCreateEphemeralKeyRequest(kmsEncoder, requestId);
            }
        };

        JWK newEphemeralKey = null;
        URI newEphemeralKeyUri = null;
        long delayTime = 0;

        try {
            LOGGER.info("Submitting request to establish KMS ephemeral key for device " + deviceId);

            // The key-exchange request is encrypted with the KMS public key, because no ephemeral
            // key exists yet. A null public key fails inside transmitRequest and is only logged
            // below.
            KmsResponse ephemeralKeyResponse = transmitRequest(ephemeralKeyRequestGenerator, kmsPublicKey, userAuthInfo);

            KmsRequest ephemeralKeyRequest = ephemeralKeyRequestGenerator.getKmsRequest(null, null);

            synchronized (ephemeralKeyLock) {
                // Re-checked under the lock so that a response arriving after another thread has
                // already pushed the rotation time forward is discarded instead of replacing the
                // key.
                if (System.currentTimeMillis() > nextEpheremalKeyRotationTime) {
                    newEphemeralKey = ephemeralKeyRequest.deriveEphemeralKey(ephemeralKeyResponse);

                    if (newEphemeralKey == null) {
                        LOGGER.error("Unable to derive a new KMS ephemeral key from response for device " + deviceId + ".");
                    } else {
                        newEphemeralKeyUri = ephemeralKeyResponse.getBody().getKey().getUri();

                        LOGGER.info("Established KMS ephemeral key (" + newEphemeralKeyUri + ") for device " + deviceId);

                        final Date keyCreateDate = ephemeralKeyResponse.getBody().getKey().getCreateDate();
                        final Date keyExpireDate = ephemeralKeyResponse.getBody().getKey().getExpirationDate();

                        LOGGER.debug("newEphemeralKey's createDate=" + keyCreateDate + " and its expirationDate=" + keyExpireDate);

                        currentEphemeralKey = newEphemeralKey;
                        priorEphemeralKeyUri = currentEphemeralKeyUri;
                        currentEphemeralKeyUri = newEphemeralKeyUri;

                        LOGGER.debug("priorEphemeralKeyUri=" + priorEphemeralKeyUri + ", currentEphemeralKeyUri=" + currentEphemeralKeyUri);

                        // Compute the next rotation delay from the key's lifetime (in milliseconds)
                        delayTime = getNextRotateEphemeralKeyTime(keyExpireDate.getTime() - keyCreateDate.getTime());
                        // delayTime is in seconds. For example, 82,080 s puts the next rotation
                        // 82,080,000 ms from now. Set under the lock, so a negotiation waiting for
                        // it finds the key fresh and discards its own response.
                        nextEpheremalKeyRotationTime = System.currentTimeMillis() + (delayTime * 1000);
                    }
                }

                // Wake up any threads waiting in init() for the ephemeral key
                ephemeralKeyLock.notifyAll();
            }
        } catch (Exception e) {
            LOGGER.error("Failure establishing KMS ephemeral key", e);
        }

        // The next rotation was scheduled above only when a new ephemeral key was negotiated
        if (newEphemeralKey != null) {
            LOGGER.debug("Schedule next task of rotating ephemeral key in " + delayTime + " seconds, on or " +
                    "after: " + dateFormat.format(nextEpheremalKeyRotationTime));
        }
    }
}
