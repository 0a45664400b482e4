/*
 * Base definition for the binary numeric operators. It fixes the child count at two and sets the
 * parseable terms to the id alone; each concrete Def then replaces them with its word-and-symbol
 * array from ICommonNumericOperators.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.impl.BaseTermDef;

import java.util.ResourceBundle;

public abstract class BaseNumericOperatorDef extends BaseTermDef
    implements ICommonNumericOperators
{

    /**
     * Both constructors set m_parseableTerms after super, so an assignment in a subclass
     * constructor body overrides it.
     */
    public BaseNumericOperatorDef(Class<? extends ResourceBundle> resourceBundle, String resourceKey,
                                  String id, ITermFactory factory)
    {
        super(resourceBundle,resourceKey,id,factory);
        m_parseableTerms = new String[] {id};
    }

    public BaseNumericOperatorDef(String description,String id,ITermFactory factory)
    {
        super(description,id,factory);
        m_parseableTerms = new String[] {id};
    }

    public int getNumberOfRequiredChildTerms() 
    {
        return 2; // Child Terms are the required arguments to this operator.
    }

}
