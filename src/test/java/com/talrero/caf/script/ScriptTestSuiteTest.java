package com.talrero.caf.script;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

import com.talrero.caf.test.script.ScriptTestSuite;

import junit.framework.Test;

/** Runs the JUnit 3 suite of the stripper tests (kept in the main code) under JUnit 4. */
@RunWith(AllTests.class)
public class ScriptTestSuiteTest {
	/**
	 * The AllTests runner calls this static suite() method, so its name and signature must stay.
	 */
	public static Test suite() {
		return ScriptTestSuite.suite();
	}
}
