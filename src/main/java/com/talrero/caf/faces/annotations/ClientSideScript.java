package com.talrero.caf.faces.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applied to a ClientSideModel, this annotation specifies Client Side Scripts
 * that should be loaded when using this model
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ClientSideScript {

    /**
     * (Required) The Client Side script to load.
     */
    String resource();

    /**
     * (Optional) The Client Side library to load the script from.
     */
    String library() default "";
    
}
