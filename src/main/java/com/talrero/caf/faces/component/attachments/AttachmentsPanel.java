/*
 * Wires a composite view control to the attachments view. The constructor hands the superclass the
 * view path and the bean name AttachmentsPage, and createPageBean returns a new AttachmentsPage
 * for that name; no renderer type is set.
 */
package com.talrero.caf.faces.component.attachments;

import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.attachments.view.AttachmentsPage;

import java.io.Serializable;

/**
 * The composite view control that provides an attachments panel.
 */
public class AttachmentsPanel extends AbstractCompositeViewControl {

	private static final long serialVersionUID = 1L;
	protected static final String VIEW = "com/talrero/caf/faces/component/attachments/view/attachments.view";

	public AttachmentsPanel() {
		super(VIEW, "AttachmentsPage");
	}

	@Override
	protected Serializable createPageBean() {
		return new AttachmentsPage();
	}
}
