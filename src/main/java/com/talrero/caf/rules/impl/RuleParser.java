package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IFunction;
import com.talrero.caf.rules.ILogicalOp;
import com.talrero.caf.rules.INumericOperator;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;
import com.talrero.caf.rules.RulesTools;
import com.talrero.caf.rules.impl.constant.BindingExpressionConstant;
import com.talrero.caf.rules.impl.constant.ObjectArrayConstant;
import com.talrero.caf.rules.impl.constant.StringConstant;
import com.talrero.caf.rules.impl.logicalOp.AndLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.OrLogicalOp;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Parses a rule. <p>
 *
 *
 */
public class RuleParser implements IRuleParser {

	//---------------------------------------------------------------------------
	// Static

	/**
	 * Marker used to replace a space in a string that should not be split.
	 */
	private static final String QUOTED_SPACE = "%%%";

	//---------------------------------------------------------------------------
	// Members

	private IRuleBuilder m_ruleBuilder;
	private ITermHandler m_handler;

	//---------------------------------------------------------------------------
	// Constructor

	public RuleParser( IRuleBuilder ruleBuilder ) {
		m_ruleBuilder = ruleBuilder;
	}

	//---------------------------------------------------------------------------
	// IRuleParser

	public void setTermHandler( ITermHandler termHandler ) {
		m_handler = termHandler;
	}

	/**
	 * Parse a term string into a term tree. An empty string yields an
	 * empty string constant term.
	 * 
	 * @param term The term to be parsed.
	 * @return Returns the parsed term.
	 * @throws RuleParseException Thrown if an error occurs parsing the term.
	 * @throws RuleException Thrown if an error occurs.
	 */
	public ITerm parseTerm( String term ) throws RuleParseException, RuleException {
		// Null or empty input never reaches the handler and yields a new term built from the
		// "string" constant definition.
		if( RulesTools.isEmpty(term) ) {
			ITermDef termDef = m_ruleBuilder.getConstantDef( "string" );
			return m_ruleBuilder.createTerm( termDef );
		}

		// The default handler is kept in m_handler, so later calls reuse the same handler; onStart
		// is expected to reset it.
		if( m_handler == null )
			m_handler = new TermHandler( m_ruleBuilder );
		m_handler.onStart( term );

		// prep for parsing
		Set<String> logicalOps = getAvailableTermDefs( m_ruleBuilder.getLogicalOps() );
		Set<String> numericOps = getAvailableTermDefs( m_ruleBuilder.getNumericOps() );
		Set<String> comparators = getAvailableTermDefs( m_ruleBuilder.getComparators() );
		Set<String> functions = getAvailableTermDefs( m_ruleBuilder.getFunctions() );
		Set<String> objects = getAvailableTermDefs( m_ruleBuilder.getTermObjectRefs() );

		char c;
		String token;
		int charPos = 0;

		// Protect string constants inside strings from tokenization
		String[] result = tokenize( term, "\\s", " " );

		// tokenize each word
		for( int index=0; index < result.length; index++ ) {
			// Get the next word
			token = result[index];
			// A bare "()" carries no term and adds nothing to charPos.
			if( RulesTools.isEmpty(token) || "()".equals(token))
				continue;

			// Get the first character 
			c = token.charAt( 0 );

			// Determine if the term starts with zero or more parens.
			int closeScope = 0;
			// Each leading '(' opens one scope at the same charPos before the token is classified.
			while( c == '(' ) {
				// Advance to the next position
				m_handler.onScopeStart( charPos );

				// Strip the open scope from the term.
				token = token.substring(1);

				// Advance the character.
				c = RulesTools.isEmpty(token) ? (char)0 : token.charAt( 0 );
			}

			// Determine if the term ends with zero or more parens.
			while( !RulesTools.isEmpty(token) && (token.charAt(token.length()-1) == ')') ) {
				// Strip the close scope(s) from the term.
				closeScope++;

				// Advance the character.
				token = token.substring( 0, token.length()-1 );
			}
			
			// Determine what type of term we have.
			if( RulesTools.isEmpty(token) ) {
				// Deal with a term with multiple consecutive parens. E.g. "())". 
				
			} else if( (c == '#') && (token.length() > 3) && token.startsWith("#{") ) {
				// Binding expression constant
				m_handler.onBindingExpression( token, charPos );
				
			} else if( (c == '"') || (c == '\'') || (c == '[') || Character.isDigit(c) ||
			   "true".equals(token) || "false".equals(token) ) {
				// String constant, number constant, object constant, true/false constant
				m_handler.onConstant( token, charPos );

			} else if( logicalOps.contains(token) ) {
				// Logical operation...e.g., And or Or
				m_handler.onLogicalOp( token, charPos );

			} else if( numericOps.contains(token) ) {
				// Numeric operation
				m_handler.onNumericOp( token, charPos );
			
			} else if( comparators.contains(token) ) {
				// Comparator
				m_handler.onComparator( token, charPos );

			} else if( functions.contains(token) || (c == '.') ) {
				// if it starts with a '.' then it is a class method. otherwise its a global method.
				boolean isGlobal = c != '.';

				// Strip out the period as it is no longer needed
				if( ! isGlobal ) {
					// A leading '.' marks a method called on the preceding term; the dot is
					// removed before onFunction, and charPos then advances by the shorter length.
					token = token.substring(1);
				}

				// Functions
				m_handler.onFunction( token, charPos, isGlobal );

			} else if( objects.contains(token) ) {
				// Object reference
				m_handler.onObject( token, charPos );

			} else {
				// Variable
				m_handler.onVariable( token, charPos );
			}

			// Deal with zero or more closing parens
			while( closeScope-- > 0 ) {
				// Closing scopes are reported after the token itself, so "a))" yields the variable
				// and then two scope stops.
				m_handler.onScopeStop( charPos );
			}
			
			// Advance the character position
			charPos += token.length() + 1;		// Account for space character
		}

		m_handler.onEnd();
		
		return m_handler.getTerm();
	}

