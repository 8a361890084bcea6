/*
 * Downloads one file from a URL into an existing local directory and names it after the last path
 * segment of the URL, sending an optional Authorization header and using fixed connect and read
 * timeouts. Each download call opens its own connection.
 */
package com.cisco.thunderhead.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloader
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloader.class);
    /**
     * Never null; the constructor rejects null.
     */
    private final String url;
    /**
     * Sent as it is as the Authorization request header; null sends no header.
     */
    private final String authHeader;

    /**
     * In milliseconds, as URLConnection expects: 30000 to connect, and 600000 allowed for each
     * read.
     */
    public static final int CONNECTION_TIMEOUT = 30 * 1000; // 30 second
    public static final int READ_TIMEOUT = 10 * 60 * 1000; // 10 minutes

    public FileDownloader(String url)
    {
        this(url, null);
    }

    public FileDownloader(String url, String authHeader)
    {
        if (url == null)
        {
            throw new IllegalArgumentException("Url is null");
        }
        this.url = url;
        this.authHeader = authHeader;
    }

    /**
     * Returns only the file name, which is written inside path.
     */
    public String download(String path) throws IOException
    {
        // Rejects URLs whose last segment has no base name, such as one ending in a slash.
        if (StringUtils.isBlank(FilenameUtils.getBaseName(url)))
        {
            throw new MalformedURLException("Url does not have file name");
        }
        // the target directory must be given and already exist
        if (StringUtils.isBlank(path) || (new File(path).exists() == false))
        {
            throw new IOException("Invalid Path specified " + path);
        }
        File pathDir = new File(path);
        String fileName = FilenameUtils.getBaseName(url) + FilenameUtils.EXTENSION_SEPARATOR_STR
                + FilenameUtils.getExtension(url);
        LOGGER.info("Download from url = " + url + " fileName = " + fileName + " in path= " + pathDir.getAbsolutePath()
                + " by user=" + System.getProperty("user.name"));
        URL fileDownloadUrl = new URL(url);
        URLConnection urlConnection = fileDownloadUrl.openConnection();
        if (authHeader != null)
        {
            urlConnection.setRequestProperty("Authorization", authHeader);
        }
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(READ_TIMEOUT);

        // getInputStream makes the connection, so network failures and connect timeouts surface
        // here as IOException.
        ReadableByteChannel rbc = Channels.newChannel(urlConnection.getInputStream());
        LOGGER.info("FILE :::" + FilenameUtils.concat(pathDir.getAbsolutePath(), fileName));
        // An existing file with the same name in the target directory is overwritten. Both streams
        // are closed whether the copy ends or fails.
        try (FileOutputStream fos = new FileOutputStream(FilenameUtils.concat(pathDir.getAbsolutePath(), fileName)))
        {
            // Asks the channel to copy up to Long.MAX_VALUE bytes from the stream into the file,
            // starting at position 0.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            fos.flush();
        }
        finally
        {
            rbc.close();
        }
        // The size is read back only for the log line.
        long size = FileUtils.sizeOf(new File(FilenameUtils.concat(pathDir.getAbsolutePath(), fileName)));
        LOGGER.info("Downloaded File size = " + size + " bytes");
        return fileName;
    }
}
