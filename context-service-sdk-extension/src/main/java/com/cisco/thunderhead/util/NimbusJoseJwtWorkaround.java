package com.cisco.thunderhead.util;

import com.nimbusds.jose.crypto.BouncyCastleProviderSingleton;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Used this resolve issue below which occurs when web service are using the nimbusjose jwt library.
 * 
 * Certain jdk implementations come with bouncy castle available by default which appears to randomly trigger this
 * issue. Ensuring that nimbus's singleton implementation holds a reference to the current Security provider appears to
 * workaround this behavior.
 * 
 * com.nimbusds.jose.JOSEException: Cannot decrypt the JWT, hint: check that the encrypted symmetric key is valid and
 * not corrupted
 *
 */
public abstract class NimbusJoseJwtWorkaround {
    /**
     * Makes nimbus share the BouncyCastle instance the JVM already registered, or registers
     * nimbus's own instance at top priority when none is present.
     */
    public static void seedProviderSingleton() throws IllegalAccessException, NoSuchFieldException {
        BouncyCastleProvider bcProvider = null;

        // Only the first registered BouncyCastleProvider is used.
        for (Provider provider : Security.getProviders()) {
            if (provider instanceof BouncyCastleProvider) {
                bcProvider = (BouncyCastleProvider) provider;
                break;
            }
        }

        if (bcProvider == null) {
            // no bouncy castle registered yet, so register nimbus's singleton instance
            bcProvider = BouncyCastleProviderSingleton.getInstance();
            Security.insertProviderAt(bcProvider, 1);
        } else {
            // Writes the library's private static field by name; if that field is renamed,
            // NoSuchFieldException reaches the caller.
            Field bcProviderField = BouncyCastleProviderSingleton.class.getDeclaredField("bouncyCastleProvider");
            bcProviderField.setAccessible(true);
            bcProviderField.set(null, bcProvider);
        }
    }
}
