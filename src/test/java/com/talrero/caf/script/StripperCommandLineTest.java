/*
 * Runs the main method of each stripper in a separate JVM with the test's class path, passing a
 * folder holding a script or a single stylesheet. It then reads the files back and compares them
 * with the expected stripped text, showing the strippers rewrite files in place.
 */
package com.talrero.caf.script;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talrero.caf.script.util.CssStripper;
import com.talrero.caf.script.util.JavascriptStripper;

/** The stripper command lines strip the files (or directories) named by their arguments in place. */
public class StripperCommandLineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Starts java from the running JVM's home with the same class path, so the child sees the
	 * compiled stripper classes; inheritIO shows its output, and waitFor blocks until the process
	 * exits with status 0.
	 */
	private static void run(Class<?> main, File arg) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName(), arg.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void stripsFilesInPlace() throws Exception {
		File dir = tmp.newFolder("js");
		File js = new File(dir, "a.js");
		Files.write(js.toPath(), "/* note */\nvar x = 1 ; // done\n".getBytes(StandardCharsets.UTF_8));
		File css = tmp.newFile("b.css");
		Files.write(css.toPath(), "a b , c { color : red ; } /* x */\n".getBytes(StandardCharsets.UTF_8));

		// The folder, not a.js itself, is passed, so the stripper must find the file inside it.
		run(JavascriptStripper.class, dir);
		run(CssStripper.class, css);

		// The script loses both comments and the spaces around = and ;, keeping its line breaks;
		// the stylesheet keeps the space before "color :" but drops those around the comma, braces
		// and semicolon.
		assertEquals("\nvar x=1;\n", read(js));
		assertEquals("a b,c{color :red;}\n", read(css));
	}
}
