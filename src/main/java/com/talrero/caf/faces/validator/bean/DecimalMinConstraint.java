/*
 * Describes a decimal-minimum bean validation constraint to the client side. It takes the base
 * metadata and adds the annotation's lower bound and whether that bound is inclusive, for the
 * named browser function to check.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.DecimalMin;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * Decimal Min JSR-303 {@link ConstraintDescriptor} descriptor.
 */
@ClientSideValidator(
        function = "CAF.Validator.Bean.decimalMin", base = "wm_cafshared",
        scripts = {
                @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard")
        })
public class DecimalMinConstraint extends BaseConstraint {
    @Override
    public Map<String, Object> getMetadata(FacesContext facesContext, ValidatorFactory validatorFactory, ConstraintDescriptor<?> constraintDescriptor, UIInput uiInput) {
        Map<String, Object> metadata = super.getMetadata(facesContext, validatorFactory, constraintDescriptor, uiInput);
        // The descriptor must carry a DecimalMin annotation, or this cast throws a
        // ClassCastException.
        DecimalMin annotation = (DecimalMin) constraintDescriptor.getAnnotation();
        // The bound is stored as the annotation's string value, not as a parsed number.
        metadata.put("minimum", annotation.value());
        metadata.put("inclusive", annotation.inclusive());
        return metadata;
    }
}
