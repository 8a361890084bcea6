package com.cisco.wx2.sdk.kms;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.util.Base64URL;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;

import javax.crypto.KeyAgreement;

/**
 * A message is built either from a body to send, or from a received blob; a blob sets at most one
 * of jwe and jws, and body stays null until decoded.
 */
public abstract class KmsMessage {
	protected static final KmsApiLogger logger = KmsApi.logger;

	protected Object body;
	protected JWK messageKey;
	protected ECKey localEcKey;

	private JWEObject jwe;
	private JWSObject jws;

	/**
	 * Constructs a new, empty message
	 * @param body Message body POJO
	 */
	protected KmsMessage(Object body) {
		this.body = body;
	}

	/**
	 * Constructs a message from an encrypted blob
	 * @param blob Encrypted message, in JWE compact serialization format, or signed message, in JWS compact serialization format
	 * @throws ParseException if the passed in string cannot be parsed to a valid message
	 */
	protected KmsMessage(String blob) throws ParseException	{
		// JWE parsing is tried first and its failure is swallowed. Only if that fails is the blob
		// parsed as JWS, and that ParseException reaches the caller.
		try
		{
			jwe	= JWEObject.parse(blob);
		}
		catch(ParseException e)
		{
			// ignore
		}
		if (null == jwe) {
			jws	= JWSObject.parse(blob);
		}
	}

	/**
	 * Retrieves kid of this message.
	 * @return kid from the JWE or JWS header of the message, or null if kid couldn't be found
	 */
	public String getKid() {
		if (null != jwe) {
			return jwe.getHeader().getKeyID();
		} else if (null != jws) {
			return jws.getHeader().getKeyID();
		} else {
			return null;
		}
	}

	public JWK getMessageKey() {
		return messageKey;
	}
	void setMessageKey(JWK messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * Accepted forms are RSA-OAEP with A256GCM for an RSA key that has its private part, dir with
	 * A256GCM for an octet key, and RS256 or PS256 signatures checked with the RSA public part.
	 * Any other pairing, or any failure, returns null and is only logged; nothing is thrown.
	 */
	protected Payload getPayload(JWK key) {
		Payload payload = null;
		try {
			if (null != jwe) {
				JWEAlgorithm alg = jwe.getHeader().getAlgorithm();
				EncryptionMethod enc = jwe.getHeader().getEncryptionMethod();
				if (alg == JWEAlgorithm.RSA_OAEP && enc == EncryptionMethod.A256GCM && key instanceof RSAKey) {
					RSAPrivateKey privKey = ((RSAKey) key).toRSAPrivateKey();
					if (null != privKey) {
						jwe.decrypt(new RSADecrypter(privKey));
						payload = jwe.getPayload();
					}
				} else if (alg == JWEAlgorithm.DIR && enc == EncryptionMethod.A256GCM && key instanceof OctetSequenceKey) {
					jwe.decrypt(new DirectDecrypter(((OctetSequenceKey) key).toByteArray()));
					payload = jwe.getPayload();
				}
			} else if (null != jws) {
				JWSAlgorithm alg = jws.getHeader().getAlgorithm();
				if ((alg == JWSAlgorithm.RS256 || alg == JWSAlgorithm.PS256) && key instanceof RSAKey) {
					RSAPublicKey pubKey = ((RSAKey) key).toRSAPublicKey();
					if (null != pubKey && jws.verify(new RSASSAVerifier(pubKey))) {
						payload = jws.getPayload();
					}
				}
			}
		} catch (NoSuchAlgorithmException e) {
			logger.log(KmsApiLogger.Level.ERROR, "underlying security provider doesn't support required algorithm", e);
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.INFO, "failed to decrypt KMS API message payload", e);
		}
		// messageKey changes only on success, so a failed try with a wrong key keeps the earlier
		// key. A successful key is then reused by asEncryptedBlob().
		if (null != payload) {
			this.messageKey = key;
		}
		if (null == payload) {
			logger.log(KmsApiLogger.Level.WARN, "failed to decrypt body of KMS API response payload, key used to decrypt: \"" +
				(null != key ? key.getKeyID() : "") +
				"\", key found in JWE header was: \"" +
				(null != jwe ? jwe.getHeader().getKeyID() : "") + "\"");
		}
		return payload;
	}

