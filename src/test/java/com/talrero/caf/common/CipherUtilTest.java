package com.talrero.caf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * CipherUtil with the keys of the bundled cipher data store.
 */
public class CipherUtilTest {

	@Test
	public void mainPrintsAnEncryptedValueThatDecryptsBack() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured as UTF-8 so the non-ASCII input survives the round trip. The finally
		// block puts the real stream back even if main throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			CipherUtil.main(new String[] { "s3cret päss" });
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8").trim();
		assertTrue(printed, printed.startsWith("{AES}"));
		assertTrue(CipherUtil.isEncrypted(printed));
		assertEquals("s3cret päss", CipherUtil.decrypt(printed));
		// a value without the prefix is plain text and passes through
		assertEquals("plain", CipherUtil.decrypt("plain"));
	}

	@Test
	public void hashAndHashEqualsAgree() throws Exception {
		String hash = CipherUtil.hash("password");
		assertTrue(CipherUtil.isHash(hash));
		// Hashing a value that is already a hash returns it unchanged.
		assertEquals(hash, CipherUtil.hash(hash));
		// With the flag true the result differs from the stored hash.
		assertNotEquals(hash, CipherUtil.hash(hash, true));
		assertTrue(CipherUtil.hashEquals(hash, "password"));
		assertFalse(CipherUtil.hashEquals(hash, "passwort"));
		// an unhashed stored value is compared as it is
		assertTrue(CipherUtil.hashEquals("abc", "abc"));
		assertFalse(CipherUtil.hashEquals("abc", "ab"));
		// A null stored value never matches.
		assertFalse(CipherUtil.hashEquals(null, "abc"));
		// values of the old algorithms are still understood
		assertEquals("old", CipherUtil.decrypt(OldCipherUtil.encrypt("old")));
		assertTrue(CipherUtil.hashEquals(OldCipherUtil.hash("old"), "old"));
	}
}
