package com.talrero.caf.faces.validator.bean;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.MessageInterpolator;
import javax.validation.ValidationException;
import javax.validation.ValidatorFactory;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * Base of the client side descriptions of JSR-303 constraints: the metadata handed to the client
 * side validator of a constraint. The base metadata is the constraint's message
 * ("validatorMessage"), interpolated in the locale of the view.
 */
public class BaseConstraint {

    /**
     * @return a new, modifiable map of the metadata of the constraint
     */
    public Map<String, Object> getMetadata(FacesContext facesContext, ValidatorFactory validatorFactory,
            final ConstraintDescriptor<?> constraintDescriptor, final UIInput uiInput) {
        // A new map is made on each call, so callers may add their own entries.
        Map<String, Object> metadata = new HashMap<String, Object>(8);
        String template = constraintDescriptor.getMessageTemplate();
        // Without a message template the map is returned empty.
        if (template != null) {
            // Outside a view the default locale of the JVM is used.
            Locale locale = facesContext.getViewRoot() != null ? facesContext.getViewRoot().getLocale() : Locale.getDefault();
            MessageInterpolator.Context context = new MessageInterpolator.Context() {
                public ConstraintDescriptor<?> getConstraintDescriptor() {
                    return constraintDescriptor;
                }

                public Object getValidatedValue() {
                    // Read only when the interpolator asks for it, so it reflects the component's
                    // value at that moment.
                    return uiInput.getValue();
                }

                public <T> T unwrap(Class<T> type) {
                    // No provider type is offered; an interpolator that calls unwrap gets
                    // ValidationException.
                    throw new ValidationException(type.getName());
                }
            };
            metadata.put("validatorMessage", validatorFactory.getMessageInterpolator().interpolate(template, context, locale));
        }
        return metadata;
    }
}
