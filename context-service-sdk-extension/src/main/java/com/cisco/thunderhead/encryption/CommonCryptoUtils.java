package com.cisco.thunderhead.encryption;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of useful cryptographic tasks.
 *
 */
public class CommonCryptoUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonCryptoUtils.class);
    private static KeyGenerator keyGen = null;

    private CommonCryptoUtils() {
    }

    /**
     * Encrypts a message using a secret key.
     *
     * @param secret  The secret key.
     * @param message The message to encrypt.
     * @return Encrypted message in JSON Web Encryption (JWE) compact
     * serialization format.
     * @throws JOSEException
     */
    public static String encryptMessage(String secret, String message) throws JOSEException {
        Preconditions.checkNotNull(secret);
        Preconditions.checkNotNull(message);
        // Encrypt with shared key
        JWEHeader header = new JWEHeader(JWEAlgorithm.DIR, EncryptionMethod.A256GCM);

        // Set the plain text
        Payload payload = new Payload(message);

        // Create the JWE object and encrypt it
        JWEObject result = new JWEObject(header, payload);
        result.encrypt(new DirectEncrypter(getSecretFromKeyStr(secret)));

        // Serialise to compact form
        return result.serialize();
    }

    /**
     * Decrypts a message using a shared secret key.
     *
     * @param secret  The shared secret key, base64url encoded.
     * @param message The encrypted message to decrypt.
     * @return The decrypted message.
     * @throws JOSEException
     * @throws java.text.ParseException
     */
    public static String decryptMessage(String secret, String message) throws JOSEException, ParseException {
        // The message is not checked here. A malformed compact string makes parse throw
        // ParseException.
        Preconditions.checkNotNull(secret);
        // Parse back the serialised JWE object
        JWEObject envelope = JWEObject.parse(message);

        // Decrypt with shared key
        envelope.decrypt(new DirectDecrypter(getSecretFromKeyStr(secret)));

        // Extract payload
        return envelope.getPayload().toString();
    }

    /**
     * Converts a base64url encoded string to a secret key.
     *
     * @param key base64url encoded string representing the key.
     * @return key
     */
    public static byte[] getSecretFromKeyStr(String key) {
        // Uses the URL-safe alphabet ('-' and '_'), matching generateKey. A character outside it
        // makes decode throw IllegalArgumentException.
        return BaseEncoding.base64Url().decode(key);
    }

    /**
     * Generates a 256-bit AES key.
     *
     * @return key base64url encoded
     */
    public static synchronized String generateKey() {
        String key = "";
        // Synchronized so the shared generator is created and initialised only once, then reused.
        if (keyGen == null) {
            try {
                keyGen = KeyGenerator.getInstance("AES");
            } catch (NoSuchAlgorithmException e) {
                LOGGER.warn("key generator failed: " + e);
            }
            keyGen.init(256);
        }
        SecretKey secretKey = keyGen.generateKey();
        // 32 key bytes encode to 44 characters, ending in one '=' of padding.
        key = BaseEncoding.base64Url().encode(secretKey.getEncoded());
        return key;
    }
}
