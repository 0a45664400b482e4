package com.talrero.caf.jcr.faces.component.respicker.view;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.table.html.AsyncTable;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.jcr.faces.data.ChildrenTableContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.el.ValueBinding;
import javax.faces.event.ActionEvent;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Class for managing the action interaction for the jcr resource picker
 */
public class ResourcePickerControlBean extends BaseCompositeViewControlPageBean {

    private static final long serialVersionUID = 1L;

    /**
     * The root path of the jcr
     */
    protected String fRootPath = null;

    /**
     * The current container picked
     */
    protected String fCurrentContainerPath = null;

    /**
     * Whether on apply refresh or not
     */
    protected String fRefreshOnApply = null;

    /**
     * The base url of the icons
     */
    protected String fIconBaseUrl = null;

    /**
     * The ancestor container list
     */
    protected List<Node> fAncestorContainersList = null;

    /**
     * Whether multiple selections allows or not
     */
    protected Boolean fMultipleSelectionsAllowed = null;

    /**
     * The selectable children provider
     */
    protected ChildrenTableContentProvider selectableContainerChildrenProvider = null;

    /**
     * The ancestor container list provider
     */
    protected ListTableContentProvider ancestorContainersListProvider = null;

    /**
     * Provider for selected from others
     */
    protected SelectableListTableContentProvider selectedFromOtherContainersProvider = null;

    /**
     * The jcr session
     */
    protected Session fJcrSession = null;

    /**
     * Constructor for empty arguments
     */
    public ResourcePickerControlBean() {}

    /**
     * Get the JCR Session to use when obtaining the file resources
     *
     * @return  the JCR Session to use when obtaining the file resources
     */
    public Session getJcrSession() {
        return (Session)getPropertyOrBindingValue("jcrSession",
                                            Session.class, fJcrSession, null);
    }

    /**
     * Set the JCR Session to use when obtaining file resources
     *
     * @param jcrSession    the jcr session to set
     */
    public void setJcrSession(Session jcrSession) {
        fJcrSession = jcrSession;
    }

    /**
     * Gets the base URL set for the source location of the icons to be used
     *
     * @return  the base URL set for the source location of the icons to be used
     */
    public String getIconBaseUrl () {
        return (String)getPropertyOrBindingValue("iconBaseUrl",
                                                String.class, fIconBaseUrl,
                                                "fe:");
    }

    /**
     * Sets the base URL to set for the source location of the icons to be used
     *
     * @param iconBaseUrl   the icon base URL to set
     */
    public void setIconBaseUrl (String iconBaseUrl) {
        fIconBaseUrl = iconBaseUrl;
    }

    /**
     * Get the ancestors containers list.
     *
     * @return  the list of ancestor containers for the current container
     */
    public List<Node> getAncestorContainersList() {
        if (fAncestorContainersList == null) {
            fAncestorContainersList = new ArrayList<Node>();

            try {
                Session jcrSession = getJcrSession();

                String rootPath = getRootPath();
                // A leading slash is removed because getNode on the root node takes a relative
                // path; an empty result means the root node itself.
                if (rootPath != null && rootPath.length()>0 && rootPath.charAt(0)=='/') {
                    rootPath = rootPath.substring(1);
                }
                Node rootNode = null;
                if (StringTools.isEmpty(rootPath)) {
                    rootNode = jcrSession.getRootNode();
                } else {
                    rootNode = jcrSession.getRootNode().getNode(rootPath);
                }

                String containerPath = getCurrentContainerPath();
                if (containerPath != null && containerPath.length()>0 && containerPath.charAt(0)=='/') {
                    containerPath = containerPath.substring(1);
                }
                Node currentContainer = null;
                if (StringTools.isEmpty(containerPath)) {
                    currentContainer = jcrSession.getRootNode();
                } else {
                    currentContainer = jcrSession.getRootNode().getNode(containerPath);
                }

                // The list is built from the current container upward, inserting at the front, so
                // it ends ordered root first; for root "/a" and container "/a/b/c" it holds a, b,
                // c.
                fAncestorContainersList.add(0,currentContainer);
                if (!EqualsUtil.areEqual(rootNode, currentContainer)) {
                    do {
                        // The walk stops at the root node or when no parent is returned; if the
                        // container is not under the root, it continues up to the repository root.
                        if (currentContainer.getDepth() <= 0) {
                            break;
                        }
                        currentContainer = currentContainer.getParent();
                        if (currentContainer == null) {
                            break;
                        }
                        fAncestorContainersList.add(0,currentContainer);
                    } while (currentContainer != null && !EqualsUtil.areEqual(rootNode, currentContainer));
                }
            } catch (RepositoryException pe) {
                throw new FacesException(pe);
            }
        }

        return fAncestorContainersList;
    }

