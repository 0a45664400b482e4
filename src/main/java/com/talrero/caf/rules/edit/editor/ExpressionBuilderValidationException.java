/*
 * Signals that an expression builder's state failed validation, and is the checked exception
 * declared by IExpressionBuilder.validate. Each constructor passes its arguments unchanged to the
 * matching RuleException constructor, so the message key, optional resource bundle class, message
 * arguments and wrapped cause are handled as RuleException handles them.
 */
package com.talrero.caf.rules.edit.editor;

import com.talrero.caf.rules.RuleException;

import java.util.ResourceBundle;

public class ExpressionBuilderValidationException extends RuleException {

    private static final long serialVersionUID = 5283519657095652446L;

    public ExpressionBuilderValidationException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
        super(resourceBundleClass, messageKey, messageArgs);
    }

    public ExpressionBuilderValidationException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey) {
        super(resourceBundleClass, messageKey);
    }

    public ExpressionBuilderValidationException(String messageKey, Object[] messageArgs) {
        super(messageKey, messageArgs);
    }

    public ExpressionBuilderValidationException(String messageKey) {
        super(messageKey);
    }

    /**
     * Unlike the first constructor, this one takes exactly Class<ResourceBundle>, so the Class
     * object of a bundle subclass cannot be passed here.
     */
    public ExpressionBuilderValidationException(Throwable target, Class<ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
        super(target, resourceBundleClass, messageKey, messageArgs);
    }

    public ExpressionBuilderValidationException(Throwable target, String messageKey, Object[] messageArgs) {
        super(target, messageKey, messageArgs);
    }

    public ExpressionBuilderValidationException(Throwable target, String messageKey) {
        super(target, messageKey);
    }

    public ExpressionBuilderValidationException(Throwable target) {
        super(target);
    }

}
