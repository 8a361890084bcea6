/*
 * main runs one pass in a fixed order. It initializes the factory, obtains connection data from
 * args[1] or from register(), and then uses a single ContextServiceClient to create a field and a
 * same-named fieldset. It then stores, reads, searches for and deletes a pod, and finally destroys
 * the client and shuts the factory down.
 */
package com.cisco.thunderhead.example;

import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.client.ContextServiceClient;
import com.cisco.thunderhead.client.Operation;
import com.cisco.thunderhead.client.SearchParameters;
import com.cisco.thunderhead.connector.RegisteringApplication;
import com.cisco.thunderhead.dictionary.Field;
import com.cisco.thunderhead.dictionary.FieldSet;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.pod.Pod;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The library in short: register, get a client, store a pod with an encrypted field, read it
 * back, find it by search and delete it. Arguments: the extension folder, and connection data
 * (without it, the example registers and follows the authorize URL as a browser would).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Must come before any getConnector call.
        ConnectorFactory.initializeFactory(args[0]);
        String connectionData = args.length > 1 ? args[1] : register();

        ContextServiceClient client = ConnectorFactory.getConnector(ContextServiceClient.class);
        client.init(connectionData, () -> "example-host");
        // An 8-character random suffix keeps the field name unique, so repeated runs don't collide
        // with fields left by earlier ones.
        String field = "example_name_" + UUID.randomUUID().toString().substring(0, 8);
        client.create(new Field(field, "ENCRYPTED", "string", false, null));
        // The fieldset takes the field's name and lists only that field; the pod then names it as
        // its fieldset.
        client.create(new FieldSet(field, Collections.singleton(field), false));

        Pod pod = new Pod(Collections.singleton(new DataElement(field, "Ada Lovelace")));
        pod.setFieldsets(Collections.singletonList(field));
        client.create(pod);
        System.out.println("Stored pod " + pod.getId());
        // The pod holds a single data element, so the first from the iterator is the stored value.
        System.out.println("Read back: " + client.get(Pod.class, pod.getId().toString()).getDataElements().iterator().next().getDataValue());

        SearchParameters search = new SearchParameters();
        search.add(field, "Ada Lovelace");
        List<Pod> found = client.search(Pod.class, search, Operation.AND);
        // get(0) assumes the search returned at least the pod just stored.
        System.out.println("Found by search: " + found.size() + " pod " + found.get(0).getId());

        client.delete(pod);
        System.out.println("Deleted pod " + pod.getId());
        client.destroy();
        ConnectorFactory.shutdown();
    }

    /**
     * Redirects are not followed, so the Location header of the first reply is read, and the
     * connection data is everything after connectionData= in that URL.
     */
    private static String register() throws Exception {
        RegisteringApplication app = ConnectorFactory.getConnector(RegisteringApplication.class);
        String url = app.createRegistrationRequest("https://example.invalid/callback", "custom");
        HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
        browser.setInstanceFollowRedirects(false);
        String callback = browser.getHeaderField("Location");
        return callback.substring(callback.indexOf("connectionData=") + "connectionData=".length());
    }
}
