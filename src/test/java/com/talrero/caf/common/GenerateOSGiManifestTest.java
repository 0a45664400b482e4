/*
 * Checks that GenerateOSGiManifest adds bundle headers to archives built on the fly in a temporary
 * folder. A compiled class of this project is zipped into a jar, the generator runs on it, and the
 * manifest's main attributes are read back; a second run on the same jar must return false. The
 * test then builds a war holding the same class under WEB-INF/classes, a web.xml, a portlet.xml
 * and a nested jar whose web fragment names a listener. It checks the bundle name, the class path,
 * the context path and the packages imported for the classes those descriptors name.
 */
package com.talrero.caf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GenerateOSGiManifest writes bundle headers into a small jar and a small war.
 */
public class GenerateOSGiManifestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesBundleHeadersForAJarAndAWar() throws Exception {
		// a class of this project (package com.talrero.caf.common) serves as content
		byte[] clazz;
		// Real class bytes give the generator a package to find and export; because they are read
		// from this class's own package, the entry paths below must be com/talrero/caf/common.
		try (InputStream in = StringTools.class.getResourceAsStream("StringTools.class")) {
			clazz = in.readAllBytes();
		}
		File jar = zip("util.jar", "com/talrero/caf/common/StringTools.class", clazz);
		assertTrue(GenerateOSGiManifest.doOSGiManifestGeneration(jar.getPath(), false, new HashMap<String, Object>()));
		Attributes main = manifest(jar);
		// The symbolic name is built from the archive type and the file name without its
		// extension: util.jar gives mws.jar.util, and Hello.war below gives mws.war.Hello.
		assertEquals("mws.jar.util", main.getValue("Bundle-SymbolicName"));
		// Export-Package may carry attributes after a semicolon, so only its first clause is
		// compared.
		assertEquals("com.talrero.caf.common", main.getValue("Export-Package").split(";")[0]);
		assertEquals("1.0", main.getValue("MwS-Default-Manifest-Bnd-Config-Version"));
		// the manifest is up to date now
		assertFalse(GenerateOSGiManifest.doOSGiManifestGeneration(jar.getPath(), false, new HashMap<String, Object>()));

		String webXml = "<web-app><servlet><servlet-name>s</servlet-name>"
				+ "<servlet-class>org.example.remote.HelloServlet</servlet-class></servlet></web-app>";
		String fragment = "<web-fragment><listener><listener-class>org.example.fragment.StartListener</listener-class></listener></web-fragment>";
		// The fragment jar is built first and its bytes are nested as WEB-INF/lib/fragment.jar, so
		// the generator must look inside a jar within the war.
		File lib = zip("fragment.jar", "META-INF/web-fragment.xml", fragment.getBytes(StandardCharsets.UTF_8));
		File war = zip("Hello.war", "WEB-INF/classes/com/talrero/caf/common/StringTools.class", clazz,
				"WEB-INF/web.xml", webXml.getBytes(StandardCharsets.UTF_8), "WEB-INF/portlet.xml", "<portlet-app/>".getBytes(StandardCharsets.UTF_8),
				"WEB-INF/lib/fragment.jar", Files.readAllBytes(lib.toPath()));
		assertTrue(GenerateOSGiManifest.doOSGiManifestGeneration(war.getPath(), false, new HashMap<String, Object>()));
		main = manifest(war);
		assertEquals("mws.war.Hello", main.getValue("Bundle-SymbolicName"));
		// Both the classes folder and the nested jar are on the bundle class path, in that order.
		assertEquals("WEB-INF/classes,WEB-INF/lib/fragment.jar", main.getValue("Bundle-ClassPath"));
		// a portlet application's context path is lower case
		assertEquals("/hello", main.getValue("Web-ContextPath"));
		// the servlet class named in web.xml is imported
		assertTrue(main.getValue("Import-Package"), main.getValue("Import-Package").contains("org.example.remote"));
		// and so is the listener class named in the web fragment of a jar in WEB-INF/lib
		assertTrue(main.getValue("Import-Package"), main.getValue("Import-Package").contains("org.example.fragment"));
	}

	/**
	 * Writes a zip from alternating String name and byte[] content arguments; with an odd count,
	 * the last name has no content and indexing past the array end throws.
	 */
	private File zip(String name, Object... entries) throws Exception {
		File file = new File(tmp.getRoot(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write((byte[]) entries[i + 1]);
				out.closeEntry();
			}
		}
		return file;
	}

	/**
	 * Opens and closes the archive on each call, so each assertion sees the manifest as last
	 * written.
	 */
	private static Attributes manifest(File file) throws Exception {
		try (JarFile jar = new JarFile(file)) {
			return jar.getManifest().getMainAttributes();
		}
	}
}