	/**
	 * Utility method - serializes and then encrypts {@link #body}.
	 * Uses {@link #messageKey} to do encryption, if that is available; if messageKey is not
	 * available then method will return null.
	 * @return message body in encrypted JWE compact serialization format or null if the message could not
	 * be serialized to a JWE
	 */
	public String asEncryptedBlob() {
		String blob = null;
		try {
			JWEHeader header = null;
			JWEEncrypter encrypter = null;
			if (messageKey instanceof RSAKey) {
				RSAPublicKey pubKey = ((RSAKey) messageKey).toRSAPublicKey();
				if (null != pubKey) {
					header = new JWEHeader(JWEAlgorithm.RSA_OAEP, EncryptionMethod.A256GCM);
					encrypter = new RSAEncrypter(pubKey);
				}
			} else if (messageKey instanceof OctetSequenceKey) {
				header = new JWEHeader(JWEAlgorithm.DIR, EncryptionMethod.A256GCM);
				encrypter = new DirectEncrypter(((OctetSequenceKey) messageKey).toByteArray());
			} else {
				logger.log(KmsApiLogger.Level.ERROR, "cannot encrypt message because message key is not a supported key type: " +
						(null != messageKey ? messageKey.getClass().getName() : "null"));
			}
			if (null != encrypter && null != header) {
				// The kid goes into the header so the receiver can pick the key through getKid().
				header.setKeyID(messageKey.getKeyID());
				Payload payload = new Payload(KmsApi.convertToJson(body));
				JWEObject jwe = new JWEObject(header, payload);
				jwe.encrypt(encrypter);
				blob = jwe.serialize();
			}
		} catch (NoSuchAlgorithmException e) {
			logger.log(KmsApiLogger.Level.ERROR, "underlying security provider doesn't support required algorithm", e);
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.INFO, "failed to encrypt KMS API message payload", e);
		}
		return blob;
	}

	/**
	 * Utility method - serializes and then encrypts {@link #body}.
	 * @param key Key to use to encrypt the message
	 * @return message body in encrypted JWE compact serialization format or null if the message could not
	 * be serialized to a JWE
	 */
	public String asEncryptedBlob(JWK key) {
		// Here key must not be null, and must have a kid, since its kid is read whenever a
		// messageKey is already set. A kid mismatch is only logged, and key replaces messageKey
		// for all later calls.
		if (null != messageKey && !key.getKeyID().equals(messageKey.getKeyID())) {
			logger.log(KmsApiLogger.Level.INFO, "application requested encryption of a KMS message with kid " + key.getKeyID() +
					" that doesn't match its original message kid " + messageKey.getKeyID());
		}
		messageKey = key;
		return asEncryptedBlob();
	}

	/**
	 * Utility method - serializes and signs {@link #body}.
	 * Uses {@link #messageKey} to do signing, if that is available; if messageKey is not
	 * available then method will return null.
	 * @return message body in signed compact serialization format (but not encrypted) or null if the message could not
	 * be serialized to a JWS
	 */
	public String asSignedBlob() {
		// Signing is always RS256 and needs the private part of an RSA key; a public-only key
		// gives null.
		String blob = null;
		try {
			if (messageKey instanceof RSAKey) {
				RSAPrivateKey privKey = ((RSAKey) messageKey).toRSAPrivateKey();
				if (null != privKey) {
					JWSHeader header = new JWSHeader(JWSAlgorithm.RS256);
					header.setKeyID(messageKey.getKeyID());
					Payload payload = new Payload(KmsApi.convertToJson(body));
					JWSObject jws = new JWSObject(header, payload);
					jws.sign(new RSASSASigner(privKey));
					blob = jws.serialize();
				} else {
					logger.log(KmsApiLogger.Level.ERROR, "cannot sign message because private RSA key is not present");
				}
			} else {
				logger.log(KmsApiLogger.Level.ERROR, "cannot sign message because message key is not a supported key type: " +
					(null != messageKey ? messageKey.getClass().getName() : "null"));
			}
		} catch (NoSuchAlgorithmException e) {
			logger.log(KmsApiLogger.Level.ERROR, "underlying security provider doesn't support required algorithm", e);
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.INFO, "failed to sign KMS API message payload", e);
		}
		return blob;
	}

	public String asSignedBlob(RSAKey key) {
		if (null != messageKey && !key.getKeyID().equals(messageKey.getKeyID())) {
			logger.log(KmsApiLogger.Level.INFO, "application requested signing of a KMS message with kid " + key.getKeyID() +
				" that doesn't match its original message kid " + messageKey.getKeyID());
		}
		messageKey = key;
		return asSignedBlob();
	}

	ECKey getLocalEcKey() {
		return localEcKey;
	}
	void setLocalEcKey(ECKey ecKey) {
		this.localEcKey = ecKey;
	}

	/**
	 * ECDH between the private part of localEcKey and the received public EC JWK, then HKDF-SHA256
	 * to 32 bytes. The result has the uri as its kid and fits dir/A256GCM encryption. If
	 * localEcKey is unset or lacks a private part, or HKDF fails, the exception is caught and null is returned.
	 */
	OctetSequenceKey deriveEphemeralKey(URI uri, String jwkReceived) {
		OctetSequenceKey ephemeralKey = null;
		try {
			ECKey privEcKey = this.localEcKey;
			ECPublicKey pubEcKey = ECKey.parse(jwkReceived).toECPublicKey();
			KeyAgreement agree = KeyAgreement.getInstance("ECDH");
			agree.init(privEcKey.toECPrivateKey());
			agree.doPhase(pubEcKey, true);
			byte[] secret = agree.generateSecret();
			OctetSequenceKey.Builder oskBuilder =
				new OctetSequenceKey.Builder(Base64URL.encode(hkdfDerive(secret, "".getBytes(), "".getBytes(), 256/8)))
				.keyID(uri.toString());
			ephemeralKey = oskBuilder.build();
		} catch (NoSuchAlgorithmException e) {
			logger.log(KmsApiLogger.Level.ERROR, "underlying security provider not found, or doesn't support required algorithm", e);
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.INFO, "failed to derive ephemeral key", e);
		}
		return ephemeralKey;
	}

	// HKDF classes are loaded reflectively so either Bouncy Castle or Spongy Castle can provide them
	private static byte[] hkdfDerive(byte[] secret,byte[] salt,byte[] info,int len) {
		byte[] output = new byte[len];

		String provider = "org.bouncycastle";
		// Both packages share class names, so only the prefix changes.
		if(KmsApi.useSpongyCastle) provider = "org.spongycastle";

		try {
			ClassLoader classLoader = KmsApi.class.getClassLoader();
			Class<?> cDigest = classLoader.loadClass(provider + ".crypto.Digest");
			Class<?> cDerivationParameters = classLoader.loadClass(provider + ".crypto.DerivationParameters");
			Class<?> cHKDFParameters = classLoader.loadClass(provider + ".crypto.params.HKDFParameters");
			Class<?> cSHA256Digest = classLoader.loadClass(provider + ".crypto.digests.SHA256Digest");
			Class<?> cHKDFBytesGenerator = classLoader.loadClass(provider + ".crypto.generators.HKDFBytesGenerator");

			Object sha256Digest = cSHA256Digest.getConstructor().newInstance();
			// The constructor is looked up by its declared Digest parameter type, not
			// SHA256Digest, because getConstructor matches declared types exactly. The same holds
			// for init and DerivationParameters below.
			Object hkdfBytesGenerator = cHKDFBytesGenerator.getConstructor(cDigest).newInstance(sha256Digest);

			Object hkdfParameters = cHKDFParameters.getConstructor(byte[].class,byte[].class,byte[].class).newInstance(secret,salt,info);
			// init must run before generateBytes.
			cHKDFBytesGenerator.getMethod("init", cDerivationParameters).invoke(hkdfBytesGenerator, hkdfParameters);
			cHKDFBytesGenerator.getMethod("generateBytes",byte[].class,int.class,int.class).invoke(hkdfBytesGenerator,output,0,len);
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.ERROR, "underlying security provider or related class not found, or doesn't support required algorithm", e);
			throw new IllegalStateException("HKDF derivation failed", e);
		}

		return output;
	}
}
