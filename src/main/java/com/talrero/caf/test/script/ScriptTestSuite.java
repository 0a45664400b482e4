/*
 * Gathers the CSS and JavaScript stripper test cases into one named JUnit suite, which runners
 * find through the static suite method.
 */
package com.talrero.caf.test.script;

import com.talrero.caf.test.script.util.CssStripperTest;
import com.talrero.caf.test.script.util.JavascriptStripperTest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Suite of tests for the CAF script package
 */
public class ScriptTestSuite
{
  public static Test suite()
  {
    TestSuite suite = new TestSuite(ScriptTestSuite.class.getName());

    // Wrapping each class in a TestSuite collects its public test methods by reflection; the CSS
    // tests run before the JavaScript tests.
    suite.addTest(new TestSuite(CssStripperTest.class));
    suite.addTest(new TestSuite(JavascriptStripperTest.class));
    return suite;
  }
}