    /**
     * Set the ancestor containers list
     *
     * @param ancestorContainersList    the ancestor containers list to set
     */
    public void setAncestorContainersList(List<Node> ancestorContainersList) {
        fAncestorContainersList = ancestorContainersList;
    }

    /**
     * Gets the root path
     *
     * @return  the root path
     */
    public String getRootPath() {
        return (String)getPropertyOrBindingValue("rootPath", String.class, fRootPath, "/");
    }

    /**
     * Sets the root path
     *
     * @param rootPath  the root path to set
     */
    public void setRootPath(String rootPath) {
        fRootPath = rootPath;
        // A root path set before any container path also becomes the starting container.
        if (fCurrentContainerPath == null) {
            setCurrentContainerPath(fRootPath);
        }
    }

    /**
     * Gets the current container path
     *
     * @return  the current container path
     */
    public String getCurrentContainerPath() {
        // Until a container is chosen, the current container defaults to the root path, which
        // itself defaults to "/".
        if (fCurrentContainerPath == null) {
            fCurrentContainerPath = getRootPath();
        }
        return fCurrentContainerPath;
    }

    /**
     * Sets the current container path
     *
     * @param currentContainerPath   the current container to set
     */
    public void setCurrentContainerPath(String currentContainerPath) {
        // Set the new current container and update the selected file and folders where appropriate
        if (!EqualsUtil.areEqual(fCurrentContainerPath, currentContainerPath)) {
            // Clearing the cache forces the ancestor list to be rebuilt for the new path on next
            // access.
            fAncestorContainersList = null;

            ChildrenTableContentProvider currentContainerProvider = getSelectableContainerChildrenProvider();
            SelectableListTableContentProvider otherContainerProvider = getSelectedFromOtherContainersProvider();
            
            // The new path is stored before resolving the container, because
            // getCurrentContainerPath below reads this field; both providers were fetched above
            // while the old path was still current.
            fCurrentContainerPath = currentContainerPath;
            List<String> currentContainerSelectedRowIds = new ArrayList<String>();
            List<String> otherContainerSelectedRowIds = new ArrayList<String>();
            List<Node> otherContainerModelList = new ArrayList<Node>();

            try {

                Session jcrSession = getJcrSession();

                String containerPath = getCurrentContainerPath();
                if (containerPath != null && containerPath.length()>0 && containerPath.charAt(0)=='/') {
                    containerPath = containerPath.substring(1);
                }
                Node currentContainer = null;
                if (StringTools.isEmpty(containerPath)) {
                    currentContainer = jcrSession.getRootNode();
                } else {
                    currentContainer = jcrSession.getRootNode().getNode(containerPath);
                }

                // Rows selected in the old container are re-sorted: those whose parent is the new
                // container stay in the children table, all others move to the other-containers
                // list.
                Collection currentContainerSelectedRows = currentContainerProvider.getRowSelectedIds();
                for (Object object : currentContainerSelectedRows) {
                    if (object instanceof String) {
                        String rowId = (String)object;
                        currentContainerProvider.setRowById(rowId);

                        String path = (String)currentContainerProvider.getValue("path");
                        if (path != null && path.length()>0 && path.charAt(0)=='/') {
                            path = path.substring(1);
                        }
                        Node itemNode = null;
                        if (StringTools.isEmpty(path)) {
                            itemNode = jcrSession.getRootNode();
                        } else {
                            itemNode = jcrSession.getRootNode().getNode(path);
                        }

                        // Depth zero is the repository root, which has no parent, so it is treated
                        // as selected from another container rather than calling getParent on it.
                        if (itemNode.getDepth()<=0 || !currentContainer.isSame(itemNode.getParent())) {
                            otherContainerSelectedRowIds.add(getRowIdForNode(itemNode));
                            otherContainerModelList.add(itemNode);
                        } else {
                            currentContainerSelectedRowIds.add(getRowIdForNode(itemNode));
                        }
                    }
                }

                // Items already in the other-containers list are re-sorted the same way, so moving
                // into their parent moves them back into the children table.
                List<Object> otherContainersSelectedRows = otherContainerProvider.getSelectedRows();
                for (Object object : otherContainersSelectedRows) {
                    if (object instanceof Node) {
                        Node itemNode = (Node)object;

                        if (itemNode.getDepth()<=0 || !currentContainer.isSame(itemNode.getParent())) {
                            otherContainerSelectedRowIds.add(getRowIdForNode(itemNode));
                            otherContainerModelList.add(itemNode);
                        } else {
                            currentContainerSelectedRowIds.add(getRowIdForNode(itemNode));
                        }
                    }
                }

                // The list is replaced before its selected ids so the ids refer to rows that exist
                // in the new list.
                otherContainerProvider.setList(otherContainerModelList);
                otherContainerProvider.setRowSelectedIds(otherContainerSelectedRowIds);
                currentContainerProvider.setRowSelectedIds(currentContainerSelectedRowIds);
            } catch (RepositoryException re) {
                throw new FacesException(re);
            }

        }
    }

