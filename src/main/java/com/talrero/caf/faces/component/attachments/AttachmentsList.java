/*
 * Wires a composite view control to its view definition and page bean. The constructor passes the
 * view path and the bean name AttachmentsListPage to the superclass and sets this control's
 * renderer type. createPageBean supplies a new AttachmentsListPage to serve as that bean.
 */
package com.talrero.caf.faces.component.attachments;

import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.attachments.view.AttachmentsListPage;

import java.io.Serializable;

/**
 * The composite view control that renders a list of attachments.
 */
public class AttachmentsList extends AbstractCompositeViewControl
{
    private static final long serialVersionUID = 1L;
    protected static final String VIEW = "com/talrero/caf/faces/component/attachments/view/attachmentslist.view";
    public static String RENDERER_TYPE = "com.talrero.caf.faces.panel.AttachmentsList";

    public AttachmentsList()
    {
        super(VIEW, "AttachmentsListPage");
        setRendererType(RENDERER_TYPE);
    }

    @Override
	protected Serializable createPageBean()
    {
        return new AttachmentsListPage();
    }
}
