/*
 * Describes a past-date bean validation constraint to the client side. It adds to the base
 * metadata the date pattern the client needs to parse the input, which is worked out by the shared
 * date-pattern search. The annotation also loads the date control script used for that parsing.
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
 * Past JSR-303 {@link ConstraintDescriptor} descriptor.
 */
@ClientSideValidator(
        function = "CAF.Validator.Bean.past", base = "wm_cafshared",
        scripts = {
                @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard"),
                @ClientSideScript(resource = "/dyn/controls/date.js", library = "controls/date")
        })
public class PastConstraint extends BaseDateConstraint {
    @Override
    public Map<String, Object> getMetadata(FacesContext facesContext, ValidatorFactory validatorFactory, ConstraintDescriptor<?> constraintDescriptor, UIInput uiInput) {
        Map<String, Object> metadata = super.getMetadata(facesContext, validatorFactory, constraintDescriptor, uiInput);
        // The pattern follows the input's own settings first and the locale last, so the client
        // parses dates the way the field shows them.
        String pattern = calculateDatePattern(facesContext, uiInput);
        metadata.put("pattern", pattern);
        return metadata;
    }
}
