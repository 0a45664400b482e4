package com.talrero.caf.faces.component.command.html;

/**
 * This is a replacement for javax.faces.component.HtmlForm.
 * 
 * In some html pages, you have wish to have sections that may not be validated at the same time. 
 * 
 * These disparate sections may not be sub-sections of the outer form, due
 * to limitations of HTML.
 * 
 * By default this form lists only itself in its forms.
 *
 */
public class DisjointForm extends CommandForm {

	public static final String TYPE = "com.talrero.caf.faces.command.DisjointForm";

	public DisjointForm() {
        // This constructor does not call super() explicitly, but Java still runs CommandForm's
        // constructor first, and the renderer type set here replaces CommandForm's.
        setRendererType(TYPE); 
    }
	
	@Override
	public String getForms() {
		// With no forms value set, the form lists only its own id. A forms value set in state
		// still takes precedence.
		return (String) getStateHelper().eval(CommandForm.PropertyKeys.forms, getId());
	}
	
	
}