    /**
     * Gets the Resource table
     *
     * @return the resource table
     */
    protected AsyncTable getTable() {
        return (AsyncTable)findComponentInRoot("resTable");
    }

    /**
     * Gets the Other resource table
     *
     * @return  the other resource table
     */
    protected AsyncTable getOtherTable() {
        return (AsyncTable)findComponentInRoot("othersResTable");
    }

    /**
     * Get whether to refresh on apply
     *
     * @return  whether to refresh on apply
     */
    public String getRefreshOnApply () {
        return (String)getPropertyOrBindingValue("refreshOnApply", String.class, fRefreshOnApply, null);
    }

    /**
     * Set whether to refresh on apply
     *
     * @param refreshOnApply    whether to refresh on apply
     */
    public void setRefreshOnApply (String refreshOnApply) {
        fRefreshOnApply = refreshOnApply;
    }

    /**
     * Get whether multiple selections are allowed
     *
     * @return  whether multiple selections are allowed
     */
    public boolean isMultipleSelectionsAllowed () {
        return (Boolean)getPropertyOrBindingValue("multipleSelectionsAllowed", Boolean.class, 
                                fMultipleSelectionsAllowed, Boolean.TRUE);
    }

    /**
     * Set whether multiple selections are allowed to set
     *
     * @param multipleSelectionsAllowed whether multiple selections are allowed
     */
    public void setMultipleSelectionsAllowed (boolean multipleSelectionsAllowed) {
        fMultipleSelectionsAllowed = multipleSelectionsAllowed;
    }

