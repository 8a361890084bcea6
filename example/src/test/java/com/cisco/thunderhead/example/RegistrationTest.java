/*
 * Checks RegisteringApplication.createRegistrationRequest against the StubServer. A valid request
 * yields an authorize URL on the host from StandIns.start, and following it once redirects to the
 * callback with connectionData appended. Blank arguments and an unreachable registration host are
 * refused. assertRefused is shared with ManagementConnectorTest.
 */
package com.cisco.thunderhead.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.thunderhead.connector.RegisteringApplication;
import com.cisco.thunderhead.plugin.ConnectorFactory;

import javax.ws.rs.WebApplicationException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RegistrationTest {
    private static String host;

    @BeforeClass
    public static void startStandIns() throws Exception {
        host = StandIns.start();
    }

    @Test
    public void registrationRequestLeadsToConnectionData() throws Exception {
        RegisteringApplication app = ConnectorFactory.getConnector(RegisteringApplication.class);
        String url = app.createRegistrationRequest("https://app.example/callback", "custom");
        // The callback is URL-encoded and appType is appended unchanged.
        assertEquals("https://" + host + "/v1/authorize?callbackUrl=https%3A%2F%2Fapp.example%2Fcallback&appType=custom", url);
        String location = StandIns.follow(url);
        assertTrue(location, location.startsWith("https://app.example/callback?connectionData="));
    }

    @Test
    public void blankCallbackAndUnreachableServiceAreRefused() {
        RegisteringApplication app = ConnectorFactory.getConnector(RegisteringApplication.class);
        // A callback of a single space counts as blank.
        assertRefused(() -> app.createRegistrationRequest(" ", "custom"), "invalidInput");
        assertRefused(() -> app.createRegistrationRequest("https://app.example/callback", ""), "invalidInput");
        // Port 1 on localhost gives a registration host that cannot be reached. The finally block
        // restores the StubServer host so later tests in this JVM can still register.
        System.setProperty("REGISTRATION_HOST_OVERRIDE", "localhost:1");
        try {
            assertRefused(() -> app.createRegistrationRequest("https://app.example/callback", "custom"), "ccfsUnreachable");
        } finally {
            System.setProperty("REGISTRATION_HOST_OVERRIDE", host);
        }
    }

    /**
     * Passes only when the call throws WebApplicationException with "errorType: <type>," in its
     * message. The trailing comma stops invalidInput from matching a longer type name. A call that
     * returns hits fail, whose AssertionError is not caught.
     */
    static void assertRefused(Runnable call, String errorType) {
        try {
            call.run();
            fail("expected " + errorType);
        } catch (WebApplicationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("errorType: " + errorType + ","));
        }
    }
}
