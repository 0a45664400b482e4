/*
 * Presents the GMarker children of a GMarkerGroup as the rows of a selectable, addressable table
 * content provider. A row index picks one marker. The property, row-id and selection methods then
 * read or write that marker, through its value expressions, its bean properties or its attribute
 * map. getMarkers rebuilds the marker list from the group's children on every call, so row
 * positions follow the current child order. The group reference is transient, but its id is kept,
 * so getGroup can find the group again in the current view. Callers set the row index, directly or
 * through setRowById, before using the per-row methods; with no valid row these return null, false
 * or Object.class, or do nothing, except getValue, which throws.
 */
package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Base implementation for table content provider for marker groups
 */
public class GMarkerGroupTableContentProvider implements Serializable, IUpdateableContentProvider, ISelectableTableContentProvider
{
    private static final long serialVersionUID = 1L;

    /**
     * An empty list of markers (constant for default provider)
     */
    protected static final List<GMarker> EMPTY_MARKER_LIST = new ArrayList<GMarker>(0);

    /**
     * Identifier of group
     */
    protected String m_id;

    /**
     * Group, if assigned
     */
    private transient GMarkerGroup m_group;

    /**
     * Current row of marker within group
     */
    protected int m_index = -1;

    /**
     * Name of row variable
     */
    protected String m_var = "marker"; //$NON-NLS-1$

    /**
     * Whether to use un-selected identifiers (ie, enable optimisation for many selected markers case)
     */
    protected boolean m_useUnselectedModel;

    /**
     * Create a new instance of the GMarkerGroupTableContentProvider object.
     */
    public GMarkerGroupTableContentProvider()
    {
    }

    /**
     * Create a new instance of the GMarkerGroupTableContentProvider object.
     * @param group
     */
    public GMarkerGroupTableContentProvider(final GMarkerGroup group)
    {
        this();
        // Going through setGroup also records the group's id, which getGroup uses to look the
        // group up again when the transient reference is null.
        setGroup(group);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys()
    {
        // With no current row, a new GMarker is created so the returned keys are still those of a
        // marker.
        GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            marker = new GMarker();
        }

        return ContentProviderUtils.getPropertyKeys(marker);
    }

    /*
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(final Object propertyKey) throws PropertyNotFoundException
    {
        // The type is resolved in this order: the marker's value expression of that name, then the
        // bean property type from ContentProviderUtils, then the class of the attribute value, and
        // finally Object.class.
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return Object.class;
        }

        if(propertyKey instanceof String)
        {
            // assume this is an EL-expression - which maps a marker-property to something else
            final ValueExpression binding = marker.getValueExpression(propertyKey.toString());
            if(binding != null)
            {
                final FacesContext facesContext = ContextUtils.getFacesContext();
                // The expression is evaluated against the EL context of the current FacesContext,
                // so a faces request must be active.
                return binding.getType(facesContext.getELContext());
            }
        }

        final Class<?> type = ContentProviderUtils.getType(marker, propertyKey);
        if(type != null)
        {
            return type;
        }

        // check if marker contains it
        final Object value = marker.getAttributes().get(propertyKey);
        // A missing or null attribute falls through to Object.class.
        if(value != null)
        {
            return value.getClass();
        }

        return Object.class;
    }

    /*
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(final Object propertyKey) throws ELException, PropertyNotFoundException
    {
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            // Unlike the other per-row accessors, a missing current row here raises an ELException
            // instead of returning a default.
            throw new ELException("null"); //$NON-NLS-1$
        }

        return marker.getAttributes().get(propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(final Object propertyKey)
    {
        // A key counts as present if the marker has a value expression of that name, a bean
        // property for it, or an entry for it in its attribute map, even when that entry's value
        // is null.
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return false;
        }

        if(propertyKey instanceof String)
        {
            // assume this is an EL-expression - which maps a marker-property to something else
            final ValueExpression binding = marker.getValueExpression(propertyKey.toString());
            if(binding != null)
            {
                return true;
            }
        }

        if(ContentProviderUtils.hasProperty(marker, propertyKey))
        {
            return true;
        }

        return marker.getAttributes().containsKey(propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#isReadOnly(java.lang.Object)
     */
    public boolean isReadOnly(final Object propertyKey) throws ELException, PropertyNotFoundException
    {
        // With no current row, every key is reported as writable.
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return false;
        }

