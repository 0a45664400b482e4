package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
 * Validator to check for a valid email address
 * 
 */
@ClientSideValidator(
    function = "CAF.Validator.email",
    base = "wm_cafshared",
    scripts = @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard"))
public class EmailValidator extends BaseValidator
{

  /**
   * The local validator ID
   */
  public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.Email";

  /**
   * the error message
   */
  public static final String ADDRESS_INVALID_MESSAGE_ID = "validator.value.email.invalid";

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
    {
      // A null value passes here; the superclass has already had its say on empty input, so no
      // format check is made.
      return;
    }
    if (!isValid(value.toString()))
    {
      Object[] args = { value.toString() };
      throw getExceptionWithMsg(FacesMessage.SEVERITY_WARN, null, ADDRESS_INVALID_MESSAGE_ID, args);
    }
  }
  
  private Pattern EMAIL = Pattern.compile("^[-!#$%&\\'*+\\./0-9=?A-Z^_`a-z{|}~]+@[-!#$%&\\'*+\\\\/0-9=?A-Z^_`a-z{|}~]+\\.[-!#$%&'*+\\./0-9=?A-Z^_`a-z{|}~]+$");
  
  /**
   * Public so the check can be run without a faces context; a null argument throws from
   * Pattern.matcher.
   */
  public boolean isValid(String email)
  {
    Matcher emailMatcher = EMAIL.matcher(email);
    return emailMatcher.matches();
  }
}
