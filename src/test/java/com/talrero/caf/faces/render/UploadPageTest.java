/*
 * Posts multipart uploads through the upload page and checks what the bean received and which
 * validator messages came back. The page's validator accepts only txt files up to 64 bytes. The
 * second test builds an empty multipart part directly, without a request, to check how the wrapper
 * reports missing bytes.
 */
package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.faces.servlet.MultipartWrapper;
import com.talrero.caf.test.Pages;

import java.io.ByteArrayInputStream;

import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.junit.Test;

/**
 * A multipart post through FileInput gives the bean the file; FileValidator refuses a wrong
 * extension and a file that is too large.
 */
public class UploadPageTest {
	@Test
	public void uploadsAFileAndRefusesAWrongOne() throws Exception {
		Pages browser = new Pages();
		browser.get("/render/upload.xhtml");

		// The arguments are the file field, file name, content type and content, followed by the
		// ordinary form fields.
		String ok = browser.upload("/render/upload.xhtml", "jsf:f:file", "a.txt", "text/plain", "hello file",
				"jsf:f:send", "Send");
		// The bean reports name:size:content, and "hello file" is 10 bytes.
		assertEquals("a.txt:10:hello file", Pages.text(ok, "jsf:f:received"));

		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 20; i++)
			big.append("line ").append(i).append('\n');
		String refused = browser.upload("/render/upload.xhtml", "jsf:f:file", "b.csv", "text/csv", big.toString(),
				"jsf:f:send", "Send");
		String messages = Pages.text(refused.replace("</li>", " "), "jsf:f:msgs");
		assertTrue(messages, messages.contains("Only files with these extensions are accepted: txt"));
		assertTrue(messages, messages.contains("larger than the largest size accepted (64 Bytes)"));
		// With both validators failing, the bean receives no file.
		assertEquals("", Pages.text(refused, "jsf:f:received"));
	}

	@Test
	public void aPartWithoutBytesHasNoString() throws Exception {
		MultiPartInputStreamParser parser = new MultiPartInputStreamParser(new ByteArrayInputStream(new byte[0]),
				"multipart/form-data; boundary=x", null, null);
		// The part is created on a parser over an empty stream, so it never receives any bytes.
		MultipartWrapper file = new MultipartWrapper(parser.new MultiPart("file", "a.txt"));
		// getString returns null, not an empty string, both with a charset and with the default.
		assertNull(file.getString("UTF-8"));
		assertNull(file.getString());
	}
}
