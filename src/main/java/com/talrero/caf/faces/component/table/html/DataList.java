/*
 * Makes a data table into a list whose rows render each child, and ensures every child sits inside
 * a column. When the first child is not a UIColumn, populateInitialComponents moves all children
 * into one generated column that is tagged with IMPLICIT_COLUMN. DataListHandler finds that tag
 * and undoes the wrapping before Facelets applies the nested tags again. The layout, marker,
 * selected and selectedRowClass properties live in the state helper, so subclasses can change
 * their defaults by overriding the getters.
 */
package com.talrero.caf.faces.component.table.html;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.IDynamicComponent;

import java.util.List;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class DataList extends DataTable implements  IDynamicComponent
{

    private static final long serialVersionUID = 6108992543490548340L;
    public static final String TYPE = "com.talrero.caf.faces.list.Simple";

    /**
     * Marks a column that was generated rather than declared; DataListHandler reads this attribute
     * to tell the two apart.
     */
    static String IMPLICIT_COLUMN = "c.w.c.f.IMPLICIT_COLUMN";

    protected enum PropertyKeys {
        layout,
        marker,
        selected,
        selectedRowClass
    }

    public DataList()
    {
        setRendererType(DataList.TYPE);
    }

    /**
     * Pushes this component as the current EL component while the state is restored, so
     * expressions evaluated during the restore resolve against it; the finally block pops it even
     * when the restore throws.
     */
    public void restoreState(FacesContext context, Object state)
    {
        try {
            pushComponentToEL(context, this);
            super.restoreState(context, state);
        } finally {
            popComponentFromEL(context);
        }
    }


    public String getLayout()
    {
        // Returns "vertical" when no layout is set or the expression gives null; TabsList
        // overrides this default.
        return (String)getStateHelper().eval(PropertyKeys.layout, "vertical");
    }

    public void setLayout(String layout)
    {
        getStateHelper().put(PropertyKeys.layout, layout);
    }

    public String getMarker()
    {
        return (String)getStateHelper().eval(PropertyKeys.marker, "");
    }

    public void setMarker(String marker)
    {
        getStateHelper().put(PropertyKeys.marker, marker);
    }

    public boolean isSelected()
    {
        // Casting to Boolean and unboxing it depends on the stored or evaluated value being a
        // Boolean; the FALSE default covers the unset case.
        return (Boolean)getStateHelper().eval(PropertyKeys.selected, Boolean.FALSE);
    }

    public void setSelected(boolean selected)
    {
        getStateHelper().put(PropertyKeys.selected, selected);
    }

    public String getSelectedRowClass()
    {
       return (String)getStateHelper().eval(PropertyKeys.selectedRowClass, "portlet-section-selected");
    }

    public void setSelectedRowClass(String selectedRowClass)
    {
       getStateHelper().put(PropertyKeys.selectedRowClass, selectedRowClass);
    }

    /**
     * Only the first child is checked, so a list such as [column, outputText] is left as it is,
     * while [outputText, link] becomes [column[outputText, link]].
     */
    public void populateInitialComponents()
    {
        super.populateInitialComponents();

        List<UIComponent> children = getChildren();
        boolean hasUIColumn = false;
        if (children.size() > 0) {
            UIComponent uiComponent = children.get(0);
            if (uiComponent instanceof UIColumn)
                hasUIColumn = true;
        }

        if (!hasUIColumn) {
            // add a column for children if no column is present
            FacesContext facesContext = FacesContext.getCurrentInstance();
            StateContext stateCtx = StateContext.getStateContext(facesContext);
            boolean originalTrackViewModifications = stateCtx.trackViewModifications();
            try {
                // Turns view-modification tracking off, so the generated column is not recorded as
                // a dynamic change to the view during partial state saving; the finally block
                // restores the earlier setting.
                stateCtx.setTrackViewModifications(false);
                UIComponent wrapperColumn = facesContext.getApplication().createComponent("javax.faces.Column");
                wrapperColumn.getAttributes().put(IMPLICIT_COLUMN, Boolean.TRUE);
                // Adding the children to the wrapper gives them a new parent, and JSF takes each
                // of them out of this list when that happens.
                wrapperColumn.getChildren().addAll(children);
                // The wrapper is added after the move, so it ends up as the only child.
                children.add(wrapperColumn);
            } finally {
                stateCtx.setTrackViewModifications(originalTrackViewModifications);
            }

        }

    }

}
