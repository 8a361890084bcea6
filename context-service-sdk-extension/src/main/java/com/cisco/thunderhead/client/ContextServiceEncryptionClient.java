/*
 * Sits between SDK beans and the data service's stored form. encryptBean validates a bean and
 * looks up its field definitions through a DictionaryCache built in the constructor. It then sorts
 * the data elements by classification, seals the PII and ENCRYPTED sets under a fresh content key,
 * and wraps that key with a KMS key for this client's workgroup. decryptBean goes the other way:
 * it unwraps the content key from the bean's references, opens both sealed blobs and merges them
 * back with the plain elements. Every KMS key request goes through kmsCall, which records the
 * outcome in kmsState for getStatus. close drops the cache, validator and KMS manager, and the
 * client cannot encrypt or decrypt after that.
 */
package com.cisco.thunderhead.client;

import com.cisco.thunderhead.ContextBean;
import com.cisco.thunderhead.ContextObject;
import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.connector.impl.serviceability.StatusProvider;
import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;
import com.cisco.thunderhead.datatypes.ElementClassification;
import com.cisco.thunderhead.datatypes.SecureContentReferenceItem;
import com.cisco.thunderhead.dictionary.FieldRestBean;
import com.cisco.thunderhead.encryption.CommonCryptoUtils;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.kms.KmsManager;
import com.cisco.thunderhead.rest.ContextRestBean;
import com.cisco.thunderhead.util.Utils;
import com.google.common.io.BaseEncoding;
import com.google.gson.reflect.TypeToken;
import com.nimbusds.jose.jwk.OctetSequenceKey;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

/**
 * Encrypts context beans on their way to the data service and decrypts them on their way back.
 * Each data element goes where its dictionary field's classification says: PII and ENCRYPTED
 * elements are encrypted with a new content key per bean into piiDataEnc and dataEnc, UNENCRYPTED
 * ones stay plain. The content key travels encrypted with the workgroup's KMS key, and every
 * searchable element leaves a salted hash that search looks for.
 */
public class ContextServiceEncryptionClient implements StatusProvider {

    /**
     * A Gson type token for a sorted set of elements. The same token serializes the sets in toJson
     * and deserializes the decrypted JSON, so each blob round-trips as a TreeSet.
     */
    private static final Type DATA_ELEMENTS = new TypeToken<TreeSet<DataElement>>() {
    }.getType();

    private final String workgroup;
    private KmsManager kmsManager;
    private DictionaryCache dictionaryCache;
    private ContextDataValidator validator;
    /**
     * Marked volatile so that a state written by the thread that made a KMS call is seen by
     * another thread calling getStatus.
     */
    private volatile String kmsState;

    public ContextServiceEncryptionClient(RESTClient dictionaryClient, String workgroup, int cacheTimeout,
                                          KmsManager kmsManager) {
        this.workgroup = workgroup;
        this.kmsManager = kmsManager;
        // The validator is built on this same cache, so validation and classification read the
        // same cached dictionary entries.
        this.dictionaryCache = new DictionaryCache(dictionaryClient, cacheTimeout);
        this.validator = new ContextDataValidator(dictionaryCache);
    }

    public String getWorkgroup() {
        return workgroup;
    }

