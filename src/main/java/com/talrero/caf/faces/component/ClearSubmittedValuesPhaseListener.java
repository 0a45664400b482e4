/*
 * Clears the submitted values of every form that was submitted, just after Apply Request Values,
 * when the request came from an immediate UICommand. Setting the context init parameter
 * CAF.Action.Immediate.ClearSubmitted to "false" turns this off. CommandUtils finds the submitted
 * command and forms, and ComponentUtils clears each form.
 */
package com.talrero.caf.faces.component;

import com.talrero.caf.faces.component.command.html.CommandUtils;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.util.List;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class ClearSubmittedValuesPhaseListener implements PhaseListener {
	private static final long serialVersionUID = -8762950991952335589L;

	@Override
	public PhaseId getPhaseId() {
		return PhaseId.APPLY_REQUEST_VALUES;
	}

	@Override
	public void beforePhase(PhaseEvent event) {
	}

	@Override
	public void afterPhase(PhaseEvent evt) {
		if (PhaseId.APPLY_REQUEST_VALUES.equals(evt.getPhaseId())) {
			FacesContext facesContext = evt.getFacesContext();
			String initParam = facesContext.getExternalContext().getInitParameter("CAF.Action.Immediate.ClearSubmitted");
			// Only the exact string "false" turns clearing off; a missing parameter (null) or any
			// other value leaves it on.
			if ("false".equals(initParam)) {
				return;
			}

			// immediate commands skip validation, so drop the submitted values of the submitted forms
			UIComponent submittedComp = CommandUtils.getSubmittedCommand(facesContext);
			if ((submittedComp instanceof UICommand) && ((UICommand) submittedComp).isImmediate()) {
				List<UIComponent> forms = CommandUtils.getSubmittedForms(facesContext);
				// A null form list is skipped, so nothing is cleared.
				if (forms != null) {
					for (UIComponent form : forms) {
						ComponentUtils.clearSubmittedValues(form);
					}
				}
			}
		}
	}
}
