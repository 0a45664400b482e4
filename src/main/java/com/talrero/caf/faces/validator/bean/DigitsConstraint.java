/*
 * Describes a digits bean validation constraint to the client side. It takes the base metadata and
 * adds the allowed number of integer and fraction digits from the annotation, for the named
 * browser function to check.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.Digits;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * Digits JSR-303 {@link ConstraintDescriptor} descriptor.
 */
@ClientSideValidator(
        function = "CAF.Validator.Bean.digits", base = "wm_cafshared",
        scripts = {
                @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard")
        })
public class DigitsConstraint extends BaseConstraint {
    @Override
    public Map<String, Object> getMetadata(FacesContext facesContext, ValidatorFactory validatorFactory, ConstraintDescriptor<?> constraintDescriptor, UIInput uiInput) {
        Map<String, Object> metadata = super.getMetadata(facesContext, validatorFactory, constraintDescriptor, uiInput);
        // The descriptor must carry a Digits annotation, or this cast throws a ClassCastException.
        Digits annotation = (Digits) constraintDescriptor.getAnnotation();
        // For example, @Digits(integer=5, fraction=2) yields integer 5 and fraction 2 in the
        // metadata.
        metadata.put("integer", annotation.integer());
        metadata.put("fraction", annotation.fraction());
        return metadata;
    }
}
