package com.talrero.caf.rules;

/**
 * This interface defines service that converts
 * text representations of ITerm classes into
 * ITerm interface.
 *
 * In case of stand-alone parser, the parser must
 * have finite state machine, that maintains its own
 * states, as well as references to interfaces utilized
 * to populate rule with appropriate objects.
 *
 */
public interface IRuleParser {
	
	
	/**
	 * Parse a rule from string
	 * @param ruleText		term string
	 * @return				parsed term object
	 * @throws RuleParseException
	 * @throws RuleException
	 */
	public ITerm parseTerm(String ruleText) throws RuleParseException, RuleException;

	
	/**
	 * Get rule text string
	 * @param term			term to be serialized
	 * @return				string representation for the term
	 * @throws RuleParseException
	 * @throws RuleException
	 */
	public String toString(ITerm term) throws RuleParseException, RuleException;

	
	/**
	 * Set term handler
	 * @param handler		identity for token message processor
	 */
    public void setTermHandler(ITermHandler handler);

    
	/**
	 * Interface for token message processor
	 */
	public interface ITermHandler {
		
		/**
		 * Triggered on begin parsing
		 * @param text				text to parse
		 * @throws RuleParseException
		 * @throws RuleException
		 */
        public void onStart(String text) throws RuleParseException, RuleException; 

        /**
         * Triggered on start of the scope
         * @param charPos				character position of the scope
         * @throws RuleParseException
         * @throws RuleException
         */
        public void onScopeStart(int charPos) throws RuleParseException, RuleException; 
        
        
        /**
         * Triggered when scope ends
         * @param charPos				character position of the scope
         * @throws RuleParseException
         * @throws RuleException
         */
		public void onScopeStop(int charPos) throws RuleParseException, RuleException;
		
		/**
		 * Triggered on IConstant term parsed
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onConstant(String token, int charPos) throws RuleParseException, RuleException;

		/**
		 * Triggered on parsing of ILogicalOp term
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onLogicalOp(String token, int charPos) throws RuleParseException, RuleException;

		/**
		 * Triggered on parsing of INumericOperator term
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onNumericOp(String token, int charPos) throws RuleParseException, RuleException;

		/**
		 * Triggered parsing of IComparator term
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onComparator(String token, int charPos) throws RuleParseException, RuleException;

		/**
		 * Triggered on parsing simple object string
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onObject(String token, int charPos) throws RuleParseException, RuleException;

		/**
		 * Triggered on parsing IFunction term
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @param isGlobal			false when the token was a method called with a leading '.'
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onFunction(String token, int charPos, boolean isGlobal) throws RuleParseException, RuleException;

		/**
		 * Triggered on parsing IVariable term
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onVariable(String token, int charPos) throws RuleParseException, RuleException;

		/**
		 * Triggered on parsing 'binding expression' object string
		 * @param token				primitive string token
		 * @param charPos				character position of the token
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onBindingExpression(String token, int charPos) throws RuleParseException, RuleException;

		/**
		 * Triggered on end of token stream
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public void onEnd() throws RuleParseException, RuleException;
		
		/**
		 * Retrieved assembled term
		 * @return					assembled term
		 * @throws RuleParseException
		 * @throws RuleException
		 */
		public ITerm getTerm() throws RuleParseException, RuleException;
	}
}
