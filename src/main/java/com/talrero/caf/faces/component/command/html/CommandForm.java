/*
 * Extends the project's form so that, in the decode, validate and update phases, a submitted form
 * or command lying under this form is still processed when this form itself was not submitted.
 * Each phase method first runs the normal phase inside the scoped variables of this form's
 * ancestors. It then calls processSubForms, which gets the submitted forms and command from
 * CommandUtils and passes each one to processIfDescendant. That method runs the same phase on the
 * component under its own ancestors' scoped variables, but only if it sits under this form and
 * under no other submitted form.
 */
package com.talrero.caf.faces.component.command.html;

import com.talrero.caf.faces.component.IScopedVariableComponent;
import com.talrero.caf.faces.component.standard.HtmlForm;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * This is a replacement for javax.faces.component.HtmlForm that supports
 * fact that multiple forms exist on the same page and supports deferred execution
 * across multiple forms, for ajax submit.
 * 
 *
 */
public class CommandForm extends HtmlForm {

	public static final String TYPE = "com.talrero.caf.faces.command.CommandForm";
	
	public CommandForm() {
        super();
        setRendererType(TYPE); 
    }

    enum PropertyKeys {
        forms;
    }
    
    @Override
    public void processDecodes(FacesContext context) {
    	
    	// Stays null when there are no scoped-variable ancestors, so the finally block pops only
    	// what was pushed.
    	Map<String, Object> scopedVariables = null;
    	try {
    		
	    	List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils.getAncestorScopedVariableComponents(this);
			if (scopedVariableComponents!=null && !scopedVariableComponents.isEmpty()) {
				scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
			}
    	
    		// Runs inside try so the pushed variables are popped even if decoding throws.
    		super.processDecodes(context);
    	}
    	finally {
    		if (scopedVariables!=null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
    	
        // Called after the pop, so sub-forms push their own ancestors' variables instead of
        // inheriting this form's.
        processSubForms(context, PROCESS_DECODES);

    }

    @Override
    public void processValidators(FacesContext context) {
    	
    	Map<String, Object> scopedVariables = null;
    	try {
    		List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils.getAncestorScopedVariableComponents(this);
			if (scopedVariableComponents!=null && !scopedVariableComponents.isEmpty()) {
				scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
			}
	    	
	    	super.processValidators(context);
    	}
    	finally {
    		if (scopedVariables!=null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
    	
        processSubForms(context, PROCESS_VALIDATORS);

    }

    @Override
    public void processUpdates(FacesContext context) {

    	Map<String, Object> scopedVariables = null;
    	try {
    		List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils.getAncestorScopedVariableComponents(this);
			if (scopedVariableComponents!=null && !scopedVariableComponents.isEmpty()) {
				scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
			}
	    	super.processUpdates(context);
    	}
    	finally {
    		if (scopedVariables!=null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
    	
        processSubForms(context, PROCESS_UPDATES);

    }

    /**
     * Phase codes passed to processSubForms and matched in processIfDescendant's switch; any other
     * value does nothing.
     */
    protected static final int PROCESS_DECODES = 1;

    protected static final int PROCESS_VALIDATORS = 2;

    protected static final int PROCESS_UPDATES = 3;


    protected void processSubForms(FacesContext context, int type) {
    	
    	// A form that was itself submitted skips this step, so sub-form processing only comes from
    	// enclosing forms that were not submitted.
    	if (isSubmitted()) {
    		return;
    	}

    	List<UIComponent> forms = CommandUtils.getSubmittedForms(context);

    	UIComponent command = CommandUtils.getSubmittedCommand(context);
    	
    	// process the submitted form(s) and command that are descendants of this form
    	
    	for (UIComponent form : forms) {
    		processIfDescendant(context, type, forms, form);
    	}
    	// The submitted command is handled after the forms; a null command is ignored by
    	// processIfDescendant.
    	processIfDescendant(context, type, forms, command);
    	
    }

    private void processIfDescendant(FacesContext context, int type, List<UIComponent> forms, UIComponent component) {
    	if (component == null) {
    		return;
    	}
    	// The walk starts at the parent, so a listed form is not treated as nested in itself.
    	// Example: with submitted forms A and B, B inside A, both under this form, A is processed
    	// and B is skipped because the walk from B reaches A first.
    	UIComponent parent = component.getParent();
    	while (parent!=null) {
    		if (forms.contains(parent) ) {
    			// nested inside another submitted form, which processes it
    			return;
    		}
    		if (parent == this) {
    			break;
    		}
    		parent = parent.getParent();
    	}
    	// Null here means the walk ran past the root without meeting this form.
    	if (parent == null) {
    		// not a descendant of this form
    		return;
    	}
    	// no need to iterate the children, they will receive their
    	// phase events during the normal descent processing of ContexBase

		Map<String, Object> scopedVariables = null;
    	try {
    		List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils.getAncestorScopedVariableComponents(component);
			if (scopedVariableComponents!=null && !scopedVariableComponents.isEmpty()) {
				scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
			}
    		switch (type) {
    		case PROCESS_DECODES:
    			component.processDecodes(context);
    			break;
    		case PROCESS_VALIDATORS:
    			component.processValidators(context);
    			break;
    		case PROCESS_UPDATES:
    			component.processUpdates(context);
    			break;
    		default:
    			break;
    		}
    	}
    	finally {
    		if (scopedVariables!=null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
	}
    
	/**
	 * Null unless set or bound; DisjointForm overrides this to default to its own id.
	 */
	public String getForms() {
		return (String) getStateHelper().eval(PropertyKeys.forms, null);
	}
	
	public void setForms(String forms) {
		getStateHelper().put(PropertyKeys.forms, forms);
	}

}
