/*
 * Handles a software update notice in stages: check that a download directory is set, honour a
 * delay time, download the package, log its manifest version, verify the jar, then ask
 * ConnectorFactory to reload with the new file. The result is SUCCESS, DELAYED or FAILURE. In each
 * FAILURE case the reload listener is told, so nothing waits for a reload that never comes; a
 * delay does not notify it.
 */
package com.cisco.thunderhead.plugin;

import com.cisco.thunderhead.connector.updates.ReloadListener;
import com.cisco.thunderhead.connector.updates.SoftwarePackage;
import com.cisco.thunderhead.connector.updates.SoftwareUpdateListener;
import com.cisco.thunderhead.connector.updates.UpdateStatus;
import com.cisco.thunderhead.errors.ApiError;
import com.cisco.thunderhead.errors.ApiExceptionFactory;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftwarePackageUpdateListener implements SoftwareUpdateListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SoftwarePackageUpdateListener.class);
    /**
     * Epoch milliseconds before which updates are deferred; the default 0 never defers.
     */
    private long upgradeDelayTimestamp = 0l;
    /**
     * Directory the package is downloaded into; the setter rejects blank values.
     */
    private String pathToDownload;

    public String getPathToDownload()
    {
        return pathToDownload;
    }

    public void setPathToDownload(String path)
    {
        if (StringUtils.isBlank(path))
        {
            throw ApiExceptionFactory.generateApiException(new ApiError("invalidInput", "Cannot initialize class",
                    "pathToDownload the new jar is empty"));
        }
        this.pathToDownload = path;
    }

    public void setUpgradeDelay(long delayUpgradeTimestamp)
    {
        upgradeDelayTimestamp = delayUpgradeTimestamp;
    }

    public UpdateStatus updateAvailable(SoftwarePackage softwarePackage, ReloadListener reloadListener)
    {
        // A blank path fails at once; this case is reported to the listener but does not call
        // countUpgradeFailure.
        if (StringUtils.isBlank(pathToDownload))
        {
            LOGGER.info("Ignoring software update notification because path to download is empty");
            reportFailure(softwarePackage, reloadListener, new IllegalStateException("path to download is empty"));
            return UpdateStatus.FAILURE;
        }
        else if (System.currentTimeMillis() - upgradeDelayTimestamp < 0L)
        {
            LOGGER.info("Ignoring software update notification because upgrade is delayed. Upgrade can happen after "
                    + new Date(upgradeDelayTimestamp));
            return UpdateStatus.DELAYED;
        }
        else
        {
            try
            {
                // An exception from the download, the manifest read, verification or the reload is
                // caught below, so this method returns FAILURE for all of them and throws none.
                FileDownloader downloader = new FileDownloader(softwarePackage.getUrl(),
                        softwarePackage.getAuthHeader());
                String fileName = downloader.download(pathToDownload);
                LOGGER.info("Downloaded file " + fileName);
                LOGGER.info("SDK extension version is  "
                        + ConnectorFactory.getVersionFromJarManifest(pathToDownload, fileName));
                // Verification runs before reloadConfigurations, so if it throws, no reload is
                // started.
                ConnectorFactory.verifyJar(pathToDownload, fileName);
                // Force the connector to reload the connector extension.
                ConnectorFactory.reloadConfigurations(fileName, reloadListener);
            }
            catch (Exception e)
            {
                LOGGER.error("Cannot download the file to " + pathToDownload, e);
                ConnectorFactory.countUpgradeFailure();
                reportFailure(softwarePackage, reloadListener, e);
                return UpdateStatus.FAILURE;
            }
        }
        return UpdateStatus.SUCCESS;
    }

    /**
     * A listener waiting for the reload hears that none will come.
     */
    private void reportFailure(SoftwarePackage softwarePackage, ReloadListener reloadListener, Exception e)
    {
        // With no listener, the failure is only logged and counted.
        if (reloadListener != null)
        {
            reloadListener.reloadFailed(softwarePackage.getVersion(), e);
        }
    }
}
