/*
 * Describes an assert-false bean validation constraint to the client side and names the browser
 * function and shared script that evaluate it. Its metadata is whatever the base constraint
 * builds, with nothing added.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.ValidatorFactory;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * AssertFalse JSR-303 {@link ConstraintDescriptor} descriptor.
 */
@ClientSideValidator(
        function = "CAF.Validator.Bean.assertFalse", base = "wm_cafshared",
        scripts = {
                @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard")
        })
public class AssertFalseConstraint extends BaseConstraint {
    @Override
    public Map<String, Object> getMetadata(FacesContext facesContext, ValidatorFactory validatorFactory, ConstraintDescriptor<?> constraintDescriptor, UIInput uiInput) {
        // No constraint-specific entries are put in the map, so the client gets only the base
        // metadata.
        Map<String, Object> metadata = super.getMetadata(facesContext, validatorFactory, constraintDescriptor, uiInput);
        return metadata;
    }
}
