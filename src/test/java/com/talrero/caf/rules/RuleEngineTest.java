/*
 * Builds a rule with a RuleBuilder that knows one simple object term, user, parses its condition
 * and result from text, writes it to XML and reads it back, then evaluates it against contexts
 * holding a User. The same rule is then edited in a RuleEditor whose default condition builder,
 * taken from the global ExpressionBuilderManager, joins two parts with OR before commit. The other
 * tests check how method calls bind to their receivers after nested parentheses, and that the XML
 * part serialiser loads only part classes. builder() and context() are the shared setup: each rule
 * names the term builder() declares, and each context binds a User under that name.
 */
package com.talrero.caf.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.ExpressionBuilderManager;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor;
import com.talrero.caf.rules.edit.editor.IExpressionPart;
import com.talrero.caf.rules.edit.editor.impl.ConditionExpressionPart;
import com.talrero.caf.rules.edit.editor.impl.ConditionListExpressionBuilder;
import com.talrero.caf.rules.edit.editor.impl.ExpressionBuilderPart;
import com.talrero.caf.rules.edit.editor.impl.NoConfigExpressionBuilder;
import com.talrero.caf.rules.edit.editor.impl.RuleEditor;
import com.talrero.caf.rules.edit.editor.impl.RuleEditorContext;
import com.talrero.caf.rules.edit.editor.impl.XMLExpressionPartSerialiser;
import com.talrero.caf.rules.edit.impl.RuleEditingContext;
import com.talrero.caf.rules.impl.RuleBuilder;
import com.talrero.caf.rules.impl.RuleContext;

/** Rules parsed from text and XML, evaluated against objects, written back to XML, and edited in a session. */
public class RuleEngineTest {
	/**
	 * Plain value object whose getters the rules reach as user.name and user.age.
	 */
	public static class User {
		private final String name;
		private final int age;

		public User(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public String getName() {
			return name;
		}

		public int getAge() {
			return age;
		}
	}

	/**
	 * Each call returns a new builder that has the user term declared, so rules parsed with it may
	 * name user.
	 */
	static RuleBuilder builder() {
		RuleBuilder builder = new RuleBuilder();
		builder.addSimpleObjectTermDef("user");
		return builder;
	}

	/**
	 * Binds a new User under the same name, user, that builder() declares.
	 */
	static RuleContext context(String name, int age) throws RuleException {
		RuleContext context = new RuleContext();
		context.setObject("user", new User(name, age));
		return context;
	}

	/** A rule editing context as an application provides it. */
	static final RuleEditingContext EDITING = new RuleEditingContext() {
		// Every editing session gets a fresh builder with the user term.
		public IRuleBuilder getDefaultRuleBuilder() {
			return builder();
		}

		// Returns the text unchanged, so editor strings compare as written.
		public String localize(IRuleEditingSession session, String s) {
			return s;
		}

		public Object getID() {
			return "test";
		}
	};

