package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.impl.BaseTermDef;

import java.util.ResourceBundle;

/**
 * A base def for all logical op.
 * 
 */
public abstract class BaseLogicalOpDef extends BaseTermDef implements
        ICommonLogicalOps
{

    /**
     * Create a BaseLogicalOpDef.
     * 
     * @param resourceBundle
     * @param descriptionResourceKey
     * @param id
     * @param termFactory
     * @param parseableText
     */
    public BaseLogicalOpDef(Class<? extends ResourceBundle> resourceBundle,
            String descriptionResourceKey, String id, ITermFactory termFactory,
            String[] parseableText)
    {
        // The description is looked up with the key in the given resource bundle; the parseable
        // texts are stored the same way by both constructors.
        super(resourceBundle, descriptionResourceKey, id, termFactory);
        m_parseableTerms = parseableText;
    }
    
    /**
     * Create a BaseLogicalOpDef, with literal text.
     * 
     * @param description
     * @param id
     * @param termFactory
     * @param parseableText
     */
    public BaseLogicalOpDef(String description, String id, ITermFactory termFactory,
            String[] parseableText)
    {
        // This form takes the description as literal text instead of a resource key.
        super(description, id, termFactory);
        m_parseableTerms = parseableText;
    }


}
