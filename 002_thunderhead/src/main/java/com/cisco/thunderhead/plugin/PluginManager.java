package com.cisco.thunderhead.plugin;

import java.io.File;
import java.io.IOException;

public interface PluginManager extends Plugin {
    /**
     * Set jar classloader
     *
     * @param jarFile
     *          jar file
     * @param parentClassLoader
     *          parent class loader
     *
     * @throws java.io.IOException
     */
    void setJarClassLoader(File jarFile, ClassLoader parentClassLoader) throws IOException;

    /**
     * Declared to throw ClassNotFoundException, so callers must handle a plugin class that cannot
     * be resolved.
     */
    Plugin getPlugin(Class<?> pluginClass) throws ClassNotFoundException;

    void shutdown() throws IOException;
}
