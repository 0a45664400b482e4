package com.talrero.caf.faces.component;

import java.io.Serializable;
import java.util.EventListener;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;

/**
 * Specification for a listener to be notified during two-pass lifecycle
 * processing, namely during the second pass through the faces lifecycle
 *
 */
public interface IPostPageComponentPhaseListener extends EventListener, Serializable {

    /**
     * Called after completion of the phase specified by
     * {@link #getPostPagePhaseId()} in the second pass through the lifecycle.
     *
     * @param phaseEvent encapsulation of the phase event causing notification;
     *          must not be null
     */
   public void postPageAfterPhase(PhaseEvent phaseEvent);

    /**
     * Called before the phase specified by {@link #getPostPagePhaseId()} that
     * occurs during second-pass through the lifecycle.
     *
     * @param phaseEvent encapsulation of the phase event causing notification;
     *          must not be null
     */
   public void postPageBeforePhase(PhaseEvent phaseEvent);

    /**
     * Returns the PhaseId instance encapsulating the phase in which this
     * listener instance desires notification.
     *
     * @return the phase identifier
     */
   public PhaseId getPostPagePhaseId();

}
