/*
 * Wraps java.util.Properties together with a file location. The path constructors resolve the file
 * and load it at once, the getters read values, and setProperty writes the whole set back when
 * autoSave is on and a file path is known. save writes a sibling temp file and then moves it over
 * the target. subset copies the entries under a dotted prefix into a new configuration with no
 * file, with the prefix stripped from each key.
 */
package com.cisco.thunderhead.connector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class PropertiesConfiguration
{
    private Path filePath = null;
    private boolean autoSave = false;
    private Properties properties = new Properties();


    /**
     * An empty configuration has no file path, so setProperty never saves it, even when autoSave
     * is on.
     */
    public PropertiesConfiguration() {}


    public PropertiesConfiguration(final Path path)
            throws IOException, URISyntaxException
    {
        // Absolute paths are used directly. Relative paths are looked up as resources of the
        // thread's context class loader, so a relative path must name a resource that loader can
        // find, or FileNotFoundException is thrown.
        if (path.isAbsolute())
            filePath = path;
        else
        {
            final URL url = Thread.currentThread().getContextClassLoader().getResource(path.toString());
            if (url == null)
                throw new FileNotFoundException(path.toString());
            filePath = Paths.get(url.toURI());
        }
        load(filePath);
    }


    public PropertiesConfiguration(final String path)
            throws IOException, URISyntaxException
    {
        this(Paths.get(path));
    }


    public String getString(final String name)
    {
        return properties.getProperty(name);
    }


    public int getInt(final String name, final int def)
    {
        final String value = properties.getProperty(name);
        // A value that is present but not numeric throws NumberFormatException; def is returned
        // only when the key is missing.
        return (value == null) ? def : Integer.parseInt(value);
    }


    public void setProperty(final String name, final String value)
            throws IOException
    {
        properties.setProperty(name, value);
        // With autoSave on, every single set rewrites the whole file.
        if (autoSave && (filePath != null))
            save(filePath);
    }


    public void setProperty(final String name, final int value)
            throws IOException
    {
        setProperty(name, Integer.toString(value));
    }


    public void setAutoSave(final boolean save)
    {
        this.autoSave = save;
    }


    public void load(final Path path)
            throws IOException
    {
        // The stream is closed in finally, so a failed load does not leave the handle open. Loaded
        // keys are merged into the existing properties, and a duplicate key takes the file's
        // value.
        final FileInputStream is = new FileInputStream(path.toFile());
        try
        {
            properties.load(is);
        }
        finally
        {
            is.close();
        }
    }


    public void save(final Path path)
            throws IOException
    {
        // For example, config.properties is first written as config.properties.tmp in the same
        // directory, and any temp file left from an earlier run is deleted first.
        final Path tmpPath = path.resolveSibling(path.getFileName() + ".tmp");
        final File tmpFile = tmpPath.toFile();
        if (tmpFile.exists())
            tmpFile.delete();
        final FileOutputStream os = new FileOutputStream(tmpFile);
        try
        {
            properties.store(os, null);
        }
        finally
        {
            os.close();
        }
        // The target is replaced only after the temp file has been fully written and closed, so a
        // failure while storing leaves the old file in place.
        Files.move(tmpPath, path, StandardCopyOption.REPLACE_EXISTING);
    }


    public PropertiesConfiguration subset(final String prefix)
            throws IOException
    {
        final PropertiesConfiguration subsetProperties = new PropertiesConfiguration();
        // The dot is appended so that prefix "db" matches "db.host", giving key "host", but does
        // not match "dbx.host".
        final String component = prefix + ".";
        for (final String name : properties.stringPropertyNames())
        {
            if (name.startsWith(component))
            {
                try
                {
                    // The new configuration has no file path and autoSave is off, so this
                    // setProperty never writes a file.
                    subsetProperties.setProperty(name.substring(component.length()), properties.getProperty(name));
                }
                catch (final IOException e)
                {
                    throw e;
                }
            }
        }
        return subsetProperties;
    }
}
