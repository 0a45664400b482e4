package com.talrero.caf.test.script.util;

import com.talrero.caf.script.util.JavascriptStripper;

import junit.framework.TestCase;

/**
 * Test the removal of comments and whitespace from JavaScript source code.
 */
public class JavascriptStripperTest
  extends TestCase
{
  /**
   * The same input is stripped twice, first with newlines kept for readability and then without,
   * to pin down how block comments and blank lines turn out in each mode.
   */
  public void testSpecial() throws Exception
  {
    JavascriptStripper stripper = JavascriptStripper.stripper();

    // Start by testing with newlines preserved.
    stripper.setNewlinesForReadability(true);
    String markup = stripper.strip(
      "fadein: function(element, msg) {\n" + 
      "  Library.load(\"controls/tooltip\", function() { \n" + 
      "    CAF.Tooltip._fadein(element, msg);\n" + 
      "  });\n" + 
      "  }\n" + 
      "}\n" + 
      "\n" + 
      "/* @script /ui/js/validators/core/core.js */\n" + 
      "\n" + 
      "/**\n" + 
      " * Core validators.\n" + 
      " */\n" + 
      "\n" + 
      "/**\n" + 
      " * Core validators.\n" + 
      " */\n" + 
      "CAF.model = '';");
    // Each line loses its leading indent and the trailing space after "{". Three lines of comments
    // and blank lines are left as three bare newlines.
    assertEquals("fadein:function(element,msg){\n" +
      "Library.load(\"controls/tooltip\",function(){\n" + 
      "CAF.Tooltip._fadein(element,msg);\n" +
      "});\n" + 
      "}\n" +
      "}\n" +
      "\n" +
      "\n" +
      "\n" +
      "CAF.model='';",
                 markup);

    // Now repeat with newlines stripped.
    stripper.setNewlinesForReadability(false);
    // The mode can be switched on an existing stripper; the second strip must use the new setting.
    markup = stripper.strip(
      "fadein: function(element, msg) {\n" + 
      "  Library.load(\"controls/tooltip\", function() { \n" + 
      "    CAF.Tooltip._fadein(element, msg);\n" + 
      "  });\n" + 
      "  }\n" + 
      "}\n" + 
      "\n" + 
      "/* @script /ui/js/validators/core/core.js */\n" + 
      "\n" + 
      "/**\n" + 
      " * Core validators.\n" + 
      " */\n" + 
      "\n" + 
      "/**\n" + 
      " * Core validators.\n" + 
      " */\n" + 
      "CAF.model = '';");
    // With newlines stripped, a newline is still kept after the "}" that closes "fadein" and after
    // the next lone "}", as the expected output shows.
    assertEquals("fadein:function(element,msg){Library.load(\"controls/tooltip\",function(){CAF.Tooltip._fadein(element,msg);});}\n" +
      "}\n" +
      "CAF.model='';",
                 markup);
  }


  /**
   * Built with the default setting, for input on one line: a line comment is dropped together with
   * the space before it, unlike in the CSS stripper, and a block comment is dropped so the
   * statements on either side join.
   */
  public void testSimple() throws Exception
  {
    JavascriptStripper stripper = JavascriptStripper.stripper();

    // Empty input
    assertEquals("", stripper.strip(""));

    // No-op JS
    assertEquals("abc", stripper.strip("abc"));

    // Some doubly-quoted strings that need no changes
    assertEquals("var foo=\" bar \";", stripper.strip(" var foo = \" bar \"; "));

    // Some singly-quoted strings that need no changes
    assertEquals("var foo=' bar ';", stripper.strip(" var foo= ' bar '; "));

    // Some strings that look like regexps that need no changes
    assertEquals("var foo=/ bar /;", stripper.strip(" var foo = / bar /; "));

    // A single-line comment
    assertEquals("var foo=' bar ';",
                 stripper.strip(" var foo = ' bar '; // baz "));

    // A block comment
    assertEquals("var foo=' bar ';var x=y;",
                 stripper.strip(" var foo = ' bar '; /* baz */ var x = y; "));
  }


  /**
   * Lines that end in ";" may lose their newline when newlines are stripped. Lines with no ";"
   * keep one newline, since it may be the only statement separator there.
   */
  public void testMultiline() throws Exception
  {
    JavascriptStripper stripper = JavascriptStripper.stripper();

    // Newlines all around
    stripper.setNewlinesForReadability(true);
    // Runs of blank lines, including ones from CRLF pairs, become a single newline.
    assertEquals("\n" +
                 "var foo=\" bar \";\n" +
                 "var foo=' bar ';\n" +
                 "var foo=/ bar /;\n",
                 stripper.strip("\n\n\n var foo = \" bar \";" +
                             " \r\n\r\n  \r\n var foo= ' bar '; \n\n" +
                             " \n\n var foo = / bar /; \n\n\n"));

    // Now with some comments
    assertEquals("\n" +
                 "var foo=\" bar \";\n" +
                 "\n" +
                 "var foo=' bar ';\n" +
                 "var foo=/ bar /;\n",
                 stripper.strip("\n\n\n var foo = \" bar \";\r\n/* comment */" +
                             "\r\n\tvar foo= ' bar '; // 'nother comment" +
                             "\r\nvar foo = / bar /; // more commentary" +
                             "\n\n\n"));

    // Now, repeat with the non-newline separators in place
    assertEquals("\n" +
                 "var foo=\" bar \"\n" +
                 "var foo=' bar '\n" +
                 "var foo=/ bar /\n",
                 stripper.strip("\n\n\n var foo = \" bar \" \r\n\r\n  \r\n" +
                             " var foo= ' bar ' \n\n \n" + 
                             "\n var foo = / bar / \n\n\n"));

    // Finally, repeat with comments
    assertEquals("\n" +
                 "var foo=\" bar \"\n" +
                 "\n" +
                 "var foo=' bar '\n" +
                 "var foo=/ bar /\n",
                 stripper.strip("\n\n\n var foo = \" bar \"\r\n/* comment */" +
                             "\r\n\tvar foo= ' bar '// 'nother comment" +
                             "\r\nvar foo = / bar / // more commentary" +
                             "\n\n\n"));

    // Switch to newline-stripping
    stripper.setNewlinesForReadability(false);

    // Newlines everywhere
    assertEquals("var foo=\" bar \";" +
                 "var foo=' bar ';" +
                 "var foo=/ bar /;",
                 stripper.strip("\n\n\n var foo = \" bar \";" +
                             " \r\n\r\n  \r\n var foo= ' bar '; \n\n" +
                             " \n\n var foo = / bar /; \n\n\n"));

    // Now with some comments
    assertEquals("var foo=\" bar \";" +
                 "var foo=' bar ';" +
                 "var foo=/ bar /;",
                 stripper.strip("\n\n\n var foo = \" bar \";\r\n/* comment */" +
                             "\r\n\tvar foo= ' bar '; // 'nother comment" +
                             "\r\nvar foo = / bar /; // more commentary" +
                             "\n\n\n"));

    // Now, repeat with the non-newline separators in place
    assertEquals("var foo=\" bar \"\n" +
                 "var foo=' bar '\n" +
                 "var foo=/ bar /\n",
                 stripper.strip("\n\n\n var foo = \" bar \" \r\n\r\n  \r\n" +
                             " var foo= ' bar ' \n\n \n" + 
                             "\n var foo = / bar / \n\n\n"));

    // Finally, repeat with comments
    assertEquals("var foo=\" bar \"\n" +
                 "var foo=' bar '\n" + // newline replaces comment
                 "var foo=/ bar /\n",
                 stripper.strip("\n\n\n var foo = \" bar \"\r\n/* comment */" +
                             "\r\n\tvar foo= ' bar '// 'nother comment" +
                             "\r\nvar foo = / bar / // more commentary" +
                             "\n\n\n"));
  }


  /**
   * A "/" after "=" or "(" starts a regexp literal whose contents are copied as they are. An
   * escaped "\/" must not end it, and an escaped "\[" must not open a character class.
   */
  public void testRegexp() throws Exception
  {
    JavascriptStripper stripper = JavascriptStripper.stripper();

    // A regexp literal, followed by a function call
    assertEquals("var foo=/ bar /.test(baz);",
                 stripper.strip("var foo = / bar /.test( baz );"));

    // A simple regexp
    assertEquals("if(/a/.test(x))\nreturn;",
                 stripper.strip("if (/a/.test(x))\n\treturn;"));

    // A simple regexp with whitespace in the test, which should be removed
    assertEquals("if(/a/.test(x))\nreturn;",
                 stripper.strip("if ( /a/.test( x ) )\n\treturn;"));

    // A regexp ending with an escaped forward slash
    assertEquals("if(/\\//.test(x))\nreturn;",
                 stripper.strip("if ( /\\//.test( x ) )\n\treturn;"));

    // A regexp ending with an escaped open bracket (not a character class)
    assertEquals("if(/\\[/.test(x))\nreturn;",
                 stripper.strip("if ( /\\[/.test( x ) )\n\treturn;"));

    // A couple of escaped characters, plus a period
    assertEquals("if(/\\/\\[.]/.test(x))\nreturn;",
                 stripper.strip("if (/\\/\\[.]/.test(x))\n\treturn;"));
  }


  /**
   * Every symbol given here lets the spaces around it be dropped, and words keep one space between
   * them. Quotes and "/" are left out, since they start strings, regexps and comments.
   */
  public void testSeparators() throws Exception
  {
    JavascriptStripper stripper = JavascriptStripper.stripper();

    // Multiple statement separators
    assertEquals("foo bar baz 1 2 3 a b c",
                 stripper.strip(" foo bar baz 1 2 3 a b c "));

    // Symbols
    assertEquals("!%&()*+.,-:;<=>?^{|}~",
                 stripper.strip(" ! % & ( ) * + . , - : ; < = > ? ^ { | } ~ "));

    // Pairs of characters, none of which should be treated in any special way
    assertEquals("a!a%a&a(a)a*a+a.a,a-a:a;a<a=a>a?a^a{a|a}a~a",
                 stripper.strip(" a ! a % a & a ( a ) a * a + a . a , a - a : a ; "
                             + "a < a = a > a ? a ^ a { a | a } a ~ a "));
  }
}