	/**
	 * Gets the set of parsable terms based on the specified term definitions.
	 * 
	 * @param termDefs Maps key=type, value=ITermDef.
	 * 
	 * @return Returns a set of parsable terms based on the specified term definitions.
	 */
	protected Set<String> getAvailableTermDefs( Map<String,ITermDef> termDefs ) throws RuleException {
		Set<String> set = new HashSet<String>();

		for( Iterator<ITermDef> it=termDefs.values().iterator(); it.hasNext(); ) {
			ITermDef termDef = it.next();
			String[] terms = termDef.getParseableTerms();
			if( terms != null ) {
				for( int index=0; index < terms.length; index++ )
					set.add( terms[index] );
			}
		}

		return set;
	}

	/**
	 * Convert a term tree into a string representation.
	 * 
	 * @param term The rule's root term.
	 * 
	 * @throws RuleException Thrown if an error occurs.
	 */
	public String toString( ITerm term )  throws RuleParseException, RuleException {
		StringBuffer buffer = new StringBuffer();
		toString( term, buffer );
		return buffer.toString();
	}
	
	/**
	 * Helper method to convert a term into a string representation.
	 * 
	 * @param term The term to be converted.
	 * @param buffer The buffer to put the term into.
	 * 
	 * @throws RuleException Thrown if an error occurs.
	 */
	protected void toString( ITerm term, StringBuffer buffer ) throws RuleException {
		// Leaf terms print as plain text; functions print as "target.name(args)" with the first
		// child as target, and the other children are separated by "; ".
		Collection<ITerm> terms = term.getTerms();
		if( (terms == null) || terms.isEmpty() ) {
			buffer.append( getText(term) );

		} else if( term instanceof IFunction ) {
			ITerm[] termArray = terms.toArray( new ITerm[terms.size()] );

			// Print the first term first
			toString( termArray[0], buffer );
			buffer.append( '.' );

			// Print the function name and starting paren
			buffer.append( getText(term) );
			buffer.append( '(' );

			// Print the rest of the terms
			for( int childIndex=1; childIndex < termArray.length; childIndex++ ) {
				if( childIndex > 1 ) buffer.append( "; " );
				toString( termArray[childIndex], buffer );				
			}

			// Print the close paren
			buffer.append( ')' );
			
		} else if( (term instanceof ILogicalOp) && (term.getTermDef().getNumberOfRequiredChildTerms() == 1) ) {
			// A logical operator that takes one child, such as a negation, prints its text before
			// the child: "(op child)".
			printTerm( term, buffer, true );

		} else {
			printTerm( term, buffer, false );
		}
	}

