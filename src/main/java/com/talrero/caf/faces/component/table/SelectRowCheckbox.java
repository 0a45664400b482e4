/*
 * Builds a row-selection column that supplies its own header and row checkboxes.
 * populateInitialComponents adds a HeaderCheckbox facet and a ChildCheckbox child where missing,
 * without recording them as view changes. Both nested checkboxes take their id from the parent's
 * id and read accesskey, disabled, multiple and tabindex from the enclosing SelectRowCheckbox, so
 * those settings live in one place.
 */
package com.talrero.caf.faces.component.table;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.IDynamicComponent;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class SelectRowCheckbox extends BaseSelectRow implements IDynamicComponent
{
	private static final long serialVersionUID = 2379068453649226061L;

	public static class HeaderCheckbox extends SelectAllRowsCheckbox
	{
		public String getId()
		{
			// Example: a parent with id "sel" gives "sel__headercheckbox".
			return getParent().getId() + "__headercheckbox";
		}

		@Override
		public String getClientId(FacesContext a_context)
		{
			// Stores the derived id before the client id is computed, so the client id is built
			// from the suffixed name.
			setId(getId());
			return super.getClientId(a_context);
		}

		@Override
		public String getAccesskey()
		{
			return getParentCheckbox().getAccesskey();
		}

		public boolean isDisabled()
		{
			return getParentCheckbox().isDisabled();
		}

		public boolean isMultiple()
		{
			return getParentCheckbox().isMultiple();
		}

		public String getTabindex()
		{
			return getParentCheckbox().getTabindex();
		}

		protected SelectRowCheckbox getParentCheckbox()
		{
			// Throws ClassCastException if this checkbox is placed under any other parent type.
			return (SelectRowCheckbox) getParent();
		}

	}

	public static class ChildCheckbox extends SelectRowIndividualCheckbox
	{
		public String getId()
		{
			return getParent().getId() + "__childcheckbox";
		}

		@Override
		public String getClientId(FacesContext a_context)
		{
			setId(getId());
			return super.getClientId(a_context);
		}

		@Override
		public String getAccesskey()
		{
			return getParentCheckbox().getAccesskey();
		}

		public boolean isDisabled()
		{
			return getParentCheckbox().isDisabled();
		}

		public boolean isMultiple()
		{
			return getParentCheckbox().isMultiple();
		}

		public String getTabindex()
		{
			return getParentCheckbox().getTabindex();
		}

		protected SelectRowCheckbox getParentCheckbox()
		{
			return (SelectRowCheckbox) getParent();
		}

	}

	public void restoreState(FacesContext a_context, Object a_state)
	{
		try
		{
			// Makes this component current in EL while state is restored; the finally block pops
			// it even if restoring throws.
			pushComponentToEL(a_context, this);
			super.restoreState(a_context, a_state);
		}
		finally
		{
			popComponentFromEL(a_context);
		}
	}

	/**
	 * @see com.talrero.caf.faces.component.IDynamicComponent#populateInitialComponents()
	 */
	public void populateInitialComponents()
	{
		FacesContext facesCtx = FacesContext.getCurrentInstance();
		StateContext stateCtx = StateContext.getStateContext(facesCtx);
		// Saved so the caller's tracking setting is put back afterwards.
		boolean originalTrackViewModifications = stateCtx.trackViewModifications();
		try
		{
			// Suppress tracking of view modifications so the components added here
			// are not recorded as dynamic changes to the view.
			stateCtx.setTrackViewModifications(false);
			if (getFacet("header") == null)
			{
				getFacets().put("header", new HeaderCheckbox());
			}

			List<UIComponent> children = getChildren();
			boolean hasCheckbox = false;
			for (UIComponent component : children)
			{
				// Any SelectRowIndividualCheckbox counts, so a checkbox the page already supplies
				// is kept and no second one is added.
				if (component instanceof SelectRowIndividualCheckbox)
				{
					hasCheckbox = true;
					break;
				}
			}
			if (!hasCheckbox)
			{
				// Index 0 places the generated checkbox ahead of all other children.
				children.add(0, new ChildCheckbox());
			}
		}
		finally
		{
			stateCtx.setTrackViewModifications(originalTrackViewModifications);
		}
	}
}
