/*
 * Describes a decimal-maximum bean validation constraint to the client side. It takes the base
 * metadata and adds the annotation's upper bound and whether that bound is inclusive, for the
 * named browser function to check.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.DecimalMax;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * Decimal Max JSR-303 {@link ConstraintDescriptor} descriptor.
 */
@ClientSideValidator(
        function = "CAF.Validator.Bean.decimalMax", base = "wm_cafshared",
        scripts = {
                @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard")
        })
public class DecimalMaxConstraint extends BaseConstraint {
    @Override
    public Map<String, Object> getMetadata(FacesContext facesContext, ValidatorFactory validatorFactory, ConstraintDescriptor<?> constraintDescriptor, UIInput uiInput) {
        Map<String, Object> metadata = super.getMetadata(facesContext, validatorFactory, constraintDescriptor, uiInput);
        // The descriptor must carry a DecimalMax annotation, or this cast throws a
        // ClassCastException.
        DecimalMax annotation = (DecimalMax) constraintDescriptor.getAnnotation();
        // The bound is stored as the annotation's string value, not as a parsed number.
        metadata.put("maximum", annotation.value());
        metadata.put("inclusive", annotation.inclusive());
        return metadata;
    }
}
