/*
 * Parses rule text with the parser of a shared builder and evaluates each term against a context
 * holding a user name and age, checking the results of comparators and operators. It then checks
 * that each failure, whether loading XML, parsing, validating or evaluating, throws a
 * RuleException with exactly the expected message. assertError runs each failing step as a lambda
 * through the Call interface and fails the test when nothing is thrown.
 */
package com.talrero.caf.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.talrero.caf.rules.impl.RuleBuilder;
import com.talrero.caf.rules.impl.RuleContext;
import com.talrero.caf.rules.impl.comparator.MatchesComparator;

/** Rules of the comparators and operators, and the error paths of parsing, loading and evaluating rules. */
public class RuleFaultsTest {
	private final RuleBuilder builder = RuleEngineTest.builder();

	/**
	 * The text is parsed again on every call and evaluated against a fresh context, so no state
	 * carries between assertions; the result is an Object, so it is compared with the boxed
	 * Boolean true or false.
	 */
	private Object eval(String text, String name, int age) throws Exception {
		return builder.getRuleParserInstance().parseTerm(text).evaluate(RuleEngineTest.context(name, age));
	}

	@Test
	public void comparatorsAndOperators() throws Exception {
		// the pattern of "matches" is the right operand, unless the arguments are reversed
		assertEquals(true, eval("user.name matches \"^a.e$\"", "abe", 1));
		assertEquals(false, eval("user.name matches \"^b\"", "abe", 1));
		// The reverse order is a static setting, so the finally block resets it even when the
		// assertion fails; otherwise every later test would take the pattern from the left
		// operand.
		MatchesComparator.setArgumentsReverseOrder(true);
		try {
			assertEquals(true, eval("\"^a.e$\" matches user.name", "abe", 1));
		} finally {
			MatchesComparator.setArgumentsReverseOrder(false);
		}
		// booleans count as 1 and 0 on both sides of an operator
		assertEquals(true, eval("(true + true) == 2", "abe", 1));
		assertEquals(true, eval("(true - false) == 1", "abe", 1));
		assertEquals(true, eval("user.age >= 41 and user.age <= 41 and user.age != 40", "abe", 41));
		assertEquals(true, eval("[1, 2, 3] contains 2 and user.name doesNotStartWith \"b\"", "abe", 41));
		// The empty name makes isEmpty true, so the "or" holds although the age 41 is not below 0.
		assertEquals(true, eval("user.name isEmpty or user.age < 0", "", 41));
	}

	@Test
	public void errorsCarryTheirMessages() throws Exception {
		IRuleParser parser = builder.getRuleParserInstance();
		assertError("Expected the element <rule>, but found <rules>.", () -> builder.fromXML("<rules/>"));
		assertError("The element <result> is missing or not unique.",
				() -> builder.fromXML("<rule><condition><boolean constant='true'/></condition></rule>"));
		assertError("Syntax error at character 13 of the rule \"(user.age > 40\".", () -> parser.parseTerm("(user.age > 40"));
		assertError("Missing closing character \".", () -> parser.parseTerm("user.name == \"abe"));
		assertError("The term requires 2 child terms, but has 1.", () -> parser.parseTerm("user.age >").validate(new RuleContext()));
		// A new RuleContext holds no objects, so resolving "user" fails during evaluation.
		assertError("The object \"user\" cannot be found in the rule context.",
				() -> parser.parseTerm("user.age > 3").evaluate(new RuleContext()));
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so builder and parser calls fit as
	 * lambdas.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * fail throws an AssertionError, which the RuleException catch does not take, so a call that
	 * succeeds still fails the test; any other exception type propagates out of the test.
	 */
	private static void assertError(String message, Call call) throws Exception {
		try {
			call.run();
			fail("no error: " + message);
		} catch (RuleException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