        if(propertyKey instanceof String)
        {
            // assume this is an EL-expression - which maps a marker-property to something else
            final ValueExpression binding = marker.getValueExpression(propertyKey.toString());
            if(binding != null)
            {
                final FacesContext facesContext = ContextUtils.getFacesContext();
                return binding.isReadOnly(facesContext.getELContext());
            }
        }

        // if there is a property on the marker then use that
        if(ContentProviderUtils.hasProperty(marker, propertyKey))
        {
            // Bean properties report their own read-only state; keys that are only attribute-map
            // entries fall through to writable below.
            return ContentProviderUtils.isReadOnly(marker, propertyKey);
        }

        // for the rest we assume RW
        return false;
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#setValue(java.lang.Object, java.lang.Object)
     */
    public void setValue(final Object propertyKey, final Object value) throws ELException, PropertyNotFoundException
    {
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return;
        }

        // A value expression takes the write and the method returns, so the attribute map is left
        // untouched; any other key is stored in the attribute map under its String form.
        if(propertyKey instanceof String)
        {
            // assume this is an EL-expression - which maps a marker-property to something else
            final ValueExpression binding = marker.getValueExpression(propertyKey.toString());
            if(binding != null)
            {
                final FacesContext facesContext = ContextUtils.getFacesContext();
                binding.setValue(facesContext.getELContext(), value);
                return;
            }
        }

        // we are extending marker attributes
        marker.getAttributes().put(String.valueOf(propertyKey), value);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getCurrentRow()
     */
    public Object getCurrentRow()
    {
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return null;
        }

