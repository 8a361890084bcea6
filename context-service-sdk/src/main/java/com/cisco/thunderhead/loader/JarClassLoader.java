package com.cisco.thunderhead.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.AllPermission;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarClassLoader extends SecureClassLoader {
	private final static Logger LOGGER = LoggerFactory.getLogger(JarClassLoader.class);
	private final static String DOT_SEP = ".";
	private final static String CLASS = ".class";
	private final static String FWD_SLASH = "/";
	private final static String JAR_FILE_PREFIX = "jar:file:";
	private final static String RESOURCE_PREFIX = "!/";

	/**
	 * The URL containing the thing you're trying to load something from.... A
	 * JAR file in this case...
	 */
	private volatile URL jarPath = null;
	/* This is a map of class names to Class objects. */
	private volatile Map<String, Class> localClasses = new ConcurrentHashMap<String, Class>();
	private volatile ClassLoader parentClassLoader = null;
	/**
	 * List of classes that will be loaded by the parent classloader if asked
	 * for, instead of this child classloader
	 */
	private final Set<String> setOfBridgeInterfaces = new HashSet<String>();

	static {
		/*
		 * Register this class loader as being parallel-capable.
		 */
		registerAsParallelCapable();
	}

	/**
	 * Determines whether a class loader is valid for use.
	 */
	enum ClassLoaderState {
		RUNNING, UNLOADED
	};

	private volatile ClassLoaderState state = ClassLoaderState.RUNNING;
	/**
	 * The lock must be reentrant because loadClass, findClass and getClassFromJar each take it
	 * again on the same thread. Defining a class can also load its superclass through this loader
	 * while the lock is held. It is also fair.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);

	JarFile jarFile;

	public JarClassLoader(File jarFile, ClassLoader parentClassLoader, List<String> listOfBridgeInterfaces)
			throws MalformedURLException {
		// Passing null makes the bootstrap loader the formal parent. Delegation to
		// parentClassLoader happens only in findClass, after the local cache, bridge names and the
		// jar, so classes in the jar take precedence over the parent's copies.
		super(null);
		this.jarPath = jarFile.toURI().toURL();
		this.parentClassLoader = parentClassLoader;
		/*
		 * The listed interfaces are passed up to the parent classloader.
		 */
		setOfBridgeInterfaces.addAll(listOfBridgeInterfaces);
	}

	public JarClassLoader(File jarFile, List<String> listOfBridgeInterfaces) throws MalformedURLException {
		super(null);
		jarPath = jarFile.toURI().toURL();
		/* The thread's context classloader acts as the parent */
		parentClassLoader = Thread.currentThread().getContextClassLoader();
		/* Add all the bridging classes to the 'keep those for parent' list */
		setOfBridgeInterfaces.addAll(listOfBridgeInterfaces);
	}

	/**
	 * Copies the jar into tmpDir and loads the copy, so that a download over the same file name
	 * never pulls the file from under a live loader.
	 */
	public static JarClassLoader createWithParent(File jarFile, ClassLoader parentClassLoader,
			List<String> listOfBridgeInterfaces, Path tmpDir) throws IOException {
		Path copy = Files.createTempFile(tmpDir, FilenameUtils.getBaseName(jarFile.getName()) + "-", ".jar");
		Files.copy(jarFile.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
		copy.toFile().deleteOnExit();
		return new JarClassLoader(copy.toFile(), parentClassLoader, listOfBridgeInterfaces);
	}

	/**
	 * The jar is opened lazily and then reused by every lookup until unload closes it. There is no
	 * synchronization here, so the loading path relies on the caller's lock.
	 */
	private JarFile getJarFile() throws IOException {
		if (jarFile == null) {
			// toFile decodes the URL, so a path with a space or another escaped character opens.
			jarFile = new JarFile(FileUtils.toFile(jarPath));
		}
		return jarFile;
	}

	/**
	 * unlock() throws IllegalMonitorStateException when the thread holds no hold, as when
	 * lockInterruptibly was interrupted before acquiring. Each call releases one hold count.
	 */
	private void safeUnlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/**
	 * Marks the classloader as unable to load any more classes
	 */
	public void close() throws IOException {
		// This only flips state; the jar stays open until unload. If the thread is interrupted
		// while waiting, state stays RUNNING.
		try {
			lock.lockInterruptibly();
			state = ClassLoaderState.UNLOADED;
		} catch (InterruptedException iex) {
			// restore the interrupt flag
			Thread.currentThread().interrupt();
		} finally {
			safeUnlock();
		}
	}

	/**
	 * Using reflection, we call down into java.lang.ClassLoader and get hold of
	 * its 'classes' vector, then blat the classes out of that.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void clearOutClassLoaderClassesUsingReflection() {

		Field classesField = null;
		Field domainField = null;
		try {
			lock.lockInterruptibly();

			// clear out the classes field of the jar classloader
			classesField = ClassLoader.class.getDeclaredField("classes");
			classesField.setAccessible(true);
			// This relies on the private "classes" field of java.lang.ClassLoader being a Vector.
			// Any failure, including the field being absent or inaccessible, is logged and the
			// classes are left in place.
			List<Class<?>> classesVector = (Vector) classesField.get(this);
			classesVector.clear();

		} catch (InterruptedException iex) {
			// restore the interrupt flag
			Thread.currentThread().interrupt();
		} catch (NoSuchFieldException nsfex) {
			LOGGER.error("JarClassLoader - received NoSuchFieldException " + nsfex);
		} catch (IllegalAccessException iaex) {
			LOGGER.error("JarClassLoader - received IllegalAccessException" + iaex);
		} catch (Exception ex) {
			LOGGER.error("JarClassLoader - received Exception " + ex);
		} finally {
			if (classesField != null) {
				classesField.setAccessible(false);
			}

			if (domainField != null) {
				domainField.setAccessible(false);
			}
			safeUnlock();
		}
	}

	/**
	 * Order matters here. State goes UNLOADED first so concurrent loads return null, then the
	 * cached classes are dropped, then any JarClassLoader parent is unloaded in turn. The jar is
	 * closed in finally even if a step throws; if it was never opened, getJarFile opens it here
	 * only to close it.
	 */
	public void unload() throws IOException {
		// this call is an attempt to clean up all classloaders up until
		// the bootstraploader
		try {
			lock.tryLock();

			state = ClassLoaderState.UNLOADED;

			close();

			/**
			 * have to clear out all the classes in the this jar classloader
			 */
			clearOutClassLoaderClassesUsingReflection();

			// drop all the loaded classes of this classloader
			this.localClasses.clear();
			// loadClass and findClass treat a null map as unloaded and return null.
			this.localClasses = null;

			if (parentClassLoader instanceof JarClassLoader) {
				JarClassLoader parent = (JarClassLoader) parentClassLoader;
				parent.unload();
				parent.close();
			}

			parentClassLoader = null;
		} finally {
			try {
				// close the jar file attached to this classloader
				getJarFile().close();
			} catch (Exception e) {
				// just log it
				LOGGER.warn("error closing jar file: ", e);
			}

			safeUnlock();
		}
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		Class clazz = null;

		try {
			lock.lockInterruptibly();
			if (state == ClassLoaderState.UNLOADED)
				return null;
			clazz = loadClass(name, false);
		} catch (InterruptedException iex) {
			// restore the interrupt flag
			Thread.currentThread().interrupt();
		} finally {
			safeUnlock();
		}
		return clazz;
	}

	/**
	 * This replaces the default parent-first delegation entirely, so every name, platform classes
	 * included, goes through findClass. It returns null rather than throwing when unloaded,
	 * cleared or interrupted.
	 */
	@Override
	protected Class loadClass(String name, boolean resolveIt) throws ClassNotFoundException {
		/*
		 * This is the actual real loader, guarded by the lock.
		 */
		Class clazz = null;

		try {
			lock.lockInterruptibly();
			if (state == ClassLoaderState.UNLOADED) {
				return clazz;
			}

			if (localClasses == null) {
				return clazz;
			}

			clazz = loadClassAndPutIntoLocalClassList(name, resolveIt);

		} catch (InterruptedException iex) {
			LOGGER.info("JarClassLoader.loadClass received an InterruptedException", iex);
			// restore the interrupt flag
			Thread.currentThread().interrupt();
		} finally {
			safeUnlock();
		}
		return clazz;
	}

	/**
	 * This method does the real work of loading the class. The onus is on the
	 * caller to ensure that this method is called from a thread-safe object.
	 * Generally this method is only called from
	 * {@link JarClassLoader#loadClass(String, boolean)}
	 * 
	 * @param name
	 * @param resolveIt
	 * @return
	 * @throws ClassNotFoundException
	 */
	private Class loadClassAndPutIntoLocalClassList(String name, boolean resolveIt) throws ClassNotFoundException {
		Class clazz = null;

		/*
		 * loadClass() is overridden, and findClass() is called instead - this is
		 * the "right" way to do this versus overriding findClass.
		 */

		clazz = findClass(name);

		if (clazz == null) {
			return clazz;
		}

		// only add in to local classes if the class's classloader
		// is myself ie, it's not in a different jar
		if (clazz.getClassLoader() == this) {
			// Only classes defined here are cached, so classes returned by the parent are looked
			// up again on every request. putIfAbsent keeps the first class stored for a name.
			localClasses.putIfAbsent(name, clazz);
		}

		if (resolveIt) {
			resolveClass(clazz);
		}
		return clazz;
	}

	/**
	 * Get a class from the loader.
	 * 
	 * @param className
	 *            the fully qualified package and class name to load.
	 * @return the class loaded.
	 * @throws NoClassDefFoundError
	 * @throws IOException
	 */
	private Class<?> getClassFromJar(final String className) throws NoClassDefFoundError, IOException {
		Class<?> clazz = null;
		JarFile jar = null;

		try {
			// lock for concurrency
			lock.lockInterruptibly();

			if (state == ClassLoaderState.UNLOADED)
				return null;

			/* Convert dots to slashes */
			String slashName = className.replace(DOT_SEP, FWD_SLASH);
			// For example, "com.a.Foo" becomes "com/a/Foo.class", and a nested "com.a.Foo$Bar"
			// becomes "com/a/Foo$Bar.class".
			slashName = slashName + CLASS;

			jar = getJarFile();

			// If a class entry exists, load it, otherwise return null.
			JarEntry entry = jar.getJarEntry(slashName);
			if (entry != null) {
				String cName = slashName.replace(FWD_SLASH, DOT_SEP);
				// cName ends up as the dotted name passed in, with any trailing ".class" stripped.
				// defineClass needs the binary name, not the entry path.
				cName = trimClassFromFullyQualifiedName(className);

				clazz = retrieveClassBytes(cName);
			}
		} catch (IOException ioex) {
			LOGGER.info("JarClassLoader.getClassFromJar received an IOException", ioex);
		} catch (InterruptedException ioex) {
			LOGGER.info("JarClassLoader.getClassFromJar received an InterrupedException", ioex);
			// restore the interrupt flag
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			LOGGER.info("JarClassLoader.getClassFromJar received an Exception", ex);
		} finally {
			// lets also unlock at the end of this method
			safeUnlock();
		}
		return clazz;
	}

	private static String trimClassFromFullyQualifiedName(String fullyQualifiedName) {
		String result = fullyQualifiedName;
		int len = fullyQualifiedName.length();

		if (fullyQualifiedName.endsWith(CLASS)) {
			result = fullyQualifiedName.substring(0, len - CLASS.length());
		}

		return result;
	}

	private Class<?> retrieveClassBytes(String cName) throws IOException {
		Class<?> clazz = null;

		byte[] classByte = null;
		int len = 0;

		// We want all the permissions
		Permissions perms = new Permissions();
		perms.add(new AllPermission());
		// Every class from the jar gets AllPermission under an unsigned code source for jarPath. A
		// new domain is built for each class.
		ProtectionDomain domain = new ProtectionDomain(new CodeSource(jarPath, new CodeSigner[0]), perms);

		classByte = getClassBytes(cName);
		len = classByte.length;

		clazz = defineClass(cName, classByte, 0, len, domain);
		return clazz;
	}

	/**
	 * Given a class name, find the class, checking firstly locally, then the
	 * parent for bridge interfaces, then our attached jar, and finally the
	 * parent
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		Class<?> clazz = null;

		try {
			// make sure this is thread-safe
			lock.lockInterruptibly();

			if (state == ClassLoaderState.UNLOADED) {
				return null;
			}

			if (localClasses == null) {
				return clazz;
			}

			/* First place to check - have we previously loaded the class? */
			if (clazz == null && localClasses.containsKey(name)) {
				clazz = localClasses.get(name);
			}

			/*
			 * Second place is in the bridge interface case. This must happen
			 * after the local lookup.
			 */
			if (clazz == null && setOfBridgeInterfaces.contains(name)) {
				// Bridge names must resolve to the parent's class so that both loaders share one
				// type. A copy defined from the jar would be a distinct class and fail casts
				// across the boundary.
				clazz = parentClassLoader.loadClass(name);
			}
			
			/*
			 * Third place is checking in our known jar file
			 */
			if (clazz == null) {
				clazz = checkIfClassInJar(name);
			}

			/*
			 * Last resort is to pass it up to the parent classloader
			 */
			if (clazz == null && parentClassLoader != null) {
				clazz = parentClassLoader.loadClass(name);
			}
		} catch (InterruptedException iex) {
			LOGGER.info("JarClassLoader.findClass received InterrupedException", iex);
			// restore the interrupt flag
			Thread.currentThread().interrupt();
		} finally {
			// lets also unlock at the end of this method
			safeUnlock();
		}
		return clazz;
	}

	private Class<?> checkIfClassInJar(String name) {
		/*
		 * Any exception from getClassFromJar is logged and suppressed
		 */
		Class clazz = null;

		try {
			clazz = getClassFromJar(name);
		} catch (Exception ex) {
			LOGGER.info("JarClassLoader.checkIfClassInJar received Exception", ex);
		}
		return clazz;
	}

	/**
	 * For this given class name, find the corresponding class using the
	 * getJarFile().
	 *
	 * @param className
	 *            the fully qualified name with package.
	 * @return the class byte code.
	 * @throws IOException
	 */
	private byte[] getClassBytes(String className) throws IOException {
		InputStream is = null;
		byte[] result = null;

		try {
			JarFile jar = getJarFile();
			String slashClassName = className.replace(DOT_SEP, FWD_SLASH);

			JarEntry entry = jar.getJarEntry(slashClassName + CLASS);
			is = jar.getInputStream(entry);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// Reads one byte per call until -1. The entry is assumed present, since
			// getClassFromJar checks it first.
			int nextValue = is.read();
			while (-1 != nextValue) {
				byteStream.write(nextValue);
				nextValue = is.read();
			}
			result = byteStream.toByteArray();
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return result;
	}

	/**
	 * The jar's own resources come first, then the parent's, so that services and manifests the
	 * jar lacks are still found.
	 */
	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		List<URL> list = new LinkedList<URL>();
		URL own = findResourceInJar(name);
		if (own != null) {
			list.add(own);
		}
		if (parentClassLoader != null) {
			list.addAll(Collections.list(parentClassLoader.getResources(name)));
		}
		return Collections.enumeration(list);
	}

	@Override
	protected URL findResource(String name) {
		URL url = findResourceInJar(name);
		if (url == null && parentClassLoader != null) {
			url = parentClassLoader.getResource(name);
		}
		return url;
	}

	/**
	 * For example, jar file "/opt/a.jar" and name "x/y.txt" give "jar:file:/opt/a.jar!/x/y.txt";
	 * null when the jar has no such entry.
	 */
	private URL findResourceInJar(String name) {
		URL url = null;
		try {
			lock.lockInterruptibly();
			if (state == ClassLoaderState.UNLOADED || getJarFile().getJarEntry(name) == null) {
				return null;
			}
			url = new URL(JAR_FILE_PREFIX + jarPath.getFile() + RESOURCE_PREFIX + name);
		} catch (InterruptedException iex) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			LOGGER.debug("JarClassLoader.findResource received IOException", e);
		} finally {
			safeUnlock();
		}
		return url;
	}
}
