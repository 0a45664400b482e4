package com.talrero.caf.test.script.util;

import com.talrero.caf.script.util.CssStripper;

import junit.framework.TestCase;

/**
 * Test the removal of comments and whitespace from CSS source code.
 */
public class CssStripperTest
  extends TestCase
{
  /**
   * Each case holds on one line, so only spaces are in play: spaces around punctuation go, one
   * space between words stays, and quoted text keeps its inner spaces.
   */
  public void testSimple() throws Exception
  {
    CssStripper stripper = CssStripper.stripper();

    // Empty input
    assertEquals("", stripper.strip(""));

    // No-op CSS
    assertEquals("abc", stripper.strip("abc"));

    // Some doubly-quoted strings that need no changes
    assertEquals("foo :url(\" bar \");",
                 stripper.strip(" foo : url ( \" bar \" ) ; "));

    // Some singly-quoted strings that need no changes
    assertEquals("foo :url(' bar ');",
                 stripper.strip(" foo : url ( ' bar ' ) ; "));

    // unquoted url()
    assertEquals("foo :url(http://bar);",
                 stripper.strip(" foo : url ( http:// bar ) ; "));
    
    // A single-line comment
    assertEquals("foo :url(' bar ');//baz",
                 stripper.strip(" foo : url ( ' bar ' ) ; // baz "));
    
    // A block comment
    assertEquals("foo :url(' bar ');background-color :#fff",
                 stripper.strip(" foo : url ( ' bar ' ) ; /* baz */ "
                             + "background-color : #fff "));
    
    // A rule block
    assertEquals("a b c{foo :url(\" bar \");}",
                 stripper.strip(" a b c { foo : url ( \" bar \" ) ; } "));
    
    // Selector combinators and symbols
    assertEquals("a+b>c .d #e :f [g] h i(j) k{foo :url(\" bar \");}",
                 stripper.strip(" a + b > c .d #e :f [ g ] h i( j ) k { "
                             + "foo : url ( \" bar \" ) ; } "));
  }


  /**
   * Every CRLF becomes a bare LF, and a line left empty by a removed block comment still keeps its
   * newline.
   */
  public void testMultiline() throws Exception
  {
    CssStripper stripper = CssStripper.stripper();

    // Some no-op multi-line code mixed with comments
    assertEquals("\n\na b c{\nfoo:url(\" bar \");\n\n-x-x:-y-y\n}\n",
                 stripper.strip("\r\n/*** comment 1 ***/\r\n\r\na b c {\r\n\t"
                             + "foo: url(\" bar \");\r\n/* comment 2 */\r\n\t"
                             + "-x-x: -y-y\r\n}\r\n\r\n"));
  }


  /**
   * The expected output keeps a space before # * - . : [ _ and after % ) * - ] _, so the stripper
   * does not treat every symbol as a separator.
   */
  public void testSeparators() throws Exception
  {
    CssStripper stripper = CssStripper.stripper();

    // Multiple statement separators
    assertEquals("foo bar baz 1 2 3 a b c",
                 stripper.strip(" foo bar baz 1 2 3 a b c "));

    // Symbols
    assertEquals("!\" \"#$%&' '(*)+.,-/:;<=>?@[\\\\]^_`{|}~",
                 stripper.strip(" ! \" \" # $ % & ' ' ( * ) + . , - / : ; "
                             + "< = > ? @ [ \\\\ ] ^ _ ` { | } ~ "));

    // Pairs of characters, none of which should be treated in any special way
    // except the quoting around " a ', which should be preserved
    assertEquals("a!a\" a \"a #a$a% a&a' a 'a(a) a * a+a,a - a .a/a :a;a<a=a>a" +
                 "?a@a [a\\\\a] a^a _ a`a{a|a}a~a",
                 stripper.strip(" a ! a \" a \" a # a $ a % a & a ' a ' a ( a ) "
                             + "a * a + a , a - a . a / a : a ; a < a = a > a "
                             + "? a @ a [ a \\\\ a ] a ^ a _ a ` a { a | a } "
                             + "a ~ a "));
  }
}
