package com.talrero.caf.faces.component.tree;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.table.BaseExtendedColumn;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.html.HtmlTableColumn;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;

import java.util.Collection;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.FacesListener;

/**
 * Component that manages rendering expand and collapse controls in a tree
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.skinKey expand Tree Control Expand
 * @caffaces.skinKey collapse Tree Control Collapse
 * @caffaces.skinKey lineNone Tree Control Line None
 * @caffaces.skinKey lineBottom Tree Control Line Bottom
 * @caffaces.skinKey lineTop Tree Control Line Top
 * @caffaces.skinKey expandAll Tree Control Expand All
 * @caffaces.skinKey collapseAll Tree Control Collapse All
 * @caffaces.skinKey line Tree Control Line
 * @caffaces.skinKey leaf Tree Control Leaf
 * @caffaces.skinKey loading Tree Control Loading
 * @caffaces.event expandAll
 * @caffaces.event columnAscending
 * @caffaces.event columnDescending
 * @caffaces.event collapseRow
 * @caffaces.event expandRow
 * @caffaces.event collapseAll
 */
public class BaseTreeControl
       extends HtmlTableColumn {

    /**
     * Fixed serial id; the submitted open-id fields are transient and are carried in the table row
     * state instead.
     */
    private static final long serialVersionUID = -7373071346345940728L;

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.tree.TreeControl";

    /**
     * State keys for the tree control; each icon defaults to null here when unset.
     */
    enum PropertyKeys {
        /**
         * The icon image to use when a tree has all nodes
         * expanded and a 'collapse all' is possible.
         * Defaults are provided should this property be unspecified.
         */
        collapseAllIcon,

        /**
         * The icon image to use when a tree is fully collapsed.
         * Defaults are provided should this property be unspecified.
         */
        collapseIcon,

        /**
         * The icon image to use when a tree has all nodes
         * collapsed and an 'expand all' is possible.
         * Defaults are provided should this property be unspecified.
         */
        expandAllIcon,

        /**
         * The icon image to use when a tree is fully expanded.
         * Defaults are provided should this property be unspecified.
         */
        expandIcon,

        /**
         * The icon shown on nodes for which children are
         * currently being loaded.
         * Defaults are provided should this property be unspecified.
         */
        loadingIcon,

        /**
         * The image to use when the tree has 'auto line'
         * rendering and one of the nodes is a leaf (it cannot
         * have children).
         */
        leafIcon,

        /**
         * The image to use for bottom of the display
         * when 'auto line' rendering is selected.
         * Defaults are provided should this property be unspecified.
         */
        lineBottomIcon,

        /**
         * The image to use when 'auto line' rendering is
         * selected and a line one node level needs to be rendered.
         * Defaults are provided should this property be unspecified.
         */
        lineIcon,

        /**
         * The image to use to show an empty node position.
         * Defaults are provided should this property be unspecified.
         */
        lineNoneIcon,

        /**
         * The image to use for top of the display
         * when 'auto line' rendering is selected.
         * Defaults are provided should this property be unspecified.
         */
        lineTopIcon,

        /**
         * Flag indicating if the sort link is shown
         */
        showSortLink,
    }

    /**
     * Open-state values received for the current row during apply request values; getTableRowState
     * and setTableRowState keep them per row.
     */
    protected transient boolean m_submittedUseUnopen = false;
    protected transient Collection<String> m_submittedOpenIds = null;

    /**
     * The dummy facet routes its decode to this control, and the listener applies the submitted
     * open ids when an action fires.
     */
    public BaseTreeControl () {
        super();
        setRendererType(TYPE);
        getFacets().put("dummy", new DummyComponent());
        addFacesListener(new ToggleActionListener());
    }

    /**
     * Removes the toggle action listeners from this component
     * when restoring a CAF view.
     */
    @Override
    public void restoreState(final FacesContext context, final Object state) {
        // In a CAF view the listeners already added by the constructor are removed before the
        // saved state is restored, so ToggleActionListener is not registered twice.
        if(ContextUtils.isCafView(context)) {
            for(FacesListener listener : getFacesListeners(ToggleActionListener.class)) {
                removeFacesListener(listener);
            }
        }
        super.restoreState(context, state);
    }

    @Override
    public boolean isNowrap () {
        // Overrides the column default, so tree control cells do not wrap unless nowrap is set to
        // false.
        return (Boolean) getStateHelper().eval(BaseExtendedColumn.PropertyKeys.nowrap, Boolean.TRUE);
    }

    @Override
    public Object getTableRowState() {
        // The order is parent state, useUnopen, open ids; setTableRowState reads the values back
        // in this same order.
        return new Object[] {super.getTableRowState(), m_submittedUseUnopen, m_submittedOpenIds};
    }

    @Override
    public void setTableRowState(final Object state) {
        Object[] values = (Object[]) state;
        int i = 0;
        super.setTableRowState(values[i++]);
        // Unboxing needs a Boolean here, so the state array must come from getTableRowState.
        m_submittedUseUnopen = (Boolean) values[i++];
        m_submittedOpenIds = (Collection<String>) values[i++];
    }

    /**
     * Applies the submitted open ids for this row to the
     * tree content provider of the parent table.
     */
    public void applySubmittedValues() {
        UIComponent parent = getParent();
        if(!(parent instanceof IExtendedTable)) {
            return;
        }
        ITableContentProvider provider = ((IExtendedTable) parent).getContentProvider();
        if(!(provider instanceof ITreeContentProvider)) {
            return;
        }
        ITreeContentProvider tree = (ITreeContentProvider) provider;
        Collection<String> open = getSubmittedOpenIds();
        if(open == null) {
            return;
        }
        // The submitted ids replace the provider's unopen ids or its open ids, depending on the
        // useUnopen flag.
        if(getSubmittedUseUnopen()) {
            tree.setUnopenIds(open);
        } else {
            tree.setOpenIds(open);
        }
    }

    /**
     * Gets the icon image to use when a tree has all nodes
     * expanded and a 'collapse all' is possible.
     * @return icon image to use when a tree has all nodes
     * expanded and a 'collapse all' is possible.
     */
    public String getCollapseAllIcon() {
        return (String) getStateHelper().eval(PropertyKeys.collapseAllIcon, null);
    }

    /**
     * Sets the icon image to use when a tree has all nodes
     * expanded and a 'collapse all' is possible.
     * @param collapseAllIcon icon image to use when a tree has all nodes
     * expanded and a 'collapse all' is possible.
     */
    public void setCollapseAllIcon(final String collapseAllIcon) {
        getStateHelper().put(PropertyKeys.collapseAllIcon, collapseAllIcon);
    }

    /**
     * Gets the icon image to use when a tree is fully
     * collapsed.
     * @return icon image to use when a tree is fully collapsed
     */
    public String getCollapseIcon() {
        return (String) getStateHelper().eval(PropertyKeys.collapseIcon, null);
    }

    /**
     * Sets the icon image to use when a tree is fully
     * collapsed.
     * @param collapseIcon icon image to use when a tree is fully collapsed
     */
    public void setCollapseIcon(final String collapseIcon) {
        getStateHelper().put(PropertyKeys.collapseIcon, collapseIcon);
    }

    /**
     * Gets the icon image to use when a tree has all nodes
     * collapsed and an 'expand all' is possible.
     * @return icon image to use when a tree has all nodes
     * collapsed and an 'expand all' is possible.
     */
    public String getExpandAllIcon() {
        return (String) getStateHelper().eval(PropertyKeys.expandAllIcon, null);
    }

    /**
     * Sets the icon image to use when a tree has all nodes
     * collapsed and an 'expand all' is possible.
     * @param expandAllIcon icon image to use when a tree has all nodes
     * collapsed and an 'expand all' is possible.
     */
    public void setExpandAllIcon(final String expandAllIcon) {
        getStateHelper().put(PropertyKeys.expandAllIcon, expandAllIcon);
    }

    /**
     * Gets the icon image to use when a tree is fully
     * expanded.
     * @return icon image to use when a tree is fully expanded
     */
    public String getExpandIcon() {
        return (String) getStateHelper().eval(PropertyKeys.expandIcon, null);
    }

    /**
     * Sets the icon image to use when a tree is fully
     * expanded.
     * @param expandIcon icon image to use when a tree is fully expanded
     */
    public void setExpandIcon(final String expandIcon) {
        getStateHelper().put(PropertyKeys.expandIcon, expandIcon);
    }

    /**
     * Gets the icon shown on nodes for which children are
     * currently being loaded.
     * @return icon shown on nodes for which children are
     * currently being loaded.
     */
    public String getLoadingIcon() {
        return (String) getStateHelper().eval(PropertyKeys.loadingIcon, null);
    }

    /**
     * Sets the icon shown on nodes for which children are
     * currently being loaded.
     * @param loadingIcon icon shown on nodes for which children are
     * currently being loaded.
     */
    public void setLoadingIcon(final String loadingIcon) {
        getStateHelper().put(PropertyKeys.loadingIcon, loadingIcon);
    }

    /**
     * Gets the image to use when the tree has 'auto line'
     * rendering and one of the nodes is a leaf (it cannot
     * have children).
     * @return image to use when the tree has 'auto line'
     * rendering and one of the nodes is a leaf (it cannot
     * have children)
     */
    public String getLeafIcon() {
        return (String) getStateHelper().eval(PropertyKeys.leafIcon, null);
    }

    /**
     * Sets the image to use when the tree has 'auto line'
     * rendering and one of the nodes is a leaf (it cannot
     * have children).
     * @param leafIcon image to use when the tree has 'auto line'
     * rendering and one of the nodes is a leaf (it cannot
     * have children)
     */
    public void setLeafIcon(final String leafIcon) {
        getStateHelper().put(PropertyKeys.leafIcon, leafIcon);
    }

    /**
     * Gets the image to use for bottom of the display
     * when 'auto line' rendering is selected.
     * @return image to use for bottom of the display
     * when 'auto line' rendering is selected
     */
    public String getLineBottomIcon() {
        return (String) getStateHelper().eval(PropertyKeys.lineBottomIcon, null);
    }

    /**
     * Sets the image to use for bottom of the display
     * when 'auto line' rendering is selected.
     * @param lineBottomIcon image to use for bottom of the display
     * when 'auto line' rendering is selected
     */
    public void setLineBottomIcon(final String lineBottomIcon) {
        getStateHelper().put(PropertyKeys.lineBottomIcon, lineBottomIcon);
    }

    /**
     * Gets the image to use when 'auto line' rendering
     * is selected and a line one node level needs
     * to be rendered.
     * @return image to use when 'auto line' rendering
     * is selected and a line one node level needs
     * to be rendered
     */
    public String getLineIcon() {
        return (String) getStateHelper().eval(PropertyKeys.lineIcon, null);
    }

    /**
     * Sets the image to use when 'auto line' rendering
     * is selected and a line one node level needs
     * to be rendered.
     * @param lineIcon image to use when 'auto line' rendering
     * is selected and a line one node level needs
     * to be rendered
     */
    public void setLineIcon(final String lineIcon) {
        getStateHelper().put(PropertyKeys.lineIcon, lineIcon);
    }

    /**
     * Gets the image to use to show an empty node position.
     * @return image to use to show an empty node position
     */
    public String getLineNoneIcon() {
        return (String) getStateHelper().eval(PropertyKeys.lineNoneIcon, null);
    }

    /**
     * Sets the image to use to show an empty node position.
     * @param lineNoneIcon image to use to show an empty node position
     */
    public void setLineNoneIcon(final String lineNoneIcon) {
        getStateHelper().put(PropertyKeys.lineNoneIcon, lineNoneIcon);
    }

    /**
     * Gets the image to use for top of the display
     * when 'auto line' rendering is selected.
     * @return image to use for top of the display
     * when 'auto line' rendering is selected
     */
    public String getLineTopIcon() {
        return (String) getStateHelper().eval(PropertyKeys.lineTopIcon, null);
    }

    /**
     * Sets the image to use for top of the display
     * when 'auto line' rendering is selected.
     * @param lineTopIcon image to use for top of the display
     * when 'auto line' rendering is selected
     */
    public void setLineTopIcon(final String lineTopIcon) {
        getStateHelper().put(PropertyKeys.lineTopIcon, lineTopIcon);
    }

    /**
     * Gets flag indicating if the sort link is shown
     * @return flag indicating if the sort link is shown
     */
    public boolean isShowSortLink() {
        return (Boolean) getStateHelper().eval(PropertyKeys.showSortLink, Boolean.TRUE);
    }

    /**
     * Sets flag indicating if the sort link is shown
     * @param showSortLink flag indicating if the sort link is shown
     */
    public void setShowSortLink(final boolean showSortLink) {
        getStateHelper().put(PropertyKeys.showSortLink, showSortLink);
    }

    /**
     * Gets flag indicating whether or not the useUnopen flag was set
     * when the attributes were applied during the apply request values phase.
     * @return usedUnopen flag value from the last apply request values phase
     */
    public boolean getSubmittedUseUnopen() {
        return m_submittedUseUnopen;
    }

    /**
     * Sets flag indicating whether or not the useUnopen flag was set
     * when the attributes were applied during the apply request values phase.
     * @param useUnopen usedUnopen flag value from the last apply request values phase
     */
    public void setSubmittedUseUnopen(final boolean useUnopen) {
        m_submittedUseUnopen = useUnopen;
    }

    /**
     * Gets list collected from the last attribute update during the apply request values phase
     * @return list collected from the last attribute update during the apply request values phase
     */
    public Collection<String> getSubmittedOpenIds() {
        return m_submittedOpenIds;
    }

    /**
     * Sets list gathered during the last apply request values phase
     * @param ids list gathered during the last apply request values phase
     */
    public void setSubmittedOpenIds(final Collection<String> ids) {
        m_submittedOpenIds = ids;
    }

    /**
     * Added to every control by the constructor and re-applies the submitted open ids when an
     * action event fires.
     */
    public static class ToggleActionListener
           implements ActionListener {

        @Override
        public void processAction(final ActionEvent event) {
            // The cast assumes the listener is only attached to a BaseTreeControl.
            BaseTreeControl treeControl = (BaseTreeControl) event.getComponent();
            treeControl.applySubmittedValues();
        }

    }

    /**
     * A facet placeholder whose decode triggers the parent control's decode.
     */
    public static class DummyComponent
           extends BaseComponent {

        public static final String FAMILY = "com.talrero.caf.faces.tree.BaseTreeControlDummy";
        public static final String TYPE = "com.talrero.caf.faces.tree.BaseTreeControlDummy";

        @Override
        public String getFamily() {
            return FAMILY;
        }

        @Override
        public void decode(final FacesContext context) {
            // Uses getParent, so the component must be attached, as it is when added as a facet of
            // the control.
            getParent().decode(context);
        }

    }
}
