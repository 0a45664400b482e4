package com.talrero.caf.faces.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The DTManagedBean annotation is used to mark JSF backing beans
 * whose data can be enhanced by the CAF runtime. This annotation is specified 
 * on Bean classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public @interface DTManagedBean {
    // Empty by default; the annotation itself supplies no name, so consumers must cope with the
    // empty value.
    String displayName() default "";
    
    String description() default "";
    
    // When not set, the bean is treated as BeanType.DEFAULT, whose value is 0.
    BeanType beanType() default BeanType.DEFAULT;    
}
