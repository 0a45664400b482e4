package com.talrero.caf.faces.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks JSF backing bean classes that expire with the page flow.
 * 
 * Inherited, so the annotation is also available at the subclasses.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
@Inherited
public @interface ExpireWithPageFlow {

}
