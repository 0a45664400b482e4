/*
 * Rejects form posts that lack a valid session token, checking before request values are applied.
 * Each submitted UIForm needs a token unless its requireSessionToken attribute is one that
 * ConvertUtils.isFalse accepts. The token is read from the request parameter named by the form's
 * client id and checked by the AXSRFT vending machine unit. On the first form that fails, it
 * queues an error message, writes debug logs and skips straight to rendering. It checks no further
 * forms after that.
 */
package com.talrero.caf.faces.component;

import com.talrero.caf.faces.component.command.html.CommandUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;

import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AXSRFTPhaseListener implements PhaseListener
{

	private static final long serialVersionUID = 246134157291489279L;

	Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void beforePhase(PhaseEvent event)
	{
		FacesContext context = event.getFacesContext();
		List<UIComponent> submittedForms = CommandUtils.getSubmittedForms(context);

		for (UIComponent uiComponent : submittedForms)
		{
			if (uiComponent instanceof UIForm)
			{
				UIForm uiForm = (UIForm) uiComponent;
				// A missing attribute keeps the check on unless ConvertUtils.isFalse treats it as
				// false.
				boolean requireSessionToken = !ConvertUtils.isFalse(uiForm.getAttributes().get("requireSessionToken"));
				if (requireSessionToken)
				{
					boolean isSubmitted = false;
					Map<String, String> parameters = context.getExternalContext().getRequestParameterMap();
					String clientId = uiForm.getClientId(context);
					// The token is keyed by the form's client id, so a form with client id "main"
					// expects a "main" parameter.
					String param = parameters.get(clientId);
					if (!ConvertUtils.isEmpty(param))
					{
						if (AXSRFTVendingMachineFactory.getUnit().acceptToken(context, param))
						{
							isSubmitted = true;
						}
					}

					// Reached both when the parameter is empty and when acceptToken rejects it.
					if (!isSubmitted)
					{
						String summary = ContextUtils.localizeMessage("POP.016.0056", null, true);
						String details = ContextUtils.localizeMessage("POP.016.0056.detail", new Object[]
						{}, false);
						context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, summary, details));

						if (logger.isDebugEnabled())
						{
							logger.debug(uiForm.getId() + "uiForm.isSubmitted " + uiForm.isSubmitted() + " " + Thread.currentThread().getName());
							logger.debug(uiForm.getId() + "submittedForms count " + submittedForms.size() + " " + Thread.currentThread().getName());
						}
						// Lists each submitted form's isSubmitted flag; the text is only written
						// at debug level.
						List<UIComponent> toLog = submittedForms;
						StringBuffer sb = new StringBuffer();
						for (UIComponent logComponent : toLog)
						{
							if (logComponent instanceof UIForm)
							{
								sb.append("\n" + logComponent.getId() + " issubmitted " + ((UIForm) logComponent).isSubmitted());
							}
						}
						if (logger.isDebugEnabled())
						{
							logger.debug(sb.toString() + " " + Thread.currentThread().getName());
						}

						// Jumping to render response keeps the rejected values from being applied
						// or acted on. The break means at most one error message per request.
						context.renderResponse();
						break;
					}

				}
			}
		}

	}

	@Override
	public void afterPhase(PhaseEvent event)
	{

	}

	@Override
	public PhaseId getPhaseId()
	{
		// Ties beforePhase to the start of Apply Request Values, before components decode the
		// posted values.
		return PhaseId.APPLY_REQUEST_VALUES;
	}
}