    /**
     * Gets the selectable children provider
     *
     * @return  the selectable children provider
     */
    public ChildrenTableContentProvider getSelectableContainerChildrenProvider () {
        if (selectableContainerChildrenProvider == null) {
            selectableContainerChildrenProvider = new ChildrenTableContentProvider();
            selectableContainerChildrenProvider.setRowVariable("row");
            selectableContainerChildrenProvider.setJcrSession(getJcrSession());
            // Initial selections are filled only once, when the provider is first created, from
            // the bound target value.
            populateInitialSelectedRows();
        }

        // When the current container changes, the children are reloaded for the new parent path.
        if (!EqualsUtil.areEqual(selectableContainerChildrenProvider.getParentNodePath(),getCurrentContainerPath())) {
            selectableContainerChildrenProvider.setParentNodePath(getCurrentContainerPath());
            selectableContainerChildrenProvider.refresh();
        }

        return selectableContainerChildrenProvider;
    }

    /**
     * Gets the table content provider selected from other container's provider
     *
     * @return  the table content provider of selected from other containers
     */
    public SelectableListTableContentProvider getSelectedFromOtherContainersProvider () {
        if (selectedFromOtherContainersProvider == null) {
            // Row ids come from the node rather than the list index, so selections stay valid when
            // the list is replaced.
            selectedFromOtherContainersProvider = new SelectableListTableContentProvider() {
                private static final long serialVersionUID = 1L;

                @Override
                protected String calculateRowId (int index, Object data) {
                    try {
                        return getRowIdForNode((Node)data);
                    } catch (RepositoryException e) {
                        throw new FacesException(e);
                    }
                }
            };
            selectedFromOtherContainersProvider.setRowVariable("row");
        }

        return selectedFromOtherContainersProvider;
    }

    /**
     * Reset the selected rows in tables of the picker
     */
    public void resetSelectedRows () {
        // Dropping both providers makes the next access rebuild them and reload selections from
        // the target value.
        selectableContainerChildrenProvider = null;
        selectedFromOtherContainersProvider = null;
    }

    /**
     * Populates the initially selected rows of the picker from the target value binding.
     */
    protected void populateInitialSelectedRows() {

        ValueExpression targetValueBinding = getTargetValueExpression();
        // The picker cannot run without a targetValue binding, so a missing binding fails fast.
        if (targetValueBinding == null) {
            throw new FacesException("targetValue value binding is not set!");
        }

        SelectableListTableContentProvider otherContainersProvider = getSelectedFromOtherContainersProvider();
        List<Node> otherContainersList = new ArrayList<Node>();
        try {
            ELContext elContext = getFacesContext().getELContext();

            Session jcrSession = getJcrSession();

            String containerPath = getCurrentContainerPath();
            if (containerPath != null && containerPath.length()>0 && containerPath.charAt(0)=='/') {
                containerPath = containerPath.substring(1);
            }
            Node currentContainer = null;
            if (StringTools.isEmpty(containerPath)) {
                currentContainer = jcrSession.getRootNode();
            } else {
                currentContainer = jcrSession.getRootNode().getNode(containerPath);
            }

            Object targetValue = targetValueBinding.getValue(elContext);
            if (targetValue != null) {
                Class<?> type = targetValueBinding.getType(elContext);

                // In single-selection mode the target holds one Node or a path String; any other
                // type is rejected.
                if (!isMultipleSelectionsAllowed()) {

                    Node itemModel = null;

                    // Get item
                    if (targetValue instanceof Node) {
                        itemModel = (Node)targetValue;
                    } else if (targetValue instanceof String) {
                        String path = (String)targetValue;
                        if (path != null && path.length()>0 && path.charAt(0)=='/') {
                            path = path.substring(1);
                        }
                        if (StringTools.isEmpty(path)) {
                            itemModel = jcrSession.getRootNode();
                        } else {
                            itemModel = jcrSession.getRootNode().getNode(path);
                        }
                    } else {
                        throw new FacesException(
                                "targetValue binding must accept a Node or String object");
                    }

                    // Add row
                    if (itemModel != null) {
                        if (itemModel.getDepth()<=0 || !currentContainer.isSame(itemModel.getParent())) {
                            otherContainersList.add(itemModel);
                            otherContainersProvider.getRowSelectedIds().add(getRowIdForNode(itemModel));
                        } else {
                            // The children provider field is read directly here; it is non-null
                            // because this method is called only right after it is created.
                            selectableContainerChildrenProvider.getRowSelectedIds().add(getRowIdForNode(itemModel));
                        }
                    }
                } else {

                    // A String array target is wrapped as a list so both forms go through the same
                    // loop.
                    if (String[].class.isAssignableFrom(type)) {
                        targetValue = Arrays.asList((String[])targetValue);
                        type = List.class;
                    }

                    if (!List.class.isAssignableFrom(type)) {
                        throw new FacesException(
                                "targetValue binding must return a List object");
                    }

                    // List items that are neither Node nor String are skipped silently.
                    for (Object item : (List)targetValue) {

                        Node itemModel = null;

                        // Get item
                        if (item instanceof Node) {
                            itemModel = (Node)item;
                        } else if (item instanceof String) {
                            String path = (String)item;
                            if (path != null && path.length()>0 && path.charAt(0)=='/') {
                                path = path.substring(1);
                            }
                            if (StringTools.isEmpty(path)) {
                                itemModel = jcrSession.getRootNode();
                            } else {
                                itemModel = jcrSession.getRootNode().getNode(path);
                            }
                        }

                        // Add row
                        if (itemModel != null) {
                            if (itemModel.getDepth()<=0 || !currentContainer.isSame(itemModel.getParent())) {
                                otherContainersList.add(itemModel);
                                otherContainersProvider.getRowSelectedIds().add(getRowIdForNode(itemModel));
                            } else {
                                selectableContainerChildrenProvider.getRowSelectedIds().add(getRowIdForNode(itemModel));
                            }
                        }
                    }
                }
                otherContainersProvider.setList(otherContainersList);
            }
        } catch (RepositoryException re) {
            throw new FacesException(re);
        }
    }


