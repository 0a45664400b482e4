package com.talrero.caf.rules.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IComparator;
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
import com.talrero.caf.rules.impl.comparator.AssignmentComparator;
import com.talrero.caf.rules.impl.logicalOp.SemiColonLogicalOp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of an ITermHandler. This handler creates default
 * implementations of all available terms and assumes there is always only one
 * instance of each term in the classpath.
 */
public class TermHandler implements IRuleParser.ITermHandler {
	/**
	 * Used to look up term definitions and, in most create methods, to build the term instances.
	 */
	private IRuleBuilder m_ruleBuilder;

	private String m_text;

	/**
	 * Tokens collected in callback order by the on* methods; getTerm turns this flat list into a
	 * tree.
	 */
	private List<Token> m_tokenList;

	/**
	 * Cursor into the tree while getTerm runs: the node the next token is tried against first.
	 */
	private TokenNode m_currentNode;

	public TermHandler(IRuleBuilder ruleBuilder) {
		m_ruleBuilder = ruleBuilder;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onStart(String)
	 */
	public void onStart(String text) throws RuleParseException, RuleException {
		// Resets all state so one handler can parse several texts in turn; getTerm must follow
		// onStart and the token callbacks for the same text.
		m_text = text;
		m_tokenList = new ArrayList<Token>();
		m_currentNode = null;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onScopeStart(int)
	 */
	public void onScopeStart(int charPos) throws RuleParseException, RuleException {
		// Scope tokens carry no term; getTerm turns them into TokenNodeStartScope nodes.
		m_tokenList.add(new Token(charPos, true));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onScopeStop(int)
	 */
	public void onScopeStop(int charPos) throws RuleParseException, RuleException {
		m_tokenList.add(new Token(charPos, false));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onConstant(String,
	 *      int)
	 */
	public void onConstant(String value, int charPos) throws RuleParseException, RuleException {
		IConstant constant = createConstant(value);
		m_tokenList.add(new Token(charPos, value, constant));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onLogicalOp(String,
	 *      int)
	 */
	public void onLogicalOp(String value, int charPos) throws RuleParseException, RuleException {
		ILogicalOp logicalOp = createLogicalOp(value, charPos);
		m_tokenList.add(new Token(charPos, value, logicalOp));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onNumericOp(String,
	 *      int)
	 */
	public void onNumericOp(String value, int charPos) throws RuleParseException, RuleException {
		INumericOperator numericOp = createNumericOp(value, charPos);
		m_tokenList.add(new Token(charPos, value, numericOp));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onComparator(String,
	 *      int)
	 */
	public void onComparator(String value, int charPos) throws RuleParseException, RuleException {
		IComparator comparator = createComparator(value, charPos);
		m_tokenList.add(new Token(charPos, value, comparator));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onObject(String,
	 *      int)
	 */
	public void onObject(String value, int charPos) throws RuleParseException, RuleException {
		ITermObjectReference tor = createTermObjectReference(value, charPos);
		m_tokenList.add(new Token(charPos, value, tor));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onFunction(String,
	 *      int)
	 */
	public void onFunction(String value, int charPos, boolean isGlobal) throws RuleParseException, RuleException {
		IFunction function = createFunction(value, charPos);
		m_tokenList.add(new Token(charPos, value, function));

		// A non-global function is bound to a receiver: either the object reference right before
		// it, or whatever stands before the scope that ends just before it.
		if (!isGlobal) {
			int size = m_tokenList.size();
			Token newToken = m_tokenList.get(size - 1);

			// Needs at least two tokens before the function to look back at, so a list of exactly
			// two never links.
			if (size > 2) {
				Token prevToken = m_tokenList.get(size - 2);

				if ((prevToken.term != null) && (prevToken.term instanceof ITermObjectReference)) {
					// Remember object reference that this function is
					// linked to.
					newToken.linkedToken = prevToken;
				} else if (prevToken.isScopeStop) {
					// Walks back from the token before the scope stop to the matching scope start,
					// counting nesting, so for "a(b(c)).f" the link goes to the function "a". When
					// no function stands before the matching scope start, the link goes to the
					// token before the nearest scope start, as for "(a - (b)).f".
					int depth = 0;
					Token nearestToken = null;
					for (int index = size - 3; index >= 0; index--) {
						prevToken = m_tokenList.get(index);

						if (prevToken.isScopeStop) {
							depth++;
						} else if (prevToken.isScopeStart) {
							// A scope start at index 0 has nothing in front of it, so the function
							// stays unlinked.
							Token beforeToken = (index > 0) ? m_tokenList.get(index - 1) : null;
							if (nearestToken == null) {
								nearestToken = beforeToken;
							}
							if (depth > 0) {
								depth--;
							} else {
								// Remember object reference that this
								// function is linked to.
								newToken.linkedToken = ((beforeToken != null) && (beforeToken.term instanceof IFunction))
										? beforeToken : nearestToken;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onVariable(String,
	 *      int)
	 */
	public void onVariable(String value, int charPos) throws RuleParseException, RuleException {
		// A variable is built as a constant with its variable info turned on and named after the
		// raw token text; the name is not stripped of quotes.
		IConstant constant = createConstant(value);
		IVariableInfo info = constant.getVariableInfo();
		info.setEnabled(true);
		info.setName(value);
		m_tokenList.add(new Token(charPos, value, constant));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onBindingExpression(String,
	 *      int)
	 */
	public void onBindingExpression(String value, int charPos) throws RuleParseException, RuleException {
		IBindingExpression bindingExpression = createBindingExpression(value);
		m_tokenList.add(new Token(charPos, value, bindingExpression));
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#onEnd()
	 */
	public void onEnd() throws RuleParseException, RuleException {
	}

	/**
	 * @see com.talrero.caf.rules.IRuleParser.ITermHandler#getTerm()
	 */
	public ITerm getTerm() throws RuleParseException, RuleException {
		ITerm term;

		// Builds the parse tree in one pass: scope tokens open and close scope nodes, and every
		// other token is either added below the current node or lifted above part of the tree, by
		// precedence.
		for (Iterator<Token> it = m_tokenList.iterator(); it.hasNext();) {
			Token token = it.next();

			if (token.isScopeStart) {
				TokenNodeStartScope tokenNode = new TokenNodeStartScope(m_currentNode, token);

				if (m_currentNode != null) {
					m_currentNode.addChild(tokenNode);
				}

				m_currentNode = tokenNode;
			} else if (token.isScopeStop) {
				// Find closest instance of a scope start up the stack.
				TokenNode parentNode = m_currentNode;

				// Skips up past ordinary nodes to the nearest open scope; if none is open, this
				// close has no matching open and is a parse error at its position.
				while ((parentNode != null) && (!(parentNode instanceof TokenNodeStartScope))) {
					parentNode = parentNode.getParent();
				}

				if (parentNode == null) {
					throw new RuleParseException(m_text, token.charPos);
				}

				TokenNodeStartScope startScope = (TokenNodeStartScope) parentNode;
				parentNode = startScope.getParent();

				if (parentNode != null) {
					// Copy any children to the parent and remove the scoping
					// element. We can't just remove the scoping element and
					// bind the children to the parent because the scoping
					// token might itself be a child of another token somewhere
					// up the chain.
					//
					// So, we have to ensure that the nodes are bound to the
					// proper token.
					parentNode.removeChild(startScope);
					// The children move up to the scope's parent, so the parenthesised group joins
					// the enclosing term and the scope node leaves the tree.
					parentNode.addAllChildren(startScope);
				} else {
					// We have to ensure that there is a parent node for that
					// scope
					if (startScope.getChildren().size() == 1) {
						// We have just one child token, this should become
						// the parent.
						parentNode = startScope.getChildren().iterator().next();
						// A top-level scope with one child is replaced by that child, which
						// becomes the root. Zero or several children at the top level cannot form
						// one term.
						startScope.removeChild(parentNode);
					} else {
						throw new RuleParseException(m_text, token.charPos);
					}
				}

				// Set our current node to the last child. The last child is
				// always the thing that was just in the parens.
				List<TokenNode> children = parentNode.getChildren();

				if (children.isEmpty()) {
					// No children, current node is the parent.
					m_currentNode = parentNode;
				} else {
					TokenNode candidateNode = children.get(children.size() - 1);

					// If the scope's only content was the node just built, parsing continues at
					// the enclosing node so the next token can become its sibling or wrap it.
					if ((candidateNode == m_currentNode) && (!(parentNode instanceof TokenNodeStartScope))) {
						// The parent is the next potential node. Since we just
						// came out of a scope we must make the parent the new
						// current node.
						m_currentNode = parentNode;
					} else {
						// Use the last child node as the potential node to add
						// the next token to.
						m_currentNode = candidateNode;
					}
				}
			} else {
				// Must always be a term.
				if (m_currentNode == null) {
					m_currentNode = new TokenNode(null, token);
				} else {
					if (m_currentNode.canAdd(token)) {
						// Add the new token as a child of the current node.
						TokenNode tokenNode = new TokenNode(m_currentNode, token);
						m_currentNode.addChild(tokenNode);
						m_currentNode = tokenNode;
					} else {
						// A linked function is placed above the node holding its receiver token,
						// so the receiver becomes its first child. findNode stops at the root if
						// the token is not on the current path.
						if (token.linkedToken != null) {
							// Find the linked term node. If found we've reached
							// the specific node to get "under".
							TokenNode rootNode = m_currentNode.findNode(token.linkedToken);
							m_currentNode = flipNodes(rootNode, token);
						} else {
							// Look up the tree for a place where we can add
							// this token.
							//
							// Cache indicator if the current token can be used
							// as a child of some parent node.
							boolean isTokenCandidate = token.term.canAdd(m_currentNode.getToken().term);

							TokenNode parentChainNode = m_currentNode.getParent();
							boolean hasParentTokenCandidate = false;

							while (parentChainNode != null) {
								// An ancestor qualifies if it takes the token directly, or if the
								// token has higher precedence than it and could replace that
								// ancestor's last child.
								if (parentChainNode.canAdd(token) || (isTokenCandidate
										&& (!checkPrecendence(parentChainNode.getToken().term, token.term))
										&& (parentChainNode.canFlip(token)))) {
									hasParentTokenCandidate = true;
									break;
								}

								parentChainNode = parentChainNode.m_parent;
							}

							// The search may reach a scope node and stop there. Scope nodes hold
							// no term, so the token is not attached across the parenthesis
							// boundary.
							if ((hasParentTokenCandidate) && (parentChainNode instanceof TokenNodeStartScope)) {
								// Cannot add beyond the scoping element.
								hasParentTokenCandidate = false;
							}

							if (hasParentTokenCandidate && isTokenCandidate) {
								// Check precedence. Decide what to do based on
								// precedence. Here's the precedence rules:
								//
								// Lower precedence has to be higher up the
								// chain. Switch if wrong.
								// Equal precedence doesn't matter. Use the
								// closer match.
								//
								boolean isHigherPrecedence = checkPrecendence(parentChainNode.getToken().term,
										token.term);

								// The ancestor has equal or higher precedence, so the token
								// becomes its child. Otherwise the ancestor's subtree on this path
								// is pushed under the token.
								if (isHigherPrecedence) {
									// Add the new token to the found parent
									// node.
									TokenNode tokenNode = new TokenNode(parentChainNode, token);
									parentChainNode.addChild(tokenNode);
									m_currentNode = tokenNode;
								} else {
									// Find highest root that is to be dropped
									// down.
									TokenNode rootNode = m_currentNode.getRoot(parentChainNode);
									m_currentNode = flipNodes(rootNode, token);
								}
							} else if (!hasParentTokenCandidate && isTokenCandidate) {
								// Heads go up, tails go down. Traverse up to the
								// top of the stack or the local scope root and
								// insert the new token.
								TokenNode rootNode = m_currentNode.getRoot(true);
								m_currentNode = flipNodes(rootNode, token);
							} else if (hasParentTokenCandidate && (!isTokenCandidate)) {
								// We have a candidate parent node. Add the new
								// token as a child of the parent.
								TokenNode tokenNode = new TokenNode(parentChainNode, token);
								parentChainNode.addChild(tokenNode);
								m_currentNode = tokenNode;
							} else {
								// Syntax error. Nowhere to put the new token.
								throw new RuleParseException(m_text, token.charPos);
							}
						}
					}
				}
			}
		}

		// Traverse up to get to the top of the parse tree.
		TokenNode rootNode = m_currentNode.getRoot(false);

		// A root that is still a scope node means an open parenthesis was never closed; the error
		// is reported at the last character of the text.
		if (rootNode instanceof TokenNodeStartScope) {
			// If still at scope node then we are missing a close-scope.
			throw new RuleParseException(m_text, m_text.length() - 1);
		}

		// Get term from the root node of the parse tree. The term at this node
		// is the parsed rule.
		term = rootNode.getToken().term;
		return term;
	}

	/**
	 * The constant type comes from the first character and the letters present. For example "3.5"
	 * and "2f" give float, "7d" gives double, "9L" gives long, "42" gives int, and "abc" gives
	 * string. The value must not be empty, because charAt(0) would throw.
	 */
	protected IConstant createConstant(String value) throws RuleException {
		String constantID;

		char c = value.charAt(0);

		if (Character.isDigit(c)) {
			// Might have a numeric value. Let's check for some special cases
			String tempValue = value.toLowerCase();

			// An 'e' is not checked, so "1e5" becomes int. The float check runs first, so "1.5d"
			// is float.
			if ((tempValue.indexOf('f') != -1) || (tempValue.indexOf(".") != -1)) {
				constantID = "float";
			} else if (tempValue.indexOf('d') != -1) {
				constantID = "double";
			} else if (tempValue.indexOf('l') != -1) {
				constantID = "long";
			} else {
				constantID = "int";
			}
		} else if (c == '[') {
			// Looks like an array.
			value = value.substring(1);

			// "[" alone leaves an empty string here, and charAt(-1) throws
			// StringIndexOutOfBoundsException.
			c = value.charAt(value.length() - 1);

			if (c == ']') {
				value = value.substring(0, value.length() - 1);
			}

			ITermDef termDef = m_ruleBuilder.getConstantDef("objectArray");
			IConstant constant = (IConstant) termDef.getTermFactory().createTerm(termDef);

			// Elements are split on commas, and an escaped "\\," is kept inside an element. Each
			// element is parsed again as a constant, so nested and typed elements work. Empty
			// elements such as the one in "[a,,b]" are dropped.
			String[] tokens = RuleParser.tokenize(value, "\\,", ",");

			for (int i = 0; i < tokens.length; i++) {
				String tokenValue = tokens[i].trim();

				if (StringTools.notEmpty(tokenValue)) {
					constant.add(createConstant(tokenValue));
				}
			}

			return constant;
		} else {
			String tempValue = value.toLowerCase();

			// true and false without quotes, in any case, are boolean. With quotes, only the
			// lower-case forms are boolean, so "'TRUE'" stays a string.
			if ((tempValue.equals("true")) || (tempValue.equals("false"))) {
				constantID = "boolean";
			} else {
				if ((c == '\'') || (c == '"')) {
					value = value.substring(1);
				}

				// A single-character quote such as "'" becomes empty after the first strip, and
				// charAt(-1) throws here.
				c = value.charAt(value.length() - 1);

				if ((c == '\'') || (c == '"')) {
					value = value.substring(0, value.length() - 1);
				}

				if ((value.equals("true")) || (value.equals("false"))) {
					constantID = "boolean";
				} else {
					constantID = "string";
				}
			}
		}

		ITermDef termDef = m_ruleBuilder.getConstantDef(constantID);
		IConstant constant = (IConstant) termDef.getTermFactory().createTerm(termDef);
		constant.setConstant(value);
		return constant;
	}

	protected IBindingExpression createBindingExpression(String value) throws RuleException, RuleParseException {
		ITermDef termDef = m_ruleBuilder.getConstantDef("bindingExpression");
		IBindingExpression bindingExpression = (IBindingExpression) termDef.getTermFactory().createTerm(termDef);
		bindingExpression.setConstant(value);

		// Only a simple binding such as "${x}" gets variable info, named "x". Anything with a dot
		// is left without it. The value is assumed to be wrapped in "${" and "}".
		if (value.indexOf('.') == -1) {
			IVariableInfo info = new VariableInfo();
			info.setEnabled(true);

			// Strip off the ${ and }
			info.setName(value.substring(2, value.length() - 1));
			bindingExpression.setVariableInfo(info);
		}

		return bindingExpression;
	}

	protected ILogicalOp createLogicalOp(String value, int charPos) throws RuleException, RuleParseException {
		// Look up by name first, then fall back to the parseable terms.
		ITermDef termDef = m_ruleBuilder.getFunctionDef(value);

		// For a missing name, findParseableTerm throws, so create never receives null here.
		if (termDef == null) {
			termDef = findParseableTerm(value, charPos, m_ruleBuilder.getLogicalOps(), true);
		}

		ILogicalOp logicalOp = (ILogicalOp) m_ruleBuilder.createTerm(termDef);
		return logicalOp;
	}

	protected INumericOperator createNumericOp(String value, int charPos) throws RuleException, RuleParseException {
		// Look up by name first, then fall back to the parseable terms.
		ITermDef termDef = m_ruleBuilder.getFunctionDef(value);

		if (termDef == null) {
			termDef = findParseableTerm(value, charPos, m_ruleBuilder.getNumericOps(), true);
		}

		INumericOperator numericOp = (INumericOperator) m_ruleBuilder.createTerm(termDef);

		return numericOp;
	}

	protected IComparator createComparator(String value, int charPos) throws RuleException, RuleParseException {
		// Look up by name first, then fall back to the parseable terms.
		ITermDef termDef = m_ruleBuilder.getComparatorDef(value);

		if (termDef == null) {
			termDef = findParseableTerm(value, charPos, m_ruleBuilder.getComparators(), true);
		}

		IComparator comparator = (IComparator) m_ruleBuilder.createTerm(termDef);
		return comparator;
	}

	protected ITermObjectReference createTermObjectReference(String value, int charPos)
			throws RuleException, RuleParseException {
		// Look up by name first, then fall back to the parseable terms.
		ITermDef termDef = m_ruleBuilder.getTermObjectDef(value);

		if (termDef == null) {
			termDef = findParseableTerm(value, charPos, m_ruleBuilder.getTermObjectRefs(), true);
		}

		ITermObjectReference tor = (ITermObjectReference) m_ruleBuilder.createTerm(termDef);
		tor.setObjectName(value);
		return tor;
	}

	protected IFunction createFunction(String value, int charPos) throws RuleException, RuleParseException {
		// First, try to find a term that matches the value as if it
		// was defined as its function name.
		ITermDef termDef = m_ruleBuilder.getFunctionDef(value);

		if (termDef == null) {
			// Try to find a term that has a parseable term with this value.
			termDef = findParseableTerm(value, charPos, m_ruleBuilder.getFunctions(), false);
		}

		// Unknown function names fall back to the "default" definition. The given name is still
		// stored on the function.
		if (termDef == null) {
			// Fall back to the default function.
			termDef = m_ruleBuilder.getFunctionDef("default");
		}

		IFunction function = (IFunction) m_ruleBuilder.createTerm(termDef);
		function.setFunctionName(value);

		return function;
	}

	/**
	 * Find the term that has this token as a parseable term.
	 * 
	 * @param value
	 *            The token in question.
	 * @param charPos
	 *            Character position for error reporting.
	 * @param termDefs
	 *            The term definitions to search.
	 * @param shouldThrow
	 *            If <code>true</code> and the term cannot be found, then
	 *            the exception is thrown.
	 * @return The matching term definition, or <code>null</code> if none
	 *         was found and <code>shouldThrow</code> is <code>false</code>.
	 * 
	 * @throws RuleParseException
	 *             If no term is found and <code>shouldThrow</code> is
	 *             <code>true</code>.
	 */
	protected ITermDef findParseableTerm(String value, int charPos, Map<String, ITermDef> termDefs, boolean shouldThrow)
			throws RuleParseException {
		boolean found = false;
		ITermDef termDef = null;

		// The first definition whose parseable terms contain the exact value wins, in map
		// iteration order, so duplicate parseable terms across definitions give an order-dependent
		// result.
		for (Iterator<ITermDef> it = termDefs.values().iterator(); it.hasNext();) {
			termDef = it.next();
			String[] terms = termDef.getParseableTerms();

			if (terms != null) {
				for (int index = 0; index < terms.length; index++) {
					if (terms[index].equals(value)) {
						found = true;
						break;
					}
				}
			}

			if (found) {
				break;
			}
		}

		if (!found) {
			if (shouldThrow) {
				throw new RuleParseException(m_text, charPos);
			}

			return null;
		}

		return termDef;
	}

	/**
	 * Flip the two given nodes. This creates a new node from the given token.
	 * The parent of <code>nodeToBePushedDown</code> is the parent of the new
	 * node, and <code>nodeToBePushedDown</code> becomes a child of the new node.
	 * 
	 * @param nodeToBePushedDown
	 *            The node that is being put under the new node.
	 * @param token
	 *            The token of the new node.
	 * @return The new node.
	 */
	protected static TokenNode flipNodes(TokenNode nodeToBePushedDown, Token token) throws RuleException {
		TokenNode parent = nodeToBePushedDown.getParent();

		// This token becomes the new parent for nodeToBePushedDown.
		// The parent of nodeToBePushedDown becomes this tokens parent
		// or remains null.
		TokenNode nodeToInsert = new TokenNode(parent, token);

		// With no parent, the new node becomes the top of the tree.
		if (parent != null) {
			// Remove current child from parent and
			// add the new token as a new child.
			parent.removeChild(nodeToBePushedDown);
			parent.addChild(nodeToInsert);
		}

		// Bind the original node as a child of the new node.
		nodeToInsert.addChild(nodeToBePushedDown);

		return nodeToInsert;
	}

	/**
	 * Check which of the two terms is of higher precendence.
	 * 
	 * @param term1
	 *            The first term.
	 * @param term2
	 *            The second term.
	 * @return <code>true</code> if term1 has same or higher precedence.
	 *         <code>false</code> if term2 has higher precendence.
	 */
	protected static boolean checkPrecendence(ITerm term1, ITerm term2) throws RuleException {
		if (term1 == null) {
			return false;
		}

		if (term2 == null) {
			return true;
		}

		if (term1 instanceof IFunction) {
			return true;
		}

		if (term2 instanceof IFunction) {
			return false;
		}

		if (term1 instanceof AssignmentComparator) {
			return false;
		}

		if (term2 instanceof SemiColonLogicalOp) {
			return true;
		}

		if (term1 instanceof IComparator) {
			return true;
		}

		if (term2 instanceof IComparator) {
			return false;
		}

		if (term1 instanceof ILogicalOp) {
			return true;
		}

		if (term2 instanceof ILogicalOp) {
			return false;
		}

		if (term1 instanceof ITermObjectReference) {
			return true;
		}

		if (term2 instanceof ITermObjectReference) {
			return false;
		}

		return true;
	}

	protected String dumpList() {
		Token token;
		StringBuffer buffer = new StringBuffer();

		for (Iterator<Token> it = m_tokenList.iterator(); it.hasNext();) {
			token = it.next();
			buffer.append(dumpToken(token));
		}

		return buffer.toString();
	}

	protected String dumpToken(Token token) {
		if (token.isScopeStart) {
			return "(";
		}

		if (token.isScopeStop) {
			return ")";
		}

		return token.text;
	}

	protected String dumpTree(TokenNode tokenNode) throws RuleException {
		StringBuffer buffer = dumpTree(tokenNode, new StringBuffer(), 0);
		return buffer.toString();
	}

	private StringBuffer dumpTree(TokenNode tokenNode, StringBuffer buffer, int depth) throws RuleException {
		if (tokenNode != null) {
			for (int index = 0; index < depth; index++) {
				buffer.append("--");
			}

			if (tokenNode instanceof TokenNodeStartScope) {
				buffer.append('(');
			} else {
				ITerm term = tokenNode.getToken().term;
				buffer.append(term.getDisplayName());

				if (term instanceof IConstant) {
					buffer.append(" (");
					buffer.append(((IConstant) term).getConstant());
					buffer.append(")");
				} else if (term instanceof ITermObjectReference) {
					buffer.append(" (");
					buffer.append(((ITermObjectReference) term).getObjectName());
					buffer.append(")");
				}
			}

			if ((m_currentNode != null) && (m_currentNode.equals(tokenNode))) {
				buffer.append(" (currentNode)");
			}

			buffer.append("\r\n");

			for (Iterator<TokenNode> it = tokenNode.getChildren().iterator(); it.hasNext();) {
				TokenNode childNode = it.next();
				dumpTree(childNode, buffer, depth + 1);
			}
		}

		return buffer;
	}

	protected static class TokenNode {
		TokenNode m_parent;
		List<TokenNode> m_children;
		Token m_token;

		protected TokenNode(TokenNode parent, Token token) {
			m_children = new ArrayList<TokenNode>();
			m_parent = parent;
			m_token = token;
		}

		/**
		 * Keeps the node tree and the term tree in step: every child except a scope node is also
		 * added to this node's term.
		 */
		protected void addChild(TokenNode child) throws RuleException {
			m_children.add(child);

			if (!(child instanceof TokenNodeStartScope)) {
				m_token.term.add(child.m_token.term);
			}

			child.m_parent = this;
		}

		protected void removeChild(TokenNode child) throws RuleException {
			m_children.remove(child);
			m_token.term.remove(child.m_token.term);
			child.m_parent = null;
		}

		protected void addAllChildren(TokenNode child) throws RuleException {
			for (Iterator<TokenNode> it = child.m_children.iterator(); it.hasNext();) {
				addChild(it.next());
			}
		}

		/**
		 * Determine if a new token can be added to this node.
		 * 
		 * @param childToken
		 *            The new to-be-added child token.
		 * @param flip
		 *            If <code>true</code>, try to check if the child token
		 *            could be flipped and added. That means a test is performed
		 *            whether the last child token could be removed and the new
		 *            child token added.
		 * @return Whether this token can be added as a child to this node.
		 */
		protected boolean canAdd(Token childToken, boolean flip) throws RuleException {
			// A function accepts children only after its argument scope has been opened under it.
			if (m_token.term instanceof IFunction) {
				// See if there is a scope term.
				for (Iterator<TokenNode> it = m_children.iterator(); it.hasNext();) {
					TokenNode tokenNode = it.next();

					if (tokenNode instanceof TokenNodeStartScope) {
						return true;
					}
				}

				return false;
			}

			if (m_token.term == null) {
				return false;
			}

			// Unary logical ops (not comparators) can be added anywhere except
			// under an object reference.
			if (((childToken.term instanceof ILogicalOp) && (!(childToken.term instanceof IComparator)))
					&& (childToken.term.getTermDef().getNumberOfRequiredChildTerms() == 1)
					&& (!(m_token.term instanceof ITermObjectReference))) {
				return true;
			}

			// See if we can add this term to the current node.
			List<ITerm> childTerms = (List<ITerm>) m_token.term.getTerms();
			ITerm removedTerm = null;

			// A flip test checks whether the child would fit if this term's last operand were
			// taken away first. The operand is always put back before returning.
			if (flip && (childTerms.size() > 0)) {
				removedTerm = childTerms.get(childTerms.size() - 1);
				m_token.term.remove(removedTerm);
			}

			// A logical op that is not unary, other than a comparator, does not
			// accept another non-comparator logical op here.
			if ((m_token.term instanceof ILogicalOp) &&
					(childToken.term instanceof ILogicalOp) &&
					(!(m_token.term instanceof IComparator)) &&
					(!(childToken.term instanceof IComparator))) {
				ITermDef termDef = m_token.term.getTermDef();

				// Returns before the undo below, so during a flip check that ends here the removed
				// term is not added back to this term.
				if (termDef.getNumberOfRequiredChildTerms() != 1) {
					return false;
				}
			}

			boolean result = m_token.term.canAdd(childToken.term);

			if (flip && (removedTerm != null)) {
				// Undo the remove.
				m_token.term.add(removedTerm);
			}

			return result;
		}

		protected boolean canAdd(Token childToken) throws RuleException {
			return canAdd(childToken, false);
		}

		protected boolean canFlip(Token childToken) throws RuleException {
			return canAdd(childToken, true);
		}

		protected boolean canAdd(TokenNode childTokenNode) throws RuleException {
			return m_token.term.canAdd(childTokenNode.m_token.term);
		}

		public TokenNode getParent() {
			return m_parent;
		}

		public Token getToken() {
			return m_token;
		}

		public List<TokenNode> getChildren() {
			return m_children;
		}

		/**
		 * Get the current root node.
		 * 
		 * @param shouldStopAtScope
		 *            Should handle scope.
		 * @return The root node.
		 */
		public TokenNode getRoot(boolean shouldStopAtScope) {
			TokenNode node = this;

			// Climbs to the top of the tree. When shouldStopAtScope is set, it stops at the direct
			// child of the innermost scope.
			while (node.m_parent != null) {
				if (shouldStopAtScope && (node.m_parent instanceof TokenNodeStartScope)) {
					break;
				}

				node = node.m_parent;
			}

			return node;
		}

		/**
		 * Get the root from here until we reach the specified parent node.
		 * 
		 * @param parentOfTargetNode
		 *            The parent to stop at.
		 * @return The target node.
		 */
		public TokenNode getRoot(TokenNode parentOfTargetNode) {
			TokenNode node = this;

			// Returns the ancestor of this node that sits directly under parentOfTargetNode, or
			// the tree root if that node is not an ancestor.
			while (node.m_parent != null) {
				if (node.m_parent == parentOfTargetNode) {
					break;
				}

				node = node.m_parent;
			}

			return node;
		}

		/**
		 * Find the node that has this token.
		 * 
		 * @param token
		 *            The token to be found.
		 * @return The node.
		 */
		public TokenNode findNode(Token token) {
			TokenNode node = this;

			while (node.m_parent != null) {
				if (node.m_token == token) {
					break;
				}

				node = node.m_parent;
			}

			return node;
		}
	}

	/**
	 * A placeholder for "(" with no term. Its children are not added to any term until the scope
	 * closes and they move to the enclosing node.
	 */
	protected static class TokenNodeStartScope extends TokenNode {
		protected TokenNodeStartScope(TokenNode parent, Token token) {
			super(parent, token);
		}

		protected void addChild(TokenNode child) throws RuleException {
			m_children.add(child);
			child.m_parent = this;
		}

		protected boolean canAdd(Token childToken) throws RuleException {
			// A top-level scope takes only one non-scope child, so at most one term heads each
			// top-level parenthesis group.
			if (m_parent == null) {
				// Only allowed while no child other than a scoping node has
				// been added yet.
				boolean foundChild = false;

				for (Iterator<TokenNode> it = m_children.iterator(); it.hasNext();) {
					TokenNode tokenNode = it.next();

					if (!(tokenNode instanceof TokenNodeStartScope)) {
						foundChild = true;
						break;
					}
				}

				return !foundChild;
			} else {
				return m_parent.canAdd(childToken);
			}
		}

		protected boolean canAdd(TokenNode childTokenNode) throws RuleException {
			return true;
		}

		protected void removeChild(TokenNode child) throws RuleException {
			m_children.remove(child);
			child.m_parent = null;
		}
	}

	protected static class Token {
		int charPos;
		String text;
		ITerm term;
		boolean isScopeStart;
		boolean isScopeStop;
		Token linkedToken;

		protected Token(int charPos, boolean isScopeStart) {
			this.charPos = charPos;
			this.isScopeStart = isScopeStart;
			// A scope token is either a start or a stop, and always exactly one of them.
			this.isScopeStop = !isScopeStart;
		}

		protected Token(int charPos, String text, ITerm term) {
			this.charPos = charPos;
			this.text = text;
			this.term = term;
		}
	}
}
