package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.bean.nav.BaseAppNavBean;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * This class defines the base bean class for a web page bean.
 * 
 */
public class BaseWebPageBean extends BaseViewBean {

  private static final long serialVersionUID = 1L;

  /**
   * @return the bean named by the view root's "appNavBean" attribute,
   *         or <code>null</code> if there is none or it is not a <code>BaseAppNavBean</code>
   */
  public BaseAppNavBean getAppNavBean() {

    FacesContext context = getFacesContext();
    UIViewRoot viewRoot = context.getViewRoot();
    // With no view root there are no attributes to read, so null is returned.
    if (viewRoot == null) return null;

    String beanName = (String) viewRoot.getAttributes().get("appNavBean");
    if ((beanName == null) || (beanName.length() < 1)) {
      return null;
    }

    ELContext          elContext  = context.getELContext();
    ExpressionFactory  expressionFactory = context.getApplication().getExpressionFactory();
    // The attribute value is used as an EL expression body, so "myNav" resolves as #{myNav}.
    ValueExpression    expression = expressionFactory.createValueExpression(
                                        elContext,
                                        "#{" + beanName + "}", 
                                        Object.class);
    
    Object bean = expression.getValue(elContext);
    // A bean of any other type yields null rather than a ClassCastException.
    return (bean instanceof BaseAppNavBean) ? (BaseAppNavBean)bean : null;
  }


}
