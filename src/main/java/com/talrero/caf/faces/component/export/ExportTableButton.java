/*
 * Composite control that builds its children from an embedded view file backed by a fresh
 * ExportTableButtonView page bean, and renders through an inline hideable panel renderer.
 */
package com.talrero.caf.faces.component.export;

import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.export.view.ExportTableButtonView;

import java.io.Serializable;

/**
 * ExportTableButton is a composite control that renders an export button for a table,
 * rather than an Image or Link.
 * 
 *
 */
public class ExportTableButton extends AbstractCompositeViewControl {

	private static final long serialVersionUID = 1L;


	protected final static String VIEW = "com/talrero/caf/faces/component/export/view/export_table_button.view";

   @SuppressWarnings("deprecation")
	public ExportTableButton() {
        super(VIEW, "ExportTableButtonView");
        setRendererType("com.talrero.caf.faces.panel.InlineHideablePanel");        
    }    
	
    @Override
    protected Serializable createPageBean() {
        return new ExportTableButtonView();
    }

    @SuppressWarnings("deprecation")
	public ExportTableButtonView getExportPageBean() {
		// Casts the internal page bean, which createPageBean supplies as an ExportTableButtonView.
		return (ExportTableButtonView) getInternalPageBean();
	}
    
     @SuppressWarnings("deprecation")
	@Override
	public void ensureEmbeddedViewIsLoaded() {
		// When children exist and the __viewLoaded attribute is set, only the parent's loading
		// runs; otherwise the margin style is also put into the attributes after loading.
		if (getChildCount() != 0 && getAttributes().containsKey("__viewLoaded")) {
	        	super.ensureEmbeddedViewIsLoaded();
	        	return;
		}
		super.ensureEmbeddedViewIsLoaded();

		getAttributes().put("style", "margin-right:5px;");
		
		
	}
     
}
