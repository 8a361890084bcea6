package com.cisco.thunderhead.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.client.ContextServiceClient;
import com.cisco.thunderhead.client.Operation;
import com.cisco.thunderhead.client.SearchParameters;
import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.dictionary.Field;
import com.cisco.thunderhead.dictionary.FieldSet;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.pod.Pod;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataClientTest {
    private static ContextServiceClient client;
    private static String fieldSet;

    @BeforeClass
    public static void registerClient() throws Exception {
        StandIns.start();
        client = ConnectorFactory.getConnector(ContextServiceClient.class);
        client.init(StandIns.register(), () -> "host-1", new ConnectorConfiguration().addProperty("SHUTDOWN_DELAY", 0));
        String suffix = UUID.randomUUID().toString().substring(0, 8);
        client.create(new Field("name_" + suffix, "PII", "string", false, null));
        client.create(new Field("note_" + suffix, "ENCRYPTED", "string", false, null));
        client.create(new Field("count_" + suffix, "UNENCRYPTED", "integer", false, null));
        fieldSet = "set_" + suffix;
        client.create(new FieldSet(fieldSet, new HashSet<>(Arrays.asList("name_" + suffix, "note_" + suffix, "count_" + suffix)), false));
    }

    @AfterClass
    public static void destroyClient() {
        client.destroy();
    }

    private static String field(String prefix) {
        return prefix + "_" + fieldSet.substring(4);
    }

    @Test
    public void podRoundTripsEncrypted() {
        Pod pod = new Pod(new HashSet<>(Arrays.asList(new DataElement(field("name"), "Ada Lovelace"),
                new DataElement(field("note"), "secret note"), new DataElement(field("count"), 3))));
        pod.setFieldsets(Arrays.asList(fieldSet));
        client.create(pod);
        assertNotNull(pod.getId());
        Pod read = client.get(Pod.class, pod.getId().toString());
        assertEquals(pod.getDataElements(), read.getDataElements());
        SearchParameters params = new SearchParameters();
        params.add(field("name"), "ada lovelace");
        List<Pod> found = client.search(Pod.class, params, Operation.AND);
        assertEquals(1, found.size());
        client.delete(read);
    }
}
