package com.cisco.thunderhead.plugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public interface PluginManager extends Plugin {
    /**
     * Set jar classloader
     *
     * @param jarFile
     *          jar file
     * @param parentClassLoader
     *          parent class loader
     * @param tmpDir
     *          folder the jar is copied into, so the loader never reads a file that a download replaces
     *
     * @throws java.io.IOException
     */
    void setJarClassLoader(File jarFile, ClassLoader parentClassLoader, Path tmpDir) throws IOException;

    /**
     * Declared to throw ClassNotFoundException, so callers must handle a plugin class that cannot
     * be resolved.
     */
    Plugin getPlugin(Class<?> pluginClass) throws ClassNotFoundException;

    void shutdown() throws IOException;
}
