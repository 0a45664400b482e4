package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
 * Like the other validators this one returns on a null value, so a null never reaches the
 * pattern check.
 */
@ClientSideValidator(
  function = "CAF.Validator.exactRegExp",
  base = "wm_cafshared",
  scripts = @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard"))
public class ExactRegExp extends BaseValidator
{

  /**
   * the local validator ID
   */
  public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.ExactRegExp";


  /**
   * The regular expression did not match the whole input
   */
  public static final String NOT_EXACT_MATCH_MESSAGE_ID = "validator.error.value.not_exact_match";

  /**
   * The regular expression pattern
   */
  private String m_pattern = null;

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
    if (value == null)
    {
      return;
    }

    // An unset or empty pattern is reported to the user as a warning rather than letting every
    // value pass.
    if (!isValue(m_pattern))
    {
      throw getExceptionWithMsg(FacesMessage.SEVERITY_WARN, null, "validator.error.pattern.null");
    }
    // compile the pattern
    Pattern p = Pattern.compile(m_pattern);
    // matches() requires the whole value to match, so pattern "\\d+" rejects "12a" although it
    // finds "12".
    if (!p.matcher(value.toString()).matches())
    {
      throw getExceptionWithMsg(FacesMessage.SEVERITY_WARN, null, NOT_EXACT_MATCH_MESSAGE_ID, new Object[] { m_pattern, value.toString() });
    }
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
    // The order here must match restoreState.
    return new Object[] { super.saveState(context), m_pattern, };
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
    super.restoreState(p_context, ao_values[i_index++]);
    m_pattern = (String) ao_values[i_index++];
  }

  /**
   * A pattern to match against
   * 
   * @return the pattern
   */
  public String getPattern()
  {
    return m_pattern;
  }

  /**
   * A pattern to match against
   * 
   * @param sPattern what to match
   */
  public void setPattern(String sPattern)
  {
    m_pattern = sPattern;
  }

}
