package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.ExpressionBuilderValidationException;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor;
import com.talrero.caf.rules.edit.editor.IExpressionPart;
import com.talrero.caf.rules.edit.editor.IExpressionPartSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract implementation of a nested expression builder for simple AND/OR multipart expressions.
 *  
 *
 */
public abstract class JoinedExpressionPartsBuilder extends AbstractExpressionBuilder
	implements IExpressionBuilderPartsEditor
{
	protected IRuleEditingSession ruleEditingSession;
	protected List<IExpressionBuilder> builders = new ArrayList<IExpressionBuilder>();
	protected List<IExpressionPart> parts = new ArrayList<IExpressionPart>();
	/**
	 * Subclasses replace this in their constructors if their parts need a specific type.
	 */
	protected IExpressionPartSerializer partsSerializer = new CSVExpressionPartSerialiser();
	
	protected IExpressionBuilderPartsEditor.JoinType joinType = JoinType.AND;
	protected boolean useParts = true;
	protected String	rawExpressionText = "true";

	// Attribute names to get data from the current ruleAttributes (defined in subclass constructors)
	protected String				ATTRIBUTE_PARTS 		= this.getClass().getName() + ".useparts";
	protected String				ATTRIBUTE_USE_PARTS		= null;
	protected String				ATTRIBUTE_JOIN_TYPE	= null;
	protected String				ATTRIBUTE_COMPLETE_EXRESSION_TEXT	= null;

	
    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#load(com.talrero.caf.rules.edit.IRuleEditingSession, java.util.Map)
     */
    public void load(IRuleEditingSession ruleEditingSession, Map<String, String> builderConfigurationAttributes)
    {
        this.ruleEditingSession = ruleEditingSession;				        	

        // Load the raw expression
        if (ATTRIBUTE_COMPLETE_EXRESSION_TEXT != null)
			rawExpressionText = builderConfigurationAttributes.get(ATTRIBUTE_COMPLETE_EXRESSION_TEXT);
        
        // Determine whether to use the parts to generate or the raw expression
		if (ATTRIBUTE_USE_PARTS != null)
			useParts = getBooleanAttribute(builderConfigurationAttributes, ATTRIBUTE_USE_PARTS, false) || StringTools.isEmpty(rawExpressionText);

		// Load and rebuild the parts
		if (ATTRIBUTE_PARTS != null) {
			String encodedParts = builderConfigurationAttributes.get(ATTRIBUTE_PARTS);
			try {
				// On failure the previous parts are kept, so state from an earlier load can
				// survive.
				parts = partsSerializer.loadParts(encodedParts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Load the join type, defaulting to AND
		if (ATTRIBUTE_JOIN_TYPE != null)
		{
			String _joinType = builderConfigurationAttributes.get(ATTRIBUTE_JOIN_TYPE);
			// An unknown name makes valueOf throw IllegalArgumentException. Only a missing value
			// falls back to AND.
			joinType = (_joinType != null) ? IExpressionBuilderPartsEditor.JoinType.valueOf(_joinType) : JoinType.AND;
		}
    }
    
	/**
	 * Create a new expression part
	 * @return IExpressionPart
	 */
	public abstract IExpressionPart newPart();

	/**
	 * Get the serializer for the parts
	 * @return IExpressionPartSerializer
	 */
	public IExpressionPartSerializer getPartsSerializer()
	{
		return partsSerializer;
	}

	/**
	 * Set a new expression part serializer
	 * @param partsSerializer IExpressionPartSerializer
	 */
	public void setPartsSerializer(IExpressionPartSerializer partsSerializer)
	{
		this.partsSerializer = partsSerializer;
	}

	
	/**
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#commit(com.talrero.caf.rules.edit.IRuleEditingSession, java.util.Map) 
	 */
	public void commit(IRuleEditingSession ruleEditingSession, Map<String, String> builderConfigurationAttributes)
	{
		// Commit back the current parts
		String encodedParts = "";
		// If serialisation fails, an empty string is still stored, which erases the saved parts.
		try {
			encodedParts = partsSerializer.saveParts(parts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ATTRIBUTE_PARTS != null) builderConfigurationAttributes.put(ATTRIBUTE_PARTS, encodedParts);	
		if (ATTRIBUTE_USE_PARTS != null) builderConfigurationAttributes.put(ATTRIBUTE_USE_PARTS, String.valueOf(isUseParts()));
		if (ATTRIBUTE_COMPLETE_EXRESSION_TEXT != null) builderConfigurationAttributes.put(ATTRIBUTE_COMPLETE_EXRESSION_TEXT, getRawExpressionText());
		// The join type is stored by its enum name, which is what valueOf expects in load.
		if (ATTRIBUTE_JOIN_TYPE != null) builderConfigurationAttributes.put(ATTRIBUTE_JOIN_TYPE, getJoinType().toString());
	}

	
	/**
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#validate()
	 */
	public void validate() throws ExpressionBuilderValidationException {
		// do nothing
	}
	

	/**
	 * If useParts, generate new expression text from parts.
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getExpressionText()
	 */
	public String getExpressionText()
	{
		// This getter has a side effect: in parts mode it overwrites rawExpressionText, so
		// switching to raw mode afterwards keeps the last generated text.
		if (useParts) {
			if (parts.isEmpty()) {
				rawExpressionText = Boolean.TRUE.toString(); // default expression text for an empty binding
			} else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < parts.size(); i++)
				{
					// The operator is wrapped in spaces, for example two parts joined by AND give
					// "a==1 AND b==2", if AND's operator text is "AND". Parts are not bracketed.
					if (i > 0) sb.append(" ").append(joinType.getOperator()).append(" ");
					IExpressionPart part = parts.get(i);
					sb.append(part.getExpression());
				}
				rawExpressionText = sb.toString();
			}
		}
		
		return rawExpressionText;
	}

	/** 
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getDisplayText()
	 */
	public String getDisplayText()
	{
		if (!useParts) return "Advanced"; 
		
		if (parts.isEmpty())
		{
			return "Empty";
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < parts.size(); i++)
			{
				// Unlike the expression text, no spaces are added around the operator here. Each
				// part is bracketed, as in "(x)AND(y)".
				if (i > 0) sb.append(joinType.getOperator());
				IExpressionPart simpleCondition = parts.get(i);
				sb.append("(").append(simpleCondition.getDisplayText()).append(")");
			}
			return sb.toString(); 
		}
	}


	/**
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#isConfigurable()
	 */
	public boolean isConfigurable()
	{
		// Defaults to true if not override by the subclass
		return true;
	}

	/** 
	 * @return List
	 */
	public List<IExpressionBuilder> getBuilders()
	{
		return builders;
	}

	/**
	 * @param builders List
	 */
	public void setBuilders(List<IExpressionBuilder> builders)
	{
		this.builders = builders;
	}

	/**
	 * Get the builder with the given id
	 * @param builderId String
	 * @return IExpressionBuilder
	 */
	public IExpressionBuilder getBuilder(String builderId)
	{
		for(IExpressionBuilder builder : builders)
		{
			// Compares ids only, returns the first match, and gives null when there is none. A
			// builder with a null id throws.
			if (builder.getId().equals(builderId)) return builder;
		}
		return null;
	}

	/**
	 * @return List
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor#getParts()
	 */
	public List<IExpressionPart> getParts()
	{
		return parts;
	}

	/**
	 * @param parts List
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor#setParts(java.util.List)
	 */
	public void setParts(List<IExpressionPart> parts)
	{	
		// Stores the list itself, so later changes by the caller change this builder's parts.
		this.parts = parts;	
	}

	/**
	 * @return JoinType
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor#getJoinType()
	 */
	public JoinType getJoinType()
	{
		return joinType;
	}

	/**
	 * @param joinType JoinType
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor#setJoinType(com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor.JoinType)
	 */
	public void setJoinType(JoinType joinType)
	{
		this.joinType = joinType;
	}	
	
	
	/**
	 * @return boolean
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor#isUseParts()
	 */
	public boolean isUseParts()
	{
		return useParts;
	}

	/**
	 * @param useParts boolean
	 * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor#setUseParts(boolean)
	 */
	public void setUseParts(boolean useParts)
	{
		this.useParts = useParts;
	}	

	public String getRawExpressionText()
	{
		return rawExpressionText;
	}

	public void setRawExpressionText(String rawExpressionText)
	{
		this.rawExpressionText = rawExpressionText;
	}
	
    /**
     * Add a new empty part
     * @return IExpressionPart
     */
    public IExpressionPart addPart()
    {
        // The new part is appended to the end and returned so the caller can fill it in.
        IExpressionPart part = newPart();
        parts.add(part);
        return part;
    }


}
