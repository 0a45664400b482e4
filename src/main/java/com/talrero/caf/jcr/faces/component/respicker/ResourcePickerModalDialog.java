package com.talrero.caf.jcr.faces.component.respicker;

import com.talrero.caf.faces.component.AbstractCompositeViewModalDialog;
import com.talrero.caf.jcr.faces.component.respicker.view.ResourcePickerControlBean;

import java.io.Serializable;

/**
 * Class for generically displaying a resource picker supporting
 * jcr based HTML tag
 */
public class ResourcePickerModalDialog extends AbstractCompositeViewModalDialog {
    
    private static final long serialVersionUID = 1L;
    protected static final String DIALOG_VIEW =
        "com/talrero/caf/jcr/faces/component/respicker/view/resourcePicker.view";
    
    /**
     * Creates the modal dialog
     */
    public ResourcePickerModalDialog () {
        // The view path locates the picker's composite view; the second argument is passed to the
        // parent dialog unchanged.
        super(DIALOG_VIEW, "ResourcePickerControlPage");
    }
    
    /**
     * Gets the control bean for the modal dialog
     * 
     * @return the control bean for the modal dialog
     */
    public ResourcePickerControlBean getControlBean () {
        // The cast holds only while createPageBean returns a ResourcePickerControlBean.
        return (ResourcePickerControlBean)getInternalPageBean();
    }

    @Override
    protected Serializable createPageBean () {
        // A fresh control bean is created per dialog, so selection state is not shared between
        // dialogs.
        return new ResourcePickerControlBean();
    }
}
