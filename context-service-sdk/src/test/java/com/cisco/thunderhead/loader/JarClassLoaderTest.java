/*
 * Exercises JarClassLoader against a small jar built at run time. The jar holds its own empty
 * copies of ApiError and Plugin, plus a text entry found nowhere else. Each test builds a fresh
 * loader over that jar, with the test's class loader as parent. The tests check which loader
 * answers for a class name, how resources fall through to the parent, and that the loader keeps
 * working after its jar file is deleted and stops answering after unload.
 */
package com.cisco.thunderhead.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.thunderhead.errors.ApiError;
import com.cisco.thunderhead.errors.ApiException;
import com.cisco.thunderhead.plugin.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class JarClassLoaderTest {
    /**
     * Set once in buildJar and shared by every test, so no test may modify or delete this file.
     */
    private static File jar;
    /**
     * Holds the sources, classes and jars, and is also passed as the last argument of
     * createWithParent.
     */
    private static Path tmpDir;

    /** A jar holding its own ApiError and Plugin, and a resource of its own. */
    @BeforeClass
    public static void buildJar() throws Exception {
        // A space in the folder, as in an application's own paths; the jar's URL escapes it.
        tmpDir = Files.createTempDirectory("loader test");
        // Sources go under package folders so javac finds them, and the compiled classes land in a
        // layout that matches the jar entry names used below.
        File src = tmpDir.resolve("src").toFile();
        File classes = tmpDir.resolve("classes").toFile();
        new File(src, "com/cisco/thunderhead/errors").mkdirs();
        new File(src, "com/cisco/thunderhead/plugin").mkdirs();
        classes.mkdirs();
        File error = new File(src, "com/cisco/thunderhead/errors/ApiError.java");
        File plugin = new File(src, "com/cisco/thunderhead/plugin/Plugin.java");
        // The sources reuse the real class names but have empty bodies, so a class from the jar is
        // told apart from the test's own by identity, not by content.
        Files.write(error.toPath(), "package com.cisco.thunderhead.errors; public class ApiError {}".getBytes(StandardCharsets.UTF_8));
        Files.write(plugin.toPath(), "package com.cisco.thunderhead.plugin; public interface Plugin {}".getBytes(StandardCharsets.UTF_8));
        // Needs a JDK: on a runtime without a compiler this returns null and the next line fails.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // run returns 0 on success, and the null streams send compiler output to the console.
        assertEquals(0, javac.run(null, null, null, "-d", classes.getPath(), error.getPath(), plugin.getPath()));
        jar = tmpDir.resolve("extension.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Entry names are the class file paths that a lookup by binary name resolves to.
            for (String name : Arrays.asList("com/cisco/thunderhead/errors/ApiError.class", "com/cisco/thunderhead/plugin/Plugin.class")) {
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(new File(classes, name).toPath()));
            }
            // A resource present only in the jar, used to show that the jar itself is searched for
            // resources.
            out.putNextEntry(new JarEntry("only-in-jar.txt"));
            out.write("jar".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Each call builds a new loader, so classes it defines are never shared between tests; the
     * list names classes that must come from the parent even when the jar has them.
     */
    private static JarClassLoader loader(List<String> bridges) throws Exception {
        return JarClassLoader.createWithParent(jar, JarClassLoaderTest.class.getClassLoader(), bridges, tmpDir);
    }

    @Test
    public void jarClassesComeFirstExceptBridgesAndClassesTheJarLacks() throws Exception {
        // Plugin is a bridge here, so its name must resolve to the parent's class even though the
        // jar holds its own.
        JarClassLoader loader = loader(Collections.singletonList(Plugin.class.getName()));
        // ApiError is in the jar and is not a bridge, so the loader defines it itself, giving a
        // Class distinct from the test's ApiError.
        Class<?> jarError = loader.loadClass(ApiError.class.getName());
        assertSame(loader, jarError.getClassLoader());
        assertNotSame(ApiError.class, jarError);
        // A second lookup returns the very same Class object, not a redefinition.
        assertSame(jarError, loader.loadClass(ApiError.class.getName()));
        assertSame(Plugin.class, loader.loadClass(Plugin.class.getName()));
        // ApiException is not in the jar, so the lookup falls through to the parent.
        assertSame(ApiException.class, loader.loadClass(ApiException.class.getName()));
        // With no bridges, the jar's own Plugin wins over the parent's.
        assertNotSame(Plugin.class, loader(Collections.<String>emptyList()).loadClass(Plugin.class.getName()));
    }

    @Test
    public void resourcesTheJarLacksComeFromTheParent() throws Exception {
        JarClassLoader loader = loader(Collections.<String>emptyList());
        URL own = loader.getResource("only-in-jar.txt");
        assertEquals("jar", IOUtils.toString(own, StandardCharsets.UTF_8));
        // A class file on the test classpath but absent from the jar is found through the parent.
        assertNotNull(loader.getResource("org/junit/Test.class"));
        List<URL> manifests = Collections.list(loader.getResources("META-INF/MANIFEST.MF"));
        // The jar was written without a manifest, so more than one URL means the parent's
        // manifests are included; the list doubles as the failure message.
        assertTrue(manifests.toString(), manifests.size() > 1);
        // A name found nowhere yields null rather than an exception.
        assertEquals(null, loader.getResource("nowhere/at/all.txt"));
    }

    @Test
    public void loaderReadsACopySoTheJarCanBeReplaced() throws Exception {
        File original = tmpDir.resolve("replaced.jar").toFile();
        // Works on a copy so that deleting it leaves the shared jar intact for other tests.
        Files.copy(jar.toPath(), original.toPath());
        JarClassLoader loader = JarClassLoader.createWithParent(original, getClass().getClassLoader(),
                Collections.<String>emptyList(), tmpDir);
        // The file is deleted after the loader was created, yet the class still loads from it, so
        // the loader does not depend on the original path staying present.
        assertTrue(original.delete());
        assertSame(loader, loader.loadClass(ApiError.class.getName()).getClassLoader());
        // After unload, the same name yields null rather than throwing or falling back to the
        // parent.
        loader.unload();
        assertEquals(null, loader.loadClass(ApiError.class.getName()));
    }
}