	@Test
	public void parsesEvaluatesWritesAndEditsARule() throws Exception {
		RuleBuilder builder = builder();
		IRuleParser parser = builder.getRuleParserInstance();
		IRule rule = builder.createRule();
		// True only when age is above 40 and the name starts with ab.
		rule.setConditionTerm(parser.parseTerm("user.age > 40 and user.name startsWith \"ab\""));
		rule.setResultTerm(parser.parseTerm("\"senior\""));
		rule.getAttributes().put("title", "Seniors & co");

		String xml = builder.toXml(rule);
		IRule loaded = builder.fromXML(xml);
		// Writing the loaded rule again gives the same XML, and the & in the title attribute comes
		// back intact.
		assertEquals(xml, builder.toXml(loaded));
		assertEquals("Seniors & co", loaded.getAttributes().get("title"));
		// The parser's text form writes and as &&, wraps each comparison in parentheses, and turns
		// properties into calls such as user.age().
		assertEquals("((user.age() > 40) && (user.name() startsWith \"ab\"))", parser.toString(loaded.getConditionTerm()));
		RuleContext abe = context("abe", 41);
		loaded.validate(abe);
		assertTrue(loaded.evaluateCondition(abe));
		assertEquals("senior", loaded.evaluateResult(abe));
		// 40 fails the strict > 40, and bea, on the next line, fails the startsWith test.
		assertFalse(loaded.evaluateCondition(context("abe", 40)));
		assertFalse(loaded.evaluateCondition(context("bea", 41)));

		// an editing session on the rule: the condition builder is taken from the manager, the
		// condition is made of two parts joined with OR
		ConditionListExpressionBuilder conditions = new ConditionListExpressionBuilder();
		conditions.setId("conditions");
		conditions.setCategory("condition");
		ExpressionBuilderManager manager = new ExpressionBuilderManager();
		manager.addBuilder(conditions, true);
		// The builder is made the default for its category and the manager made the global
		// instance, which getDefaultBuilder reads on the next line.
		ExpressionBuilderManager.setInstance(manager);
		RuleEditor editor = new RuleEditor(new RuleEditorContext(EDITING,
				ExpressionBuilderManager.getInstance().getDefaultBuilder("condition"),
				new NoConfigExpressionBuilder("junior", "Junior", "\"junior\"")));
		editor.setRule(loaded);
		assertSame(loaded, editor.getRuleEditingSession().getRule());
		conditions.setUseParts(true);
		// In parts mode the two parts below are joined with OR when the editor commits.
		conditions.setJoinType(IExpressionBuilderPartsEditor.JoinType.OR);
		conditions.addPart().setExpression("user.age < 18");
		conditions.addPart().setExpression("user.name == \"kid\"");
		// commit writes the joined condition and the new result into the rule that getRule
		// returns.
		editor.commit();

		IRule edited = editor.getRule();
		// The joined condition text is kept on the rule as the attribute origConditionText.
		assertEquals("user.age < 18 || user.name == \"kid\"", edited.getAttributes().get("origConditionText"));
		// kid, aged 30, matches by name; abe, aged 41, matches neither part.
		assertTrue(edited.evaluateCondition(context("kid", 30)));
		assertFalse(edited.evaluateCondition(context("abe", 41)));
		// The result is now junior even for abe, whose context no longer meets the condition.
		assertEquals("junior", edited.evaluateResult(abe));
	}

	@Test
	public void functionsAfterNestedParenthesesTakeTheirReceiver() throws Exception {
		IRuleParser parser = builder().getRuleParserInstance();
		// Worked: abe joined with be is abebe, whose length is 5.
		assertEquals(true, parser.parseTerm("(user.name.concat(user.name.substring(1)).length == 5)").evaluate(context("abe", 41)));
		// Worked: 41 minus 2 is 39, and its toString gives 39.0, so this arithmetic yields a
		// floating-point value.
		assertEquals(true, parser.parseTerm("((user.age - (1 + 1)).toString == \"39.0\")").evaluate(context("abe", 41)));
	}

	@Test
	public void xmlPartsLoadBackAndNothingElse() throws Exception {
		// The text and attributes hold & and <b>, so saving must escape them for XML.
		ExpressionBuilderPart advanced = new ExpressionBuilderPart("user.age > 40", "Age & more");
		advanced.getAttributes().put("note", "<b>");
		List<IExpressionPart> parts = new ArrayList<IExpressionPart>(Arrays.asList(advanced,
				new ConditionExpressionPart("user.age", "<", "18", "user.age < 18", "Minor", "Age", "18")));
		XMLExpressionPartSerialiser serialiser = new XMLExpressionPartSerialiser();
		String saved = serialiser.saveParts(parts);
		// Loading the saved XML gives parts whose toString matches the originals, order included.
		assertEquals(parts.toString(), serialiser.loadParts(saved).toString());
		// a stored text that names a class other than the parts' is refused
		try {
			// Swapping the part class name in the saved text for java.util.Date must make loading
			// refuse it.
			serialiser.loadParts(saved.replace(ConditionExpressionPart.class.getName(), Date.class.getName()));
			fail("loaded a date");
		} catch (IllegalArgumentException e) {
			assertEquals("Unsupported class: java.util.Date", e.getMessage());
		}
	}
}