        // The row object is the marker's attribute map, so the row variable resolves its
        // properties as map entries.
        return marker.getAttributes();
    }

    /**
     * @see com.talrero.caf.faces.data.ITableContentProvider#getRowCount()
     */
    public int getRowCount()
    {
        final GMarkerGroup group = getGroup();
        if(group == null)
        {
            return 0;
        }

        // Without a group the row count is 0; otherwise it is the group's child count.
        return group.getChildCount();
    }

    /**
     * @see com.talrero.caf.faces.data.ITableContentProvider#getRowIndex()
     */
    public int getRowIndex()
    {
        return m_index;
    }

    /**
     * @see com.talrero.caf.faces.data.ITableContentProvider#getRowVariable()
     */
    public String getRowVariable()
    {
        return m_var;
    }

    /**
     * @see com.talrero.caf.faces.data.ITableContentProvider#isRowAvailable()
     */
    public boolean isRowAvailable()
    {
        return getCurrentMarker() != null;
    }

    /**
     * @see com.talrero.caf.faces.data.ITableContentProvider#setRowIndex(int)
     */
    public void setRowIndex(final int rowIndex)
    {
        // No range check is done here; getCurrentMarker treats a negative or too-large index as no
        // row.
        m_index = rowIndex;
    }

    /**
     * @see com.talrero.caf.faces.data.ITableContentProvider#setRowVariable(java.lang.String)
     */
    public void setRowVariable(final String var)
    {
        m_var = var;
    }

    /**
     * @see com.talrero.caf.faces.data.IAddressableContentProvider#getRowId()
     */
    public String getRowId()
    {
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return null;
        }

        String id = marker.getId();
        // Markers without an id fall back to their row index, e.g. an unnamed third marker gets
        // "2"; the selection methods below use the same rule, so the ids match.
        if(ConvertUtils.isEmpty(id))
        {
            id = String.valueOf(getRowIndex());
        }

        return id;
    }

    /**
     * @see com.talrero.caf.faces.data.IAddressableContentProvider#isAddressable()
     */
    public boolean isAddressable()
    {
        return true;
    }

    /**
     * @see com.talrero.caf.faces.data.IAddressableContentProvider#setRowById(java.lang.String)
     */
    public void setRowById(final String id)
    {
        // A null or empty id clears the current row.
        if(ConvertUtils.isEmpty(id))
        {
            setRowIndex(-1);
            return;
        }

        // Explicit marker ids are matched first, and the first match wins if several markers share
        // an id.
        final List<GMarker> markers = getMarkers();
        for(int i = 0, l = markers.size(); i < l; i++)
        {
            if(id.equals(markers.get(i).getId()))
            {
                setRowIndex(i);
                return;
            }
        }

        // if we got here, it may just be the index
        try
        {
            // Index fallback: "5" selects row 5 when no marker has the id "5"; a non-numeric id
            // fails to parse and clears the row.
            setRowIndex(Integer.parseInt(id));
        }
        catch(final Exception e)
        {
            // just not set
            setRowIndex(-1);
        }
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#getRowSelectedCount()
     */
    public int getRowSelectedCount()
    {
        // Counts selected markers across the whole group, whatever the current row is.
        int selected = 0;
        for(final GMarker marker : getMarkers())
        {
            if(marker.isSelected())
            {
                selected++;
            }
        }

        return selected;
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#getRowSelectedIds()
     */
    public Collection<String> getRowSelectedIds()
    {
        // Ids come back in child order, and each uses the same id-or-index rule as getRowId.
        final List<GMarker> markers = getMarkers();
        final List<String> selected = new ArrayList<String>(markers.size());
        for(int i = 0, l = markers.size(); i < l; i++)
        {
            if(markers.get(i).isSelected())
            {
                String id = markers.get(i).getId();
                if(ConvertUtils.isEmpty(id))
                {
                    id = String.valueOf(i);
                }
                selected.add(id);
            }
        }

        return selected;
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#getRowUnselectedIds()
     */
    public Collection<String> getRowUnselectedIds()
    {
        // The complement of getRowSelectedIds; the two lists together cover every marker once.
        final List<GMarker> markers = getMarkers();
        final List<String> unselected = new ArrayList<String>(markers.size());
        for(int i = 0, l = markers.size(); i < l; i++)
        {
            if(!markers.get(i).isSelected())
            {
                String id = markers.get(i).getId();
                if(ConvertUtils.isEmpty(id))
                {
                    id = String.valueOf(i);
                }
                unselected.add(id);
            }
        }

        return unselected;
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#getUseUnselectedModel()
     */
    public boolean getUseUnselectedModel()
    {
        // Nothing in this class sets the flag, so it stays false unless a subclass changes it.
        return m_useUnselectedModel;
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#isRowSelected()
     */
    public boolean isRowSelected()
    {
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return false;
        }

        return marker.isSelected();
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#setRowSelected(boolean)
     */
    public void setRowSelected(final boolean selected)
    {
        // With no current row the call is ignored.
        final GMarker marker = getCurrentMarker();
        if(marker == null)
        {
            return;
        }

        final FacesContext context = ContextUtils.getFacesContext();

        setMarkerSelected(context, marker, selected);
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#setRowSelectedIds(java.util.Collection)
     */
    @SuppressWarnings("unchecked") //$NON-NLS-1$
    public void setRowSelectedIds(Collection ids)
    {
        // A null collection is treated as empty, so every marker ends up unselected.
        if(ids == null)
        {
            ids = Collections.emptyList();
        }

        final FacesContext context = ContextUtils.getFacesContext();

        final List<GMarker> markers = getMarkers();
        for(int i = 0, l = markers.size(); i < l; i++)
        {
            final GMarker marker = markers.get(i);

            String id = marker.getId();
            if(ConvertUtils.isEmpty(id))
            {
                id = String.valueOf(i);
            }

            // Every marker is written, not only those named, so earlier selections are replaced:
            // ids {"a", "1"} select the marker with id "a" and the unnamed marker at index 1, and
            // clear all the others.
            setMarkerSelected(context, marker, ids.contains(id));
        }
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectableTableContentProvider#setRowUnselectedIds(java.util.Collection)
     */
    @SuppressWarnings("unchecked") //$NON-NLS-1$
    public void setRowUnselectedIds(Collection ids)
    {
        // A null collection is treated as empty, which selects every marker.
        if(ids == null)
        {
            ids = Collections.emptyList();
        }

        final FacesContext context = ContextUtils.getFacesContext();

        final List<GMarker> markers = getMarkers();
        for(int i = 0, l = markers.size(); i < l; i++)
        {
            final GMarker marker = markers.get(i);

            String id = marker.getId();
            if(ConvertUtils.isEmpty(id))
            {
                id = String.valueOf(i);
            }

            // The inverse of setRowSelectedIds: a marker is selected exactly when its id is absent
            // from the collection.
            setMarkerSelected(context, marker, !ids.contains(id));
        }
    }

    /**
     * @return the group
     */
    public GMarkerGroup getGroup()
    {
        // The lookup only runs when the transient reference is gone, for example after
        // deserialization. It searches from a null base component for the stored id, and the
        // result is cast, so a component of another type with that id would raise a
        // ClassCastException.
        if(m_group == null && m_id != null)
        {
            m_group = (GMarkerGroup)ComponentUtils.findComponent(ContextUtils.getFacesContext(), null, m_id);
        }

        return m_group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(final GMarkerGroup group)
    {
        // The id is kept in step with the reference, so clearing the group also stops the later
        // lookup in getGroup.
        m_group = group;

        if(group != null)
        {
            m_id = group.getId();
        }
        else
        {
            m_id = null;
        }
    }

    /**
     * Get current marker in the list
     * @return marker or null, if no marker selected
     */
    public GMarker getCurrentMarker()
    {
        // Only indexes from 0 to size minus 1 give a marker; anything else yields null, which the
        // per-row methods treat as no row.
        final int index = getRowIndex();

        if(index < 0)
        {
            return null;
        }

        final List<GMarker> markers = getMarkers();
        if(markers.size() <= index)
        {
            return null;
        }

        return markers.get(index);
    }

    /**
     * Get collection of markers for marker group
     * @return list of markers
     */
    public List<GMarker> getMarkers()
    {
        final GMarkerGroup group = getGroup();
        if(group == null)
        {
            return EMPTY_MARKER_LIST;
        }

        // A new list is built on each call, so it reflects children added or removed since the
        // last call.
        final List<GMarker> markers = new ArrayList<GMarker>();

        final List<UIComponent> children = group.getChildren();
        for(final UIComponent uiComponent : children)
        {
            // Children that are not GMarkers are skipped, so a row index counts positions among
            // the markers only.
            if(uiComponent instanceof GMarker)
            {
                markers.add((GMarker)uiComponent);
            }
        }

        return markers;
    }

    /**
     * Set selected-flag of a single marker
     * @param context faces context
     * @param marker to modify
     * @param selected new selection state
     */
    protected void setMarkerSelected(final FacesContext context, final GMarker marker, final boolean selected)
    {
        // a writable binding receives the value, otherwise the marker itself is updated
        final ValueExpression binding = marker.getValueExpression("selected"); //$NON-NLS-1$
        // A writable "selected" expression receives the new value through ComponentUtils, which
        // reports failures as error messages. A missing or read-only expression falls back to
        // setting the marker's own flag.
        if(binding != null && !binding.isReadOnly(context.getELContext()))
        {
            ComponentUtils.setBindingValueWithErrorMessage(context, marker, "selected", selected); //$NON-NLS-1$
        }
        else
        {
            marker.setSelected(selected);
        }
    }
}