    /**
     * The bean as the data service keeps it. Its data elements must be fields of its fieldsets,
     * with values of the fields' data types.
     */
    public ContextRestBean encryptBean(ContextBean bean, UserAuthInfo userAuthInfo) throws ExecutionException {
        ContextRestBean restBean = new ContextRestBean(bean);
        // Validation comes first because the loop below reads a field definition from the map for
        // every data key, without checking for a missing one.
        validator.validate(restBean, userAuthInfo);
        Map<String, FieldRestBean> fields = dictionaryCache.getDictionaryFieldMap(restBean.getFieldsets(), userAuthInfo);

        Set<DataElement> pii = new TreeSet<>();
        Set<DataElement> encrypted = new TreeSet<>();
        Set<DataElement> unencrypted = new TreeSet<>();
        Set<DataElement> piiHashes = new TreeSet<>();
        Set<DataElement> encryptedHashes = new TreeSet<>();
        Set<DataElement> unencryptedHashes = new TreeSet<>();
        for (DataElement element : restBean.getDataElements()) {
            FieldRestBean field = fields.get(element.getDataKey());
            String classification = field.getClassification();
            boolean searchable = Utils.isSearchable(field);
            if (ElementClassification.PII.equals(classification)) {
                pii.add(element);
                // PII and ENCRYPTED hashes are salted with the KMS hashing salt for the caller.
                // The salt is requested once for each such element, not once per bean.
                addHash(piiHashes, element, searchable, kmsManager.getHashingSalt(userAuthInfo));
            } else if (ElementClassification.ENCRYPTED.equals(classification)) {
                encrypted.add(element);
                addHash(encryptedHashes, element, searchable, kmsManager.getHashingSalt(userAuthInfo));
            } else {
                unencrypted.add(element);
                addHash(unencryptedHashes, element, searchable, ContextEncryptionService.SALT_FOR_UNENCRYPTED_DATA);
            }
        }

        // When every element is unencrypted, no content key is made, no KMS call happens, and
        // piiDataEnc, dataEnc and workgroups are not set here.
        if (!pii.isEmpty() || !encrypted.isEmpty()) {
            // A new content key is made on each call, so beans never share a content key.
            String contentKey = CommonCryptoUtils.generateKey();
            OctetSequenceKey kmsKey = kmsCall(() -> kmsManager.getEncryptionKeySCR(userAuthInfo));
            try {
                // Both blobs are written even when one set is empty; an empty set is sealed as the
                // JSON of an empty array.
                restBean.setPiiDataEnc(CommonCryptoUtils.encryptMessage(contentKey, toJson(pii)));
                restBean.setDataEnc(CommonCryptoUtils.encryptMessage(contentKey, toJson(encrypted)));
                // The content key is itself encrypted with the KMS key's secret. Only the KMS key
                // id and this wrapped key are stored, in the form of a secure content reference.
                String encryptedScr = CommonCryptoUtils.encryptMessage(secret(kmsKey), contentKey);
                // Any workgroups map the bean had is replaced by a single entry for this client's
                // workgroup.
                restBean.setWorkgroups(Collections.singletonMap(workgroup,
                        Collections.singletonList(new SecureContentReferenceItem(kmsKey.getKeyID(), encryptedScr))));
            } catch (Exception e) {
                // Any failure while sealing becomes an invalidData.serialize error. The factory
                // maps that type to GsonRestApiException by an exact match.
                throw RestApiExceptionFactory.generateApiException(
                        new RestApiError("invalidData.serialize", "dataElements", "Unable to encrypt data elements"), e);
            }
        }
        // From here on, dataElements holds only the unencrypted elements. The PII and ENCRYPTED
        // values leave the bean only inside the two sealed blobs.
        restBean.setDataElements(unencrypted);
        restBean.setPiiElementHashes(piiHashes);
        restBean.setEncryptedElementHashes(encryptedHashes);
        restBean.setUnencryptedElementHashes(unencryptedHashes);
        restBean.setWgs(Collections.singleton(workgroup));
        return restBean;
    }

    public ContextBean decryptBean(ContextRestBean restBean, UserAuthInfo userAuthInfo, Class<?> classType)
            throws ExecutionException {
        // Uses the type the stored bean already carries.
        return decryptBean(restBean, userAuthInfo, restBean.getType(), classType);
    }

    /**
     * The SDK bean with every data element back in plain form; a ContextObject for that class or
     * its subclasses, else the bean its type names.
     */
    public ContextBean decryptBean(ContextRestBean restBean, UserAuthInfo userAuthInfo, String type, Class<?> classType)
            throws ExecutionException {
        // The given type is written onto the bean before conversion and replaces whatever type it
        // carried.
        restBean.setType(type);
        // A bean with neither blob needs no content key, so no KMS request is made.
        if (restBean.getPiiDataEnc() != null || restBean.getDataEnc() != null) {
            String contentKey = contentKey(restBean, userAuthInfo);
            // The plain elements are copied into a sorted set. addAll then merges in the decrypted
            // ones. An element that compares equal to one already present does not replace it.
            Set<DataElement> elements = new TreeSet<>(restBean.getDataElements());
            try {
                // The PII blob is opened before the data blob; a null blob is skipped.
                for (String enc : new String[] {restBean.getPiiDataEnc(), restBean.getDataEnc()}) {
                    if (enc != null) {
                        Set<DataElement> decrypted = GsonMessageBodyHandler.getGson()
                                .fromJson(CommonCryptoUtils.decryptMessage(contentKey, enc), DATA_ELEMENTS);
                        elements.addAll(decrypted);
                    }
                }
            } catch (Exception e) {
                // Any failure in decrypting or parsing either blob becomes
                // invalidData.deserialize.
                throw RestApiExceptionFactory.generateApiException(
                        new RestApiError("invalidData.deserialize", "dataElements", "Unable to decrypt data elements"), e);
            }
            restBean.setDataElements(elements);
        }
        // A classType of ContextObject or any subclass of it gets toContextObject. Every other
        // class gets toSDKBean.
        return ContextObject.class.isAssignableFrom(classType) ? restBean.toContextObject() : restBean.toSDKBean();
    }

