package com.talrero.caf.faces.view;

import com.sun.faces.application.view.ViewDeclarationLanguageFactoryImpl;

import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewDeclarationLanguageFactory;

/**
 * View declaration language factory that allow us to intercept the call to getViewDeclarationLanguage and use our own implementation of the CAFViewDeclarationLanguage for view ids matching the filter.
 * 
 */
public class CafViewDeclarationLanguageFactory extends ViewDeclarationLanguageFactory
{
  /**
   * Context initialization parameter for setting the view path to be used as a filter for views to be handles by this construct.
   */
  public static final String INIT_PARAM_FILTER = "com.talrero.caf.faces.view.FILTER";

  /**
   * Wrapped factory.
   */
  private ViewDeclarationLanguageFactory  wrapped = new ViewDeclarationLanguageFactoryImpl();

  /**
   * Current implementation of the viewdeclarationlanguage.
   */
  private ViewDeclarationLanguage         cafViewDeclLang = new CafViewDeclarationLanguage();

  /**
   * Get wrapped factory.
   */
  @Override
  public ViewDeclarationLanguageFactory getWrapped()
  {
    return wrapped;
  }

  /**
   * Return view declaration language implementation in use for this view id.
   */
  @Override
  public ViewDeclarationLanguage getViewDeclarationLanguage(String viewId)
  {
    FacesContext ctx = FacesContext.getCurrentInstance();
    // Matching view ids all share the single cafViewDeclLang instance, so its builder cache is
    // shared across every matching view.
    if (matchesFilter(ctx, viewId))
    {
      return cafViewDeclLang;
    }
    return wrapped.getViewDeclarationLanguage(viewId);
  }

  /**
   * Indicate if a given view should be handled by this view handler.
   * <p>
   * The decision is based on the INIT_PARAM_FILTER parameter defined in the web.xml descriptor. Value specified for this parameter will be treated as a java regular expression which will be used to
   * match view ids.
   * <p>
   * If the view id is null or the INIT_PARAM_FILTER is not defined, this function will always return false.
   * 
   * @param ctx
   *          the faces context
   * @param viewId
   *          the view id view
   */
  public static boolean matchesFilter(FacesContext ctx, String viewId)
  {
    // Unlike BaseViewHandler.matchesFilter, nothing is cached here: the init parameter is read and
    // the regex recompiled on every call. The regex must match the whole id.
    boolean matches = false;

    // A null view id never matches, so it always goes to the wrapped factory.
    if(viewId != null)
    {
      String filter = ctx.getExternalContext().getInitParameter(INIT_PARAM_FILTER);

      if (filter != null)
      {
        matches = Pattern.matches(filter, viewId);
      }
    }
    return matches;
  }
  
}
