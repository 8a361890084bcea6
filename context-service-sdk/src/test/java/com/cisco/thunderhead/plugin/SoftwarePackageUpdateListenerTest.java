/*
 * Checks what SoftwarePackageUpdateListener answers for an offered package in three cases: no
 * download folder, an upgrade delay set in the future, and a download that fails. In the first and
 * third cases, the waiter is expected to finish with an exception.
 */
package com.cisco.thunderhead.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.thunderhead.connector.updates.SoftwarePackage;
import com.cisco.thunderhead.connector.updates.UpdateStatus;
import com.cisco.thunderhead.util.ReloadListenerWithWait;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SoftwarePackageUpdateListenerTest {
    /**
     * One package shared by the tests; the failure test relies on downloading from this URL
     * failing.
     */
    private final SoftwarePackage pkg = new SoftwarePackage("2.0.2-1", "https://localhost:1/ext-2.0.2.jar");

    @Test
    public void withoutDownloadFolderTheUpdateFailsAndTheWaiterHears() {
        ReloadListenerWithWait waiter = new ReloadListenerWithWait();
        // Without setPathToDownload the listener reports FAILURE and still completes the waiter
        // with an exception.
        assertEquals(UpdateStatus.FAILURE, new SoftwarePackageUpdateListener().updateAvailable(pkg, waiter));
        assertTrue(waiter.isDone());
        assertTrue(waiter.getException() != null);
    }

    @Test
    public void delayedUpdateIsPutOff() throws Exception {
        SoftwarePackageUpdateListener listener = new SoftwarePackageUpdateListener();
        listener.setPathToDownload(Files.createTempDirectory("ext").toString());
        // The delay is passed as the current time plus 60000 ms, so the package is put off rather
        // than fetched, and no waiter is needed.
        listener.setUpgradeDelay(System.currentTimeMillis() + 60000);
        assertEquals(UpdateStatus.DELAYED, listener.updateAvailable(pkg, null));
    }

    @Test
    public void failedDownloadCountsAFailureAndTellsTheWaiter() throws Exception {
        SoftwarePackageUpdateListener listener = new SoftwarePackageUpdateListener();
        File folder = Files.createTempDirectory("ext").toFile();
        listener.setPathToDownload(folder.getPath());
        // The failure count lives statically in ConnectorFactory and may already be nonzero from
        // other tests, so the check is relative to its value before the call.
        int failures = ConnectorFactory.getUpgradeFailureCount();
        ReloadListenerWithWait waiter = new ReloadListenerWithWait();
        assertEquals(UpdateStatus.FAILURE, listener.updateAvailable(pkg, waiter));
        assertEquals(failures + 1, ConnectorFactory.getUpgradeFailureCount());
        assertTrue(waiter.getException() != null);
        // The failed download leaves the folder empty.
        assertEquals(0, folder.list().length);
    }
}
