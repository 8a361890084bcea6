/*
 * Checks that two clients built from the same connection data store pod data under the same key.
 * The first client creates an encrypted field, a field set holding it and a pod in that set, in
 * that order, since each step names what the one before created. The second client then creates
 * its own pod. keyId reads from the StubServer records the key id each pod was stored with. The
 * second client must also read back the first pod's data elements unchanged.
 */
package com.cisco.thunderhead.example;

import static org.junit.Assert.assertEquals;

import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.client.ContextServiceClient;
import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.dictionary.Field;
import com.cisco.thunderhead.dictionary.FieldSet;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.pod.Pod;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

public class KeyRotationTest {

    private static ContextServiceClient client(String connectionData) {
        ContextServiceClient client = ConnectorFactory.getConnector(ContextServiceClient.class);
        client.init(connectionData, () -> "host-1", new ConnectorConfiguration().addProperty("SHUTDOWN_DELAY", 0));
        return client;
    }

    @Test
    public void anotherClientOfTheOrgReusesTheLatestKeyAndReadsTheData() throws Exception {
        StandIns.start();
        String connectionData = StandIns.register();
        String orgId = StandIns.credential(connectionData, "orgId");
        // The random suffix of 8 characters gives each run its own field name, such as
        // secret_3f2a9c1b.
        String name = "secret_" + UUID.randomUUID().toString().substring(0, 8);
        ContextServiceClient first = client(connectionData);
        first.create(new Field(name, "ENCRYPTED", "string", false, null));
        first.create(new FieldSet(name, Collections.singleton(name), false));
        Pod pod = new Pod(Collections.singleton(new DataElement(name, "first")));
        pod.setFieldsets(Collections.singletonList(name));
        first.create(pod);
        ContextServiceClient second = client(connectionData);
        Pod secondPod = new Pod(Collections.singleton(new DataElement(name, "second")));
        secondPod.setFieldsets(Collections.singletonList(name));
        second.create(secondPod);
        // Equal key ids mean the second client encrypted under the key the first one used.
        assertEquals(keyId(orgId, pod), keyId(orgId, secondPod));
        assertEquals(pod.getDataElements(), second.get(Pod.class, pod.getId().toString()).getDataElements());
        second.destroy();
        first.destroy();
    }

    /**
     * Scans the org's stored records for the one whose id equals the pod id and returns the keyId
     * of the first entry in its workgroups.production array, or null when no record has that id.
     */
    private static String keyId(String orgId, Pod pod) {
        for (JsonObject record : StandIns.server().storedRecords(orgId)) {
            if (record.get("id").getAsString().equals(pod.getId().toString())) {
                return record.getAsJsonObject("workgroups").getAsJsonArray("production").get(0).getAsJsonObject()
                        .get("keyId").getAsString();
            }
        }
        return null;
    }
}