    /**
     * Calls when the change folder link in the resource table is called
     *
     * @return  null
     */
    public String changeRootFolderLink_action () {

        Object newPath = getSelectableContainerChildrenProvider().getValue("path");
        setCurrentContainerPath(String.valueOf(newPath));

        // The ancestor list is cleared again even when the path did not change, so the breadcrumb
        // always refreshes.
        fAncestorContainersList = null;
        // Both tables return to their first page so the new container is not shown on a stale
        // later page.
        getTable().setFirst(0);
        getOtherTable().setFirst(0);

        return null;
    }

    /**
     * Calls when the change to other folder link in the resource table is called
     *
     * @return  null
     */
    public String changeToOtherFolderLink_action () {

        // The clicked row of the other-containers table is a node whose parent becomes the new
        // current container.
        Node newContainer = (Node)getSelectedFromOtherContainersProvider().getValue("parent");
        try {
            setCurrentContainerPath(newContainer.getPath());
        } catch (RepositoryException e) {
            throw new FacesException(e);
        }

        fAncestorContainersList = null;
        getTable().setFirst(0);
        getOtherTable().setFirst(0);
        return null;
    }

    /**
     * Gets the name of the parent row from the other of the container table
     *
     * @return  the parent row's name of the other container table
     */
    public String getOtherRowParentName () {
        SelectableListTableContentProvider provider = getSelectedFromOtherContainersProvider();
        
        // Depth 1 means the parent is the repository root, which is shown with a fixed label
        // instead of its empty name.
        int depth = (Integer)provider.getValue("depth");

        if (depth == 1) {
            return "Root";
        }

        Object value = provider.getValue("parent");

        if (value instanceof Node) {
            try {
                return ((Node)value).getName();
            } catch (RepositoryException e) {
                throw new FacesException(e);
            }
        } else {
            return "";
        }
    }

    /**
     * The filter button is clicked so reset the table to the first page
     *
     * @return  null
     */
    public String filter_action () {
        // Reset first row to 0 to handle case of filter applied when on
        // later page of larger unfiltered dataset.
        getTable().setFirst(0);
        return null;
    }

