package com.talrero.caf.faces.component.behavior;

/**
 * Interface for behaviors.
 *
 */
public interface IBehavior {
}
