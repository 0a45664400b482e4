package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.faces.data.ITableContentProvider;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A map marker group with markers
 * <p>
 * Set clickable to true to enable functionality on onclick in GMarkerGroup. You will need to write a custom javascript function. This javascript
 * function needs to be called gXX_onclick where XX is the gMap component ID. The first parameter will the CAF GMarkerGroup marker.
 * </p>
 * <h4>Tag Attributes</h4>
 * <table class="attrTbl">
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">initialAddress</td>
 * <td class="attrDesc">
 * The initial address to go to.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">initialCountry</td>
 * <td class="attrDesc">
 * The initial country to go to.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">icon </td>
 * <td class="attrDesc">
 * The icon to use on the markers location.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">latitude </td>
 * <td class="attrDesc">
 * The latitude to center the map.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">longitude </td>
 * <td class="attrDesc">
 * The longitude to center the map.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">iconSizeHeight </td>
 * <td class="attrDesc">
 * The iconSizeHeight to size the markers in the y direction.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">iconSizeWidth </td>
 * <td class="attrDesc">
 * The iconSizeWidth to size the markers in the x direction.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">clickable </td>
 * <td class="attrDesc">
 * Set clickable to true to enable functionality on onclick in GMarkerGroup. You will need to write a custom javascript function.
 * This javascript function needs to be called gXX_onclick where XX is the gMap component ID. The first parameter will the CAF GMarkerGroup marker.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">groupProvider </td>
 * <td class="attrDesc">
 * Table content provider for marker group.
 * </td>
 * </tr>
 * </table>
 */
public class GMarkerGroup extends GMarkerList
{
    private static final long serialVersionUID = -99667740484457491L;

    /**
     * GMarkerGroup renderer type
     */
    public static final String TYPE = "com.talrero.caf.faces.gmap.GMarkerGroup";

    /**
     * Keys for match marker properties
     */
    enum PropertyKeys
    {
        groupProvider
    }

    /**
     * Construct an instance of the GMarkerGroup object.
     */
    public GMarkerGroup()
    {
        super();
        setRendererType(TYPE);
        setVar("marker");
    }

    /**
     * Returning null means populateInitialComponents in GMarkerList adds no "selectRow" facet for
     * a group, so no default GMarker facet is created next to the group's own marker children.
     */
    @Override
    protected UIComponent createDefaultSelectRowFacet()
    {
        return null;
    }

    @Override
    @Deprecated
    public ValueBinding getValueBinding(final String name)
    {
        ValueBinding binding = super.getValueBinding(name);

        // Only when the group itself has no binding for the name is the current marker consulted,
        // so bindings set on the group always win over per-marker ones.
        if(binding == null)
        {
            // we don't want to find the 'groupProvider', see below
            if(!PropertyKeys.groupProvider.toString().equals(name))
            {
                // Only the default provider yields a current marker; if a "groupProvider" of another
                // type is set, no marker is consulted. The groupProvider name itself is skipped
                // above, because evaluating it would resolve it through getContentProvider again.
                final GMarker marker = getContentProvider() instanceof GMarkerGroupTableContentProvider ? ((GMarkerGroupTableContentProvider)getContentProvider()).getCurrentMarker() : null;

                if(marker != null)
                {
                    binding = marker.getValueBinding(name);

                    // A property the marker reaches through its attributes but not through a
                    // binding gets a synthetic expression over the row variable, e.g.
                    // "#{marker.title}" for name "title" with var "marker".
                    if(binding == null && getContentProvider().hasProperty(name))
                    {
                        final String expr = "#{" + getContentProvider().getRowVariable() + "." + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
                        binding = getFacesContext().getApplication().createValueBinding(expr);
                    }
                }
            }
        }

        return binding;
    }

    /**
     * @see javax.faces.component.UIComponent#getValueExpression(java.lang.String)
     */
    @Override
    public ValueExpression getValueExpression(final String name)
    {
        // Same lookup order as getValueBinding: the group's own expression, then the current
        // marker's expression, then a synthetic row-variable expression.
        ValueExpression binding = super.getValueExpression(name);

        if(binding == null)
        {
            // we don't want to find the 'groupProvider', see below
            if(!PropertyKeys.groupProvider.toString().equals(name))
            {
                final GMarker marker = getContentProvider() instanceof GMarkerGroupTableContentProvider ? ((GMarkerGroupTableContentProvider)getContentProvider()).getCurrentMarker() : null;

                if(marker != null)
                {
                    binding = marker.getValueExpression(name);

                    if(binding == null && getContentProvider().hasProperty(name))
                    {
                        // With the default var this yields "#{marker.latitude}" for name
                        // "latitude"; it resolves against whatever the row variable holds when it
                        // is evaluated.
                        final String expr = "#{" + getContentProvider().getRowVariable() + "." + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$

                        final FacesContext facesContext = getFacesContext();
                        final ELContext elContext = facesContext.getELContext();
                        final ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
                        binding = expressionFactory.createValueExpression(elContext, expr, Object.class);
                    }
                }
            }
        }

        return binding;
    }

    /**
     * {@inheritDoc}
     * <p>
     * <b>Note:</b><br>
     * Allows setting external content provider via {@link PropertyKeys#groupProvider}
     * </p>
     */
    @Override
    protected ITableContentProvider getContentProvider(final boolean applyLazyRowIndex)
    {
        // whenever a direct "groupProvider" is set, then use this as provider, no matter what
        final ITableContentProvider groupProvider = (ITableContentProvider)getStateHelper().eval(PropertyKeys.groupProvider, null);
        // An explicit provider replaces the built-in one entirely, and the lazy row index below is
        // not applied to it.
        if(groupProvider != null)
        {
            return groupProvider;
        }

        // The built-in provider is created once and reused; a provider of another type left in
        // content is replaced.
        if(content instanceof GMarkerGroupTableContentProvider)
        {
            return content;
        }

        content = new GMarkerGroupTableContentProvider(this);
        content.setRowVariable(getVar());

        // -2 marks that no row index is pending. A pending index is applied only on the first
        // creation and is then cleared, so it is never applied twice.
        if(applyLazyRowIndex && lazyRowIndex != -2)
        {
            setRowIndex(lazyRowIndex);
        }

        lazyRowIndex = -2;

        return content;
    }
}
