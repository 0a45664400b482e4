/*
 * Passes a Size constraint's bounds to the client-side validator, along with a datatype that tells
 * the script what kind of value to measure, chosen from the type of the input's value binding.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.Collection;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.Size;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * Size annotation metadata implementation.
 */
@ClientSideValidator(function = "CAF.Validator.Bean.size", base = "wm_cafshared", scripts = { @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard") })
public class SizeConstraint extends BaseConstraint
{
  @Override
  public Map<String, Object> getMetadata(FacesContext ctx, ValidatorFactory vf, ConstraintDescriptor<?> descriptor, UIInput input)
  {
    Map<String, Object> metadata = super.getMetadata(ctx, vf, descriptor, input);

    Size constraintAnnotation = (Size)descriptor.getAnnotation();

    metadata.put("maximum", constraintAnnotation.max());
    metadata.put("minimum", constraintAnnotation.min());
    // String is the default, and it stays when the input has no value binding, its type resolves
    // to null, or the type is not an array, Collection or Map.
    metadata.put("datatype", "string");

    Class<?> targetClass = null;

    ValueExpression ve = input.getValueExpression("value");

    if (ve != null)
    {
      // Resolves the declared type of the bound property; for example, a binding to a List
      // property yields List, which the Collection check below turns into collection.
      targetClass  = ve.getType(ctx.getELContext());
    }

    if (targetClass != null)
    {
      if (targetClass.isArray())
      {
        metadata.put("datatype", "array");
      }
      else if (Collection.class.isAssignableFrom(targetClass))
      {
        metadata.put("datatype", "collection");
      }
      else if (Map.class.isAssignableFrom(targetClass))
      {
        metadata.put("datatype", "map");
      }
    }

    return metadata;
  }
}
