package com.talrero.caf.faces.bean.portlet;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a backing bean method as a portlet action.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })

public @interface PortletAction {

  // Defaults to true, so a method marked without arguments gets axsrft enabled; set false to opt
  // out.
  public boolean axsrft() default true;

}
