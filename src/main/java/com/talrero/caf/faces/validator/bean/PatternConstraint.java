/*
 * Adds the regular expression of a Pattern bean-validation constraint to the metadata built by the
 * base class, so the client-side function named in the class annotation can apply the same check
 * in the browser.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.Pattern;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * Pattern annotation metadata implementation.
 */
@ClientSideValidator(function = "CAF.Validator.Bean.pattern", base = "wm_cafshared", scripts = { @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard") })
public class PatternConstraint extends BaseConstraint
{
  @Override
  public Map<String, Object> getMetadata(FacesContext ctx, ValidatorFactory vf, ConstraintDescriptor<?> descriptor, UIInput input)
  {
    Map<String, Object> metadata = super.getMetadata(ctx, vf, descriptor, input);

    // The cast holds only when the descriptor comes from a Pattern annotation; a descriptor for
    // any other annotation throws ClassCastException here.
    Pattern constraintAnnotation = (Pattern)descriptor.getAnnotation();

    metadata.put("pattern", constraintAnnotation.regexp());

    return metadata;
  }
}
