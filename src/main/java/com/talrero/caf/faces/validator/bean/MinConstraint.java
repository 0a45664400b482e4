/*
 * Describes a minimum-value bean validation constraint to the client side. It takes the base
 * metadata and adds the annotation's lower bound as a long for the named browser function to
 * compare against.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.Min;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * Min JSR-303 {@link ConstraintDescriptor} descriptor.
 */
@ClientSideValidator(
        function = "CAF.Validator.Bean.min", base = "wm_cafshared",
        scripts = {
                @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard")
        })
public class MinConstraint extends BaseConstraint {
    @Override
    public Map<String, Object> getMetadata(FacesContext facesContext, ValidatorFactory validatorFactory, ConstraintDescriptor<?> constraintDescriptor, UIInput uiInput) {
        Map<String, Object> metadata = super.getMetadata(facesContext, validatorFactory, constraintDescriptor, uiInput);
        // The descriptor must carry a Min annotation, or this cast throws a ClassCastException.
        Min annotation = (Min) constraintDescriptor.getAnnotation();
        // For example, @Min(1) puts minimum 1 in the metadata.
        metadata.put("minimum", annotation.value());
        return metadata;
    }
}
