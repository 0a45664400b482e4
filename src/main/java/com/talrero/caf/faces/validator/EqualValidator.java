package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.component.util.ComponentUtils;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
 * Verifies that the value of this components is the same as the value
 * of another component subject to the following special rules for
 * required components: if the other component is empty but required,
 * then this component passes validation
 */
@ClientSideValidator(
  function = "CAF.Validator.equal",
  base = "wm_cafshared",
  scripts = @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard"))
public class EqualValidator extends BaseValidator
{

  /**
   * The local validator ID
   */
  public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.Equal";

  /**
   * The message for which didn't match the other field's value
   */
  public static final String EQUAL_NOT_MESSAGE_ID = "validator.value.equal.invalid";

  /**
   * The message for a misconfigured component
   */
  public static final String COMP_ERROR_MESSAGE_ID = "validator.error.equal.component";

  /**
   * The component with which this one should be equal
   */
  protected String m_sForeign = null;

  /*
   * (non-Javadoc)
   *
   * @see
   * javax.faces.validator.Validator#validate(javax.faces.context.FacesContext
   * , javax.faces.component.UIComponent, java.lang.Object)
   */
  @Override
  public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException
  {
    // valid if empty (this next line does this for us); if you don't
    // want to allow empty update to super class here
    super.validate(context, component, value);
    // if empty, then nothing to check, so we good
    if (value == null)
      return;
    // get the other component
    UIInput o_comp = (UIInput) ComponentUtils.findComponent(context, component, m_sForeign);
    // A missing target component is a page configuration error, so it is raised at error severity
    // rather than as a warning.
    if (o_comp == null)
    {
      Object[] args = { m_sForeign, component.getId() };
      throw getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, null, COMP_ERROR_MESSAGE_ID, args);
    }
    // get the other component's value
    Object o_value = o_comp.getSubmittedValue();
    // The other field may not have been decoded or converted yet, so its raw submitted value is
    // used first and its model value only as a fallback.
    if (o_value == null)
    {
      o_value = o_comp.getValue();
    }
    // check for other compoennt is required and has no value (null)
    // short circuit processing it is up to the other component to enforce
    // this requirement
    if (o_comp.isRequired() && o_value == null)
    {
      return;
    }
    // When the other value is null its id is shown in the message in place of a value.
    Object[] args = { value.toString(), o_value == null ? o_comp.getId() : o_value.toString() };
    // Compared with equals on the other value, so a submitted String and a converted non-String
    // value never match even if they print alike.
    if (o_value == null || !o_value.equals(value))
    {
      throw getExceptionWithMsg(FacesMessage.SEVERITY_WARN, null, EQUAL_NOT_MESSAGE_ID, args);
    }
    return;
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.faces.component.StateHolder#saveState(javax.
   * faces.context.FacesContext)
   */
  @Override
  public Object saveState(FacesContext context)
  {
    // The order here must match restoreState: superclass state first, then the target id.
    return new Object[] { super.saveState(context), m_sForeign, };
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.
   * FacesContext, java.lang.Object)
   */
  @Override
  public void restoreState(FacesContext p_context, Object p_oState)
  {
    Object[] ao_values = (Object[]) p_oState;
    int i_index = 0;
    // Reads slots in the same order saveState wrote them.
    super.restoreState(p_context, ao_values[i_index++]);
    m_sForeign = (String) ao_values[i_index++];
  }

  /**
   * Access the target component
   * 
   * @return String
   */
  @Deprecated
  public String getFor()
  {
    return m_sForeign;
  }

  /**
   * Set the target component
   * 
   * @param p_sFor
   */
  @Deprecated
  public void setFor(String p_sFor)
  {
    m_sForeign = p_sFor;
  }
  
  /**
   * Access the target component
   * 
   * @return String
   */
  public String getComponentId()
  {
    return m_sForeign;
  }

  /**
   * Set the target component
   * 
   * @param p_sId
   */
  public void setComponentId(String p_sId)
  {
    m_sForeign = p_sId;
  }  
  
  /**
   * May be used by renderers
   * 
   * @return String
   */
  public String getForClientId()
  {
    FacesContext context = FacesContext.getCurrentInstance();
    // Builds the client id with no base component, so the id is resolved from the view root.
    return ComponentUtils.createClientId(context, null, m_sForeign);
  }

}