    /**
     * The bean's content key, from the first reference whose KMS key can open it.
     */
    private String contentKey(ContextRestBean restBean, UserAuthInfo userAuthInfo) {
        // Tries the references of every workgroup in the map, not only this client's, in the map's
        // iteration order.
        for (List<SecureContentReferenceItem> items : restBean.getWorkgroups().values()) {
            for (final SecureContentReferenceItem item : items) {
                // The key request sits outside the try below. A KMS failure therefore throws at
                // once and ends the search, instead of moving on to the next reference.
                OctetSequenceKey kmsKey = kmsCall(() -> kmsManager.getDecryptionKeySCR(userAuthInfo, item.getKeyId()));
                try {
                    // Returns on the first reference whose encrypted key decrypts. A decryption
                    // failure falls to the catch, and the loop tries the next reference.
                    return CommonCryptoUtils.decryptMessage(secret(kmsKey), item.getEncryptedSCR());
                } catch (Exception e) {
                    // another reference may hold it
                }
            }
        }
        // Reached when the bean has no references or when none of them decrypts.
        throw RestApiExceptionFactory.generateApiException(
                new RestApiError("invalidData.deserialize", "workgroups", "No key of the workgroups opens the data of " + restBean.getId()));
    }

    /**
     * A custom interface, so that the lambdas passed to kmsCall may throw the checked
     * ExecutionException that KmsManager declares.
     */
    private interface KmsCall {
        OctetSequenceKey call() throws ExecutionException;
    }

    /**
     * Runs a KMS key request and remembers how it went for getStatus.
     */
    private OctetSequenceKey kmsCall(KmsCall call) {
        try {
            OctetSequenceKey key = call.call();
            // The state is recorded before the null check. A null key therefore still leaves
            // "error" for getStatus, even though the method then throws.
            kmsState = key == null ? "error" : "ok";
            if (key == null) {
                throw RestApiExceptionFactory.generateApiException(
                        new RestApiError("kmsError.failedRequest", "", "KMS gave no key"));
            }
            return key;
        } catch (ExecutionException | RuntimeException e) {
            kmsState = "error";
            // The RestApiException thrown above for a null key lands in this catch and is rethrown
            // as it is. Other failures are wrapped as kmsError.failedRequest, with the original as
            // the cause.
            throw e instanceof RestApiException ? (RestApiException) e : RestApiExceptionFactory.generateApiException(
                    new RestApiError("kmsError.failedRequest", "", "Unable to get a KMS key"), e);
        }
    }

    /**
     * Non-searchable elements leave no hash. A hash element keeps the data key and replaces the
     * value with its salted hash.
     */
    private static void addHash(Set<DataElement> hashes, DataElement element, boolean searchable, String salt) {
        if (searchable) {
            hashes.add(new DataElement(element.getDataKey(), Utils.computeHash(element.getDataValue(), salt)));
        }
    }

    private static String toJson(Set<DataElement> elements) {
        return GsonMessageBodyHandler.getGson().toJson(elements, DATA_ELEMENTS);
    }

    private static String secret(OctetSequenceKey kmsKey) {
        // The KMS key's raw bytes are base64url-encoded, with Guava's default padding, and this
        // text is used as the key for CommonCryptoUtils.
        return BaseEncoding.base64Url().encode(kmsKey.toByteArray());
    }

    /**
     * The key server as seen by the last key request: "ok", "error", or no state before the first.
     */
    @Override
    public StatusDetails getStatus() {
        // Only the state is filled in; the other three details stay null.
        return new StatusDetails("kms", null, null, null, kmsState);
    }

    public void close() {
        // A second close finds the cache already null and does nothing more.
        if (dictionaryCache != null) {
            dictionaryCache.close();
            dictionaryCache = null;
        }
        validator = null;
        kmsManager = null;
    }
}
