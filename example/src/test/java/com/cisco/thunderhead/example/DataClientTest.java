/*
 * Runs ContextServiceClient end to end against services started by StandIns, registering once and
 * sharing one client across every test. Class setup creates a PII, an ENCRYPTED and an UNENCRYPTED
 * field, plus a fieldset holding all three, each named with a random suffix. withData then fills
 * any bean with one value per field and names that fieldset. Several tests compare the client's
 * results with the raw records StandIns.server() keeps for the org, to show values are encrypted
 * at rest. The rest cover each kind's create, read, update, patch and delete, search, flush,
 * dictionary entries, users, properties, tokens, status, metrics, deprecated methods and refusals.
 */
package com.cisco.thunderhead.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.ContextBean;
import com.cisco.thunderhead.ContextObject;
import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.access.AccessToken;
import com.cisco.thunderhead.client.ContextServiceClient;
import com.cisco.thunderhead.client.Operation;
import com.cisco.thunderhead.client.SearchParameters;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.customer.Customer;
import com.cisco.thunderhead.dictionary.Field;
import com.cisco.thunderhead.dictionary.FieldSet;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.pod.Pod;
import com.cisco.thunderhead.property.Property;
import com.cisco.thunderhead.request.Request;
import com.cisco.thunderhead.user.User;
import com.google.gson.JsonObject;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataClientTest {
    private static ContextServiceClient client;
    private static String connectionData;
    private static String orgId;
    /**
     * Eight hex characters from a random UUID, appended to every field, fieldset and property name
     * this run creates.
     */
    private static String suffix;

    @BeforeClass
    public static void registerClient() throws Exception {
        StandIns.start();
        connectionData = StandIns.register();
        // The org id read from the connection data, used to find this run's stored records and
        // events.
        orgId = StandIns.credential(connectionData, "orgId");
        client = newClient(connectionData);
        suffix = UUID.randomUUID().toString().substring(0, 8);
        client.create(new Field(field("name"), "PII", "string", false, null));
        client.create(new Field(field("note"), "ENCRYPTED", "string", false, null));
        client.create(new Field(field("count"), "UNENCRYPTED", "integer", false, null));
        // The fieldset lists all three fields, so a bean naming it may hold any of them.
        client.create(new FieldSet(field("set"), new HashSet<>(Arrays.asList(field("name"), field("note"), field("count"))), false));
    }

    @AfterClass
    public static void destroyClient() {
        // Releases the shared client after the last test.
        client.destroy();
    }

    private static ContextServiceClient newClient(String connectionData) {
        // Each call yields a separate client set up from the same connection data.
        ContextServiceClient newClient = ConnectorFactory.getConnector(ContextServiceClient.class);
        // Two connections a route: a request that keeps its connection makes the third one wait.
        newClient.init(connectionData, () -> "host-1", new ConnectorConfiguration().addProperty("SHUTDOWN_DELAY", 0)
                .addProperty("HTTP_MAX_CONNECTIONS_PER_ROUTE", 2));
        return newClient;
    }

    /**
     * With suffix 1a2b3c4d, field("name") gives name_1a2b3c4d.
     */
    private static String field(String prefix) {
        return prefix + "_" + suffix;
    }

    /**
     * Replaces the bean's elements with exactly three: withData(b, "X", 6) sets name X, note "note
     * of X" and count 6. Calling it again on the same bean overwrites the earlier values, which
     * the update tests rely on.
     */
    private static <T extends ContextBean> T withData(T bean, String name, int count) {
        bean.setDataElements(new HashSet<>(Arrays.asList(new DataElement(field("name"), name),
                new DataElement(field("note"), "note of " + name), new DataElement(field("count"), count))));
        bean.setFieldsets(Collections.singletonList(field("set")));
        return bean;
    }

    /**
     * Scans the org's stored records for a matching id string and returns null when none matches.
     */
    private static JsonObject stored(BaseDbBean<?> bean) {
        for (JsonObject record : StandIns.server().storedRecords(orgId)) {
            if (record.get("id").getAsString().equals(bean.getId().toString())) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void eachKindIsStoredEncryptedAndReadBackPlain() {
        Pod pod = withData(new Pod(), "Ada", 1);
        Customer customer = withData(new Customer(), "Ada", 2);
        Request request = withData(new Request(), "Ada", 3);
        ContextObject detail = withData(new ContextObject("workitem"), "Ada", 4);
        // All four kinds are ContextBeans, so the same create and raw-record checks apply to each.
        for (ContextBean bean : Arrays.<ContextBean>asList(pod, customer, request, detail)) {
            client.create(bean);
            String record = stored(bean).toString();
            // The plain name appears in both the PII name and the ENCRYPTED note, so it must not
            // show in the raw record, and both encrypted blocks must be present.
            assertFalse(record, record.contains("Ada"));
            assertTrue(record, record.contains("\"piiDataEnc\"") && record.contains("\"dataEnc\""));
            // The UNENCRYPTED count is stored as a readable key/value pair.
            assertTrue(record, record.contains("{\"key\":\"" + field("count") + "\",\"value\":"));
        }
        // Reading back decrypts, so the element sets equal those that were created.
        assertEquals(pod.getDataElements(), client.get(Pod.class, pod.getId().toString()).getDataElements());
        assertEquals(customer.getDataElements(), client.get(Customer.class, customer.getId().toString()).getDataElements());
        assertEquals(request.getDataElements(), client.get(Request.class, request.getId().toString()).getDataElements());
        // A ContextObject is read by its type plus its id, and the type survives the round trip.
        ContextObject readDetail = client.getContextObject("workitem", detail.getId().toString());
        assertEquals("workitem", readDetail.getType());
        assertEquals(detail.getDataElements(), readDetail.getDataElements());
    }

    @Test
    public void updatePatchAndDeleteChangeTheStoredRecord() {
        // Creates the pod and then reads it back, so the update works on the server's copy.
        Pod pod = client.get(Pod.class, create(withData(new Pod(), "Eve", 5)).getId().toString());
        withData(pod, "Eve", 6);
        client.update(pod);
        assertTrue(client.get(Pod.class, pod.getId().toString()).getDataElements().contains(new DataElement(field("count"), 6)));
        // A patch carries only the id and the elements to change.
        Pod patch = withData(new Pod(), "Eva", 7);
        patch.setId(pod.getId());
        Pod patched = client.patch(patch);
        assertTrue(patched.getDataElements().contains(new DataElement(field("name"), "Eva")));
        // This patch sets only count; the assertion below expects name and note from the previous
        // patch to be kept, with count now 12.
        Pod plainPatch = new Pod(Collections.singleton(new DataElement(field("count"), 12)));
        plainPatch.setFieldsets(Collections.singletonList(field("set")));
        plainPatch.setId(pod.getId());
        client.patch(plainPatch);
        assertEquals(withData(new Pod(), "Eva", 12).getDataElements(), client.get(Pod.class, pod.getId().toString()).getDataElements());
        SearchParameters byCount = new SearchParameters();
        // Search values are strings, even for the integer field.
        byCount.add(field("count"), "12");
        assertEquals(Collections.singletonList(pod.getId()), ids(client.search(Pod.class, byCount, Operation.AND)));
        client.delete(patched);
        // assertRefused expects the call to fail with the named error type; after deletion, that
        // type is notFound.
        RegistrationTest.assertRefused(() -> client.get(Pod.class, pod.getId().toString()), "notFound");
        ContextObject detail = create(withData(new ContextObject("workitem"), "Fay", 8));
        client.deleteContextObject("workitem", detail.getId().toString());
        RegistrationTest.assertRefused(() -> client.getContextObject("workitem", detail.getId().toString()), "notFound");
    }

    /**
     * Returns the bean it was given, so callers can chain getId straight after.
     */
    private static <T extends BaseDbBean<?>> T create(T bean) {
        client.create(bean);
        return bean;
    }

    @Test
    public void searchMatchesPlainKeysAndEncryptedFieldsWithAndOr() {
        UUID customerId = UUID.randomUUID();
        // Including the suffix in the names keeps searches from matching pods made by earlier
        // runs.
        Pod gus = withData(new Pod(), "Gus " + suffix, 9);
        gus.setCustomerId(customerId);
        Pod hal = withData(new Pod(), "Hal " + suffix, 9);
        client.create(gus);
        client.create(hal);
        SearchParameters both = new SearchParameters();
        // The pod is stored as Gus but searched as gus, so this AND match on the PII name is
        // expected to ignore case.
        both.add(field("name"), "gus " + suffix);
        // customerId is a plain key, combined here with the encrypted field under AND.
        both.add("customerId", customerId.toString());
        assertEquals(Collections.singletonList(gus.getId()), ids(client.search(Pod.class, both, Operation.AND)));
        SearchParameters either = new SearchParameters();
        either.add(field("name"), "Gus " + suffix);
        either.add(field("name"), "Hal " + suffix);
        // Two values for one key under OR return both pods; sets are compared because result order
        // isn't fixed.
        assertEquals(new HashSet<>(Arrays.asList(gus.getId(), hal.getId())), new HashSet<>(ids(client.search(Pod.class, either, Operation.OR))));
        SearchParameters none = new SearchParameters();
        none.add(field("name"), "Gus " + suffix);
        // A random customerId makes the AND match nothing, even though the name matches.
        none.add("customerId", UUID.randomUUID().toString());
        assertEquals(0, client.search(Pod.class, none, Operation.AND).size());
        // A plain Map is accepted as search parameters too.
        assertEquals(Collections.singletonList(gus.getId()),
                ids(client.search(Pod.class, Collections.singletonMap("customerId", customerId.toString()), Operation.OR)));
    }

    /**
     * Collects ids in result order, so the single-result checks can compare them with a singleton
     * list.
     */
    private static List<Object> ids(List<? extends BaseDbBean<?>> beans) {
        List<Object> ids = new java.util.ArrayList<>();
        for (BaseDbBean<?> bean : beans) {
            ids.add(bean.getId());
        }
        return ids;
    }

    @Test
    public void flushEmptiesOneType() {
        Request request = create(withData(new Request(), "Ivy", 10));
        Pod pod = create(withData(new Pod(), "Jo", 11));
        // Flushes only the Request type, then waits with a limit of 5 and reads completion from
        // the returned FlushStatusBean.
        client.flush(Request.class);
        assertTrue(client.waitForFlushComplete(Request.class, 5).isCompleted());
        RegistrationTest.assertRefused(() -> client.get(Request.class, request.getId().toString()), "notFound");
        // The pod survives, so the flush is limited to one type.
        assertNotNull(client.get(Pod.class, pod.getId().toString()));
    }

    @Test
    public void dictionaryFieldsAndFieldsetsAreKeptAndSearched() {
        create(new Field(field("extra"), "UNENCRYPTED", "string", true, null));
        Field field = client.get(Field.class, field("extra"));
        assertEquals("UNENCRYPTED", field.getClassification());
        // An existing field's classification can be changed through update.
        field.setClassification("PII");
        client.update(field);
        assertEquals("PII", client.get(Field.class, field("extra")).getClassification());
        SearchParameters byId = new SearchParameters();
        // One id comes from this test and one from class setup, so OR returns exactly two fields.
        byId.add("id", field("extra"));
        byId.add("id", field("name"));
        assertEquals(2, client.search(Field.class, byId, Operation.OR).size());
        SearchParameters setById = new SearchParameters();
        setById.add("id", field("set"));
        List<FieldSet> sets = client.search(FieldSet.class, setById, Operation.OR);
        // The fieldset comes back with the same three field names it was created with.
        assertEquals(new HashSet<>(Arrays.asList(field("name"), field("note"), field("count"))), sets.get(0).getFields());
        client.delete(field);
        RegistrationTest.assertRefused(() -> client.get(Field.class, field("extra")), "notFound");
    }

    @Test
    public void usersAndPropertiesAreKept() {
        // Users are keyed by a string id and created in this org with one entry in their set.
        User created = create(new User(UUID.randomUUID().toString(), orgId, "human", Collections.singleton("production")));
        User user = client.get(User.class, created.getId());
        assertEquals(orgId, user.getOrgId());
        client.delete(user);
        RegistrationTest.assertRefused(() -> client.get(User.class, user.getId()), "notFound");
        // Property keys carry the suffix so that runs don't collide.
        create(new Property("colour." + suffix, "blue"));
        Property property = client.get(Property.class, "colour." + suffix);
        property.setValue("green");
        client.update(property);
        assertEquals("green", client.get(Property.class, "colour." + suffix).getValue());
        client.delete(property);
        RegistrationTest.assertRefused(() -> client.get(Property.class, "colour." + suffix), "notFound");
    }

    @Test
    public void accessTokenCarriesItsScopeAndOrg() {
        // Scopes are separated by spaces; the token string starts with Bearer and its metadata
        // carries the org id.
        AccessToken token = client.getAccessToken("contact-center-context:pod_read contact-center-context:pod_write");
        assertTrue(token.getToken(), token.getToken().startsWith("Bearer "));
        assertEquals(orgId, token.getMetaData().get("orgId"));
        assertTrue(token.getExpiresIn() > 0);
        // A blank scope is refused as invalid input.
        RegistrationTest.assertRefused(() -> client.getAccessToken(" "), "invalidInput");
    }

    @Test
    public void userAuthInfoWithOnlyATokenIsResolvedThroughTheUserService() {
        String token = client.getAccessToken("contact-center-context:pod_read contact-center-context:pod_write")
                .getToken().substring("Bearer ".length());
        UserAuthInfo asUser = new UserAuthInfo(token);
        Pod pod = withData(new Pod(), "Kit", 13);
        client.create(pod, asUser);
        // create fills in the org id on the UserAuthInfo it was given, resolved from the token
        // alone.
        assertEquals(orgId, asUser.getOrgUUID());
        // A fresh UserAuthInfo is used for the read, so the org is resolved again rather than
        // reused from above.
        assertEquals(pod.getDataElements(), client.get(Pod.class, pod.getId().toString(), new UserAuthInfo(token)).getDataElements());
    }

    @Test
    public void statusReportsEachService() {
        // getStatus returns JSON text, which the test checks by substring for each service name.
        String status = client.getStatus();
        for (String service : new String[] {"context", "dictionary", "discovery", "ci", "fms"}) {
            assertTrue(service + " in " + status, status.contains("\"name\":\"" + service + "\""));
        }
        // Expects a ping status of 200 and a kms entry in the ok state.
        assertTrue(status, status.contains("\"ping\":{\"status\":\"200\""));
        assertTrue(status, status.contains("\"name\":\"kms\",\"state\":\"ok\""));
    }

    @Test
    public void metricsReachTheEventServiceAndTheStatsMBean() throws Exception {
        create(withData(new Pod(), "Mo", 14));
        // Call counts are read from the platform MBean server; countValue takes a counter name
        // such as pod.Create and returns a Long.
        ObjectName stats = new ObjectName("com.cisco.context:type=ContextServiceClient");
        long count = (Long) ManagementFactory.getPlatformMBeanServer().invoke(stats, "countValue",
                new Object[] {"pod.Create"}, new String[] {String.class.getName()});
        assertTrue(String.valueOf(count), count >= 1);
        // Events reach the store asynchronously, so the test polls every half second for up to 30
        // seconds.
        long deadline = System.currentTimeMillis() + 30000;
        while (StandIns.server().storedEvents(orgId).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        // The stored events must mention POD, and their text serves as the failure message.
        assertTrue(StandIns.server().storedEvents(orgId).toString(), StandIns.server().storedEvents(orgId).toString().contains("POD"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedFormsHandOnToTheirReplacements() {
        Pod pod = withData(new Pod(), "Ned " + suffix, 15);
        // Each deprecated method is expected to behave like its replacement: create, get, update
        // and search, with the data read back in plain form.
        client.encryptAndCreate(pod);
        Pod read = client.getAndDecrypt(Pod.class, pod.getId().toString());
        withData(read, "Ned " + suffix, 16);
        client.encryptAndUpdate(read);
        // The search finds the single pod, now holding the updated count of 16.
        List<Pod> found = client.searchAndDecrypt(Pod.class, Collections.singletonMap(field("name"), "Ned " + suffix), Operation.AND);
        assertEquals(1, found.size());
        assertTrue(found.get(0).getDataElements().contains(new DataElement(field("count"), 16)));
    }

    @Test
    public void mistakesAreRefused() {
        // A pod with a fieldset but no data elements is refused as invalidData.
        Pod empty = new Pod();
        empty.setFieldsets(Collections.singletonList(field("set")));
        RegistrationTest.assertRefused(() -> client.create(empty), "invalidData");
        RegistrationTest.assertRefused(() -> client.get(Pod.class, UUID.randomUUID().toString()), "notFound");
        // A search with no parameters is refused, with a more specific error type than plain
        // invalid input.
        RegistrationTest.assertRefused(() -> client.search(Pod.class, new SearchParameters(), Operation.AND), "invalidInput.fieldRequired");
        // This element's field exists in no dictionary entry, so the create is refused.
        Pod unknownField = new Pod(Collections.singleton(new DataElement("nobody_" + suffix, "x")));
        unknownField.setFieldsets(Collections.singletonList(field("set")));
        RegistrationTest.assertRefused(() -> client.create(unknownField), "invalidData");
        // A string value for the integer count field is refused as invalidData.
        Pod wrongType = new Pod(Collections.singleton(new DataElement(field("count"), "three")));
        wrongType.setFieldsets(Collections.singletonList(field("set")));
        RegistrationTest.assertRefused(() -> client.create(wrongType), "invalidData");
    }
}