    /**
     * Calls when the up to parent link in the resource table is called
     *
     * @return  null
     */
    public String upToParentLink_action () {

        try {
            Session jcrSession = getJcrSession();

            String path = getCurrentContainerPath();
            if (path != null && path.length()>0 && path.charAt(0)=='/') {
                path = path.substring(1);
            }
            Node node = null;
            // At the repository root the path is empty, so the container stays unchanged and only
            // paging is reset.
            if (!StringTools.isEmpty(path)) {
                node = jcrSession.getRootNode().getNode(path);
                setCurrentContainerPath(node.getParent().getPath());
            } 
    
            getTable().setFirst(0);
            getOtherTable().setFirst(0);

            return null;
        } catch (RepositoryException pe) {
            throw new FacesException(pe);
        } 
    }

    /**
     * Calls when the up to ancestor link in the resource table is called
     *
     * @return  null
     */
    public String upToAncestorLink_action () {

        Object newPath = getAncestorContainersListProvider().getValue("path");
        setCurrentContainerPath(String.valueOf(newPath));

        getTable().setFirst(0);
        getOtherTable().setFirst(0);
        return null;
    }

    /**
     * Gets the provider for the ancestor containers list
     *
     * @return  the ancestor containers list provider
     */
    public ListTableContentProvider getAncestorContainersListProvider() {
        if (ancestorContainersListProvider == null) {
            ancestorContainersListProvider = new ListTableContentProvider();
            ancestorContainersListProvider.setRowVariable("row");
        }

        // The list is replaced only when the ancestor list differs, so an unchanged list is not
        // reset.
        if (!EqualsUtil.areEqual(ancestorContainersListProvider.getList(),getAncestorContainersList())) {
            ancestorContainersListProvider.setList(getAncestorContainersList());
        }

        return ancestorContainersListProvider;
    }

    /**
     * Gets the target value.
     * 
     * @return  the target value binding
     */
    @Deprecated
    public ValueBinding getTargetValue () {
        return fCompositeNamingContainer.getValueBinding("targetValue");
    }

    /**
     * Gets the target value expression.
     * 
     * @return  the target value expression
     */
    public ValueExpression getTargetValueExpression () {
        return fCompositeNamingContainer.getValueExpression("targetValue");
    }

