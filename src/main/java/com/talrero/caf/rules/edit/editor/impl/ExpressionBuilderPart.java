package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPart;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * An expression builder part is basically a holder of the builder configuration
 * data pertaining to a particular expression builder's representation and data.
 * The attributes will typically hold the sufficient and necessary data pertaining
 * to the builder's configuration which enables it to rebuild its internal view
 * of the expression.
 * 
 */
public class ExpressionBuilderPart implements IExpressionBuilderPart
{
    /**
     * A "~" inside the expression or display text would split it into extra tokens on load.
     */
    private static final String DELIMITER = "~";

    /**
     * Defaults to the advanced builder with single-space text, so saveToString always yields at
     * least three non-empty tokens.
     */
    private String              builderId = "advanced";
    private String              expression = " ";
    private String              displayText = " ";
    /**
     * The attribute map is written as the fourth token, so the encoding from ListTools.mapToString
     * must not contain "~".
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    private IExpressionBuilder  builder;

    /**
     * Create an empty advanced expression part.
     */
    public ExpressionBuilderPart()
    {
        super();
    }
    
    /**
     * Create an advanced expression part.
     * @param expression - The advanced expression for the part
     */
    public ExpressionBuilderPart(String expression)
    {
        super();
        setExpression(expression);
        setDisplayText("Advanced");
    }

    /**
     * Create a part with the given expression and display text
     * 
     * @param expression Expression text
     * @param displayText Text for the UI
     */
    public ExpressionBuilderPart(String expression, String displayText)
    {
        super();
        this.expression = expression;
        this.displayText = displayText;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#getBuilderId()
     */
    public String getBuilderId()
    {
        return builderId;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#setBuilderId(String)
     */
    public void setBuilderId(String builderId)
    {
        this.builderId = builderId;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#getExpression()
     */
    public String getExpression()
    {
        return expression;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#setExpression(String)
     */
    public void setExpression(String expression)
    {
        this.expression = expression;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#getDisplayText()
     */
    public String getDisplayText()
    {
        return displayText;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#setDisplayText(String)
     */
    public void setDisplayText(String displayText)
    {
        this.displayText = displayText;
    }

    /**
     * Get builder configuration attributes
     * 
     * @return Configuration data attributes
     */
    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes)
    {
        this.attributes = attributes;
    }
    
    /**
     * @return saveToString()
     */
    public String toString()
    {
        return saveToString();
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#getExpressionBuilder()
     */
    public IExpressionBuilder getExpressionBuilder()
    {
        return builder;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderPart#setExpressionBuilder(com.talrero.caf.rules.edit.editor.IExpressionBuilder)
     */
    public void setExpressionBuilder(IExpressionBuilder expressionBuilder)
    {
        // Copies the id, expression and display text at this moment. Later changes in the builder
        // are not reflected until this is called again. Passing null throws.
        this.builder = expressionBuilder;
        this.builderId = expressionBuilder.getId();
        this.expression = expressionBuilder.getExpressionText();
        this.displayText = expressionBuilder.getDisplayText();
    }

    /**
     * Externalize this part as a string
     */
    public String saveToString()
    {
        // Example: "advanced~x > 1~Advanced~" followed by the encoded attribute map.
        return builderId + DELIMITER + expression + DELIMITER + displayText
             + DELIMITER + ListTools.mapToString(attributes);
    }

    /**
     * Load this Part from a given string (as produced by saveToString)
     */
    public void loadFromString(String externalized)
    {
        StringTokenizer tok = new StringTokenizer(externalized, DELIMITER);
        // Inputs with fewer than three tokens are ignored entirely, and the part keeps its
        // previous state.
        if (tok.countTokens() >= 3)
        {
            builderId = tok.nextToken();
            expression = tok.nextToken();
            displayText = tok.nextToken();
            if (tok.hasMoreTokens())
            {
                // Attributes are replaced only when a fourth token is present. Otherwise the
                // existing map is kept.
                attributes = ListTools.stringToMap(tok.nextToken());
            }
        }
    }
}
