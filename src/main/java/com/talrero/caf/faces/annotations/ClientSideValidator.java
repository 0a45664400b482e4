package com.talrero.caf.faces.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applied to a {@code RequestHandler}, this annotation marks this {@code
 * RequestHandler} as one that has an associated Client Side validator.
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ClientSideValidator {
    
    /**
     * (Required) Represents the validation function within the {@code
     * RequestHandler} CSV model that will be called.
     */
    String function();

    /**
     * (Optional) Represents the parent {@code RequestHandler} CSV model.
     * Defaults to "wm_cafshared".
     */
    String base() default "wm_cafshared";
    
    /**
     * (Optional) The Client Side scripts to load when this CSV (super)
     * type is used.
     */
    ClientSideScript[] scripts() default {};
    
}