	/**
	 * Wraps the children in brackets for object arrays, otherwise in parens. With prePrint false,
	 * one child prints "(a op)" except for And/Or, which print "(a)"; two children print "(a op
	 * b)"; three or more print "(a op b op c)".
	 */
	private void printTerm( ITerm term, StringBuffer buffer, boolean prePrint ) throws RuleException {
		Collection<ITerm> terms = term.getTerms();
		// An empty child list is not expected here, because toString sends those terms to getText
		// instead.
		int size = terms.size();

		// Print open parens
		buffer.append( term instanceof ObjectArrayConstant ? '[' : '(' );

		// If the string representation for the term should be printed before the term
		if( prePrint ) {
			// Print the string representation for the term
			buffer.append( getText(term) );
			buffer.append( ' ' );
		}

		// Print each of the terms
		int index = 1;
		for( Iterator<ITerm> it=terms.iterator(); it.hasNext(); index++ ) {
			// Get the next term
			ITerm nextTerm = it.next();

			// Print the term
			toString( nextTerm, buffer );

			if( ! prePrint ) {
				if( size == 1 ) {
					// If the term is not an and/or operator..then add the string representation for the term
					if( ! ((term instanceof AndLogicalOp) || (term instanceof OrLogicalOp)) ) {
						buffer.append( ' ' );
						buffer.append( getText(term) );
					}
					
				} else if( size == 2) {
					if( index == 1 ) {
						buffer.append( ' ' );
						buffer.append( getText(term) );
						buffer.append( ' ' );
					}

				} else if( it.hasNext() ) {
					// Insert the string for the term
					buffer.append( ' ' );
					buffer.append( getText(term) );
					buffer.append( ' ' );
				}
			}
		}

		// Print close parens
		buffer.append( term instanceof ObjectArrayConstant ? ']' : ')' );
	}

	/**
	 * Returns the appropriate textual representation of the specified term.
	 * 
	 * @param term The term.  May not be null.
	 * 
	 * @return Returns the appropriate textual representation of the specified term.
	 * @throws RuleException Thrown if an error occurs.
	 */
	protected String getText( ITerm term ) throws RuleException {
		IVariableInfo varInfo = term.getVariableInfo();
		// An enabled variable binding replaces the term's own text with the variable name.
		if( term.supportsVariables() && (varInfo != null) && varInfo.isEnabled() ) {
			return varInfo.getName();

		} else if( term instanceof IConstant ) {
			IConstant constant = (IConstant) term;
			// Only plain string constants are requoted; binding expressions print raw so "#{...}"
			// round-trips.
			return (constant instanceof StringConstant) && !(constant instanceof BindingExpressionConstant) ? 
			   '"' + String.valueOf(constant.getConstant()) + '"' :
			   String.valueOf( constant.getConstant() );

		} else if( (term instanceof ILogicalOp) || (term instanceof INumericOperator) ) {
			ITermDef termDef = term.getTermDef();
			String[] terms = termDef.getParseableTerms();
			// The last parseable spelling is the one printed, so the order of getParseableTerms
			// decides the output form.
			return terms[terms.length-1];

		} else if( term instanceof ITermObjectReference ) {
			ITermObjectReference tor = (ITermObjectReference) term;
			return tor.getObjectName();

		} else {
			// Any other term with no children, such as a comparator or function, has no text form
			// and fails here.
			throw new RuleException( "POP.015.0016" );
		}
	}

	//---------------------------------------------------------------------------
	// Static Methods