    /**
     * Method action listener for the apply button that
     * populates bound target value
     * @param ae        the ActionEvent for the click
     */
    public void applyButton_actionListener (ActionEvent ae) {

        ValueExpression targetValueBinding = getTargetValueExpression();
        if (targetValueBinding == null) {
            throw new FacesException("targetValue value binding is not set!");
        }

        try {
            Collection selectedIds = getSelectableContainerChildrenProvider().getRowSelectedIds();
            Collection otherSelectedIds = getSelectedFromOtherContainersProvider().getRowSelectedIds();

            ELContext elContext = getFacesContext().getELContext();
            Class type = targetValueBinding.getType(elContext);

            // With single selection, a row from the current container wins over one from other
            // containers; with nothing selected, the target is set to null.
            if (!isMultipleSelectionsAllowed()) {
                if (selectedIds.isEmpty() && otherSelectedIds.isEmpty()) {
                    targetValueBinding.setValue(elContext, null);
                } else {
                    String nodePath = null;

                    if (!selectedIds.isEmpty()) {
                        String rowId = (String)selectedIds.iterator().next();
                        getSelectableContainerChildrenProvider().setRowById(rowId);

                        nodePath = (String)getSelectableContainerChildrenProvider().getValue("path");
                    } else {
                        String rowId = (String)otherSelectedIds.iterator().next();
                        getSelectedFromOtherContainersProvider().setRowById(rowId);

                        nodePath = (String)getSelectedFromOtherContainersProvider().getValue("path");
                    }

                    // A target that is neither Node nor String is left unchanged.
                    if (Node.class.isAssignableFrom(type)) {
                        
                        // Get item
                        Session jcrSession = getJcrSession();

                        if (nodePath != null && nodePath.length()>0 && nodePath.charAt(0)=='/') {
                            nodePath = nodePath.substring(1);
                        }
                        Node node = null;
                        if (StringTools.isEmpty(nodePath)) {
                            node = jcrSession.getRootNode();
                        } else {
                            node = jcrSession.getRootNode().getNode(nodePath);
                        }
                        targetValueBinding.setValue(elContext, node);
                    } else if (String.class.isAssignableFrom(type)) {
                        targetValueBinding.setValue(elContext, nodePath);
                    }
                }
            } else {
                if (List.class.isAssignableFrom(type)) {

                    Session jcrSession = getJcrSession();
                    
                    List<Node> selectedModels = new ArrayList<Node>();

                    // Nodes from the current container come first, then those from other
                    // containers, in each provider's selection order.
                    if (!selectedIds.isEmpty()) {

                        for (Object selectedRowId : selectedIds) {
                            getSelectableContainerChildrenProvider().setRowById((String)selectedRowId);
                            String selectedPath = (String)getSelectableContainerChildrenProvider().getValue("path");
                            if (selectedPath != null && selectedPath.length()>0 && selectedPath.charAt(0)=='/') {
                                selectedPath = selectedPath.substring(1);
                            }
                            Node node = null;
                            if (StringTools.isEmpty(selectedPath)) {
                                node = jcrSession.getRootNode();
                            } else {
                                node = jcrSession.getRootNode().getNode(selectedPath);
                            }
                            selectedModels.add(node);
                        }
                    }

                    if (!otherSelectedIds.isEmpty()) {

                        for (Object selectedRowId : otherSelectedIds) {
                            getSelectedFromOtherContainersProvider().setRowById((String)selectedRowId);
                            String selectedPath = (String)getSelectedFromOtherContainersProvider().getValue("path");
                            if (selectedPath != null && selectedPath.length()>0 && selectedPath.charAt(0)=='/') {
                                selectedPath = selectedPath.substring(1);
                            }
                            Node node = null;
                            if (StringTools.isEmpty(selectedPath)) {
                                node = jcrSession.getRootNode();
                            } else {
                                node = jcrSession.getRootNode().getNode(selectedPath);
                            }
                            selectedModels.add(node);
                        }
                    }

                    targetValueBinding.setValue(elContext,selectedModels);
                } else if (String[].class.isAssignableFrom(type)) {
                    // The String array form holds the paths of the selections from all containers;
                    // the String form uses only current-container row ids, which are node
                    // identifiers or paths, not always paths.
                    List<String> selectedPaths = new ArrayList<String>();
                    for (Object selectedRowId : selectedIds) {
                        getSelectableContainerChildrenProvider().setRowById((String)selectedRowId);
                        selectedPaths.add((String)getSelectableContainerChildrenProvider().getValue("path"));
                    }
                    for (Object selectedRowId : otherSelectedIds) {
                        getSelectedFromOtherContainersProvider().setRowById((String)selectedRowId);
                        selectedPaths.add((String)getSelectedFromOtherContainersProvider().getValue("path"));
                    }
                    targetValueBinding.setValue(elContext, selectedPaths.toArray(new String[0]));
                } else if (String.class.isAssignableFrom(type)) {
                    targetValueBinding.setValue(elContext, ListTools.collectionToString(selectedIds));
                } else {
                    throw new FacesException(
                            "targetValue binding must accept a List or String object");
                }
            }
        } catch (RepositoryException re) {
            throw new FacesException(re);
        }
    }

    /**
     * Gets the row id of a jcr node
     * 
     * @param node      the node to get the id
     * @return          the node's string based id
     * @throws          RepositoryException if the jcr provider throws an error
     */
    protected String getRowIdForNode (Node node) throws RepositoryException {
        // The identifier is preferred; if the repository cannot supply one, the node path is used
        // as the row id instead.
        try {
            return node.getIdentifier();
        } catch (RepositoryException re) {}

        return node.getPath();
    }
}
