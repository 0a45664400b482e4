/*
 * Declares a contract for rewriting EL value and method bindings, each method returning the
 * replacement for its input; the deprecated overloads cover the older javax.faces.el binding
 * types.
 */
package com.talrero.caf.faces.view.xml;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

public interface IBindingExpressionReWriter {
    @Deprecated
    ValueBinding rewriteValueBinding(ValueBinding valueBinding);
    
    @Deprecated
    MethodBinding rewriteMethodBinding(MethodBinding methodBinding, Class<?>paramTypes[]);
    
    ValueExpression rewriteValueBinding(ValueExpression valueExpression);
    
    MethodExpression rewriteMethodBinding(MethodExpression methodExpression, Class<?>paramTypes[]);
}