	public static String[] tokenize( String term, String separatorExpr, String separatorChar ) throws RuleException {
		// Protect string constants inside strings from tokenization
		term = preProcessTerm( term, separatorExpr );

		// Split the preprocessed term into it's primary components 
		String[] results = term.split( separatorExpr );

		// Replace all of the quoted spaces with the original space character
		for( int index=0; index < results.length; index++ ) {
			String result = results[index];

			// If the result contains any quoted spaces, then replace them with the space character
			if( result.indexOf("%%%") != -1 ) {
				result = result.replaceAll( "%%%", separatorChar );
				results[index] = result;
			}
		}

		return results;
	}

	
	/**
	 * Rewrites the text so that a plain split on separatorExpr yields tokens: quoted, bracketed
	 * and #{...} spans are copied whole with their spaces masked, and spaces are inserted around
	 * parens, semicolons and member dots.
	 */
	private static String preProcessTerm( String text, String separatorExpr ) throws RuleException {
		text = text.trim();
		StringBuffer buffer = new StringBuffer();
		int size = text.length();

		for( int index=0; index < size; index++ ) {
			char c = text.charAt( index );

			boolean addPostSpace = false;

			if( c == '\'' ) {
				// Single-quoted string constant
				index = scan( text, '\'', index, buffer, separatorExpr, true );
			} else if( c == '[' ) {
				// Object constant: "[abc]"
				index = scan( text, ']', index, buffer, separatorExpr, true );

			} else if( c == '"' ) {
				// String constant
				index = scan( text, '"', index, buffer, separatorExpr, true );
				
			} else if( (c == '#') && ( (index+2) < size) && (text.charAt(index+1) == '{')) {
				// Binding expression constant
				buffer.append( ' ' );
				// The spaces added on both sides isolate a binding expression as its own token
				// even when it touches other text, e.g. "a#{x}" becomes "a #{x} ".
				index = scan( text, '}', index, buffer, separatorExpr, true );
				buffer.append( ' ' );
				
			} else {
				// A space goes before '(' and after ')', so "f(a)" becomes "f (a) " and parens
				// stay attached to their operand, where parseTerm strips and counts them.
				if( c == '(' ) {
					buffer.append( ' ' );
				} else if( c == ')' ) {
					addPostSpace = true;
				} else if( c == ';' ) {
					buffer.append( ' ' );
					addPostSpace = true;
				} else if( c == '.' ) {
					// A dot cannot start the text, since a leading '.' would have no object to
					// call the method on.
					if( index == 0 ) {
						throw new RuleParseException( text, index );						
					} else {
						char prevChar = text.charAt( index-1 );
						// A dot after a digit is a decimal point and stays in the number;
						// otherwise it starts a method token, e.g. "x.len" becomes "x .len".
						if( ! Character.isDigit(prevChar) ) {
							buffer.append( ' ' );						
						}
					}
				}

				buffer.append( c );
				
				if( addPostSpace ) buffer.append( ' ' );
			}
		}

		return buffer.toString().trim();
	}

	/**
	 * Copies the span from the opening char at currentIndex through the first later scanChar into
	 * buffer, with every separator match replaced by QUOTED_SPACE, and returns the index of the
	 * closing char. The opening char itself is never tested as the closer, so "''" closes at index
	 * 1.
	 */
	private static int scan( String text, char scanChar, int currentIndex, StringBuffer buffer, String separatorExpr, boolean requireChar ) throws RuleException {
		int i;
		int size = text.length();
		char c;

		i = currentIndex;
		
		c = text.charAt( currentIndex );
		if( (currentIndex+1) < size ) {
			c = text.charAt(++currentIndex);
		}
		
		while( ((currentIndex+1) < size) && (c != scanChar) ) {
			// The string is not finished...keep scanning
			c = text.charAt(++currentIndex);
		}

		// If the text ends before scanChar is found, c holds the last character, so an
		// unterminated constant such as "'abc" fails here instead of swallowing the rest silently.
		if( requireChar && (c != scanChar) ) {
			throw new RuleException( "POP.015.0029", new Object[] { String.valueOf(scanChar) } ); //$NON-NLS-1$
		}
		
		String substring = text.substring( i, currentIndex+1 );
		// Separators inside the constant become markers so the later split keeps the constant as
		// one token; tokenize turns the markers back into separatorChar.
		substring = substring.replaceAll( separatorExpr, QUOTED_SPACE );

		buffer.append( substring );

		return currentIndex;
	}

}
