/*
 * Builds and drives a feed viewer: a table of feed entries placed above, below or beside a details
 * pane for the selected entry, with all child components created in code the first time the
 * component is populated. The feed is read through a NewsfeedContentProvider kept in the session
 * map under a key made from the URL, so components with the same URL share one provider. Rows,
 * layout and size set before the children exist are parked in a deferred map, and
 * applyDeferredProperties replays them at the end of populateInitialComponents. While rendering,
 * the component, its table and its details push "helper", "feed" and "entry" request variables for
 * the child EL expressions, then put back whatever values were there before.
 */
package com.talrero.caf.faces.component.table.specialized;

import com.sun.faces.context.StateContext;
import com.sun.syndication.feed.synd.SyndFeed;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.behavior.DragToResizeBehavior;
import com.talrero.caf.faces.component.behavior.DragToResizeColumnsBehavior;
import com.talrero.caf.faces.component.command.html.AsyncCommandButton;
import com.talrero.caf.faces.component.output.html.HtmlLink;
import com.talrero.caf.faces.component.panel.BlockPanel;
import com.talrero.caf.faces.component.panel.PropertyLine;
import com.talrero.caf.faces.component.table.ScrollbarPager;
import com.talrero.caf.faces.component.table.SelectRowOnClick;
import com.talrero.caf.faces.component.table.html.AsyncTable;
import com.talrero.caf.faces.component.table.html.DataList;
import com.talrero.caf.faces.component.table.html.HtmlTableColumn;
import com.talrero.caf.faces.component.table.html.TruncatingColumn;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.FormattedDateTimeConverter;
import com.talrero.caf.faces.convert.FormattedFileSizeConverter;
import com.talrero.caf.faces.data.error.BaseErrorHandler;
import com.talrero.caf.faces.data.object.NewsfeedContentProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.render.util.CSSUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.MethodInfo;
import javax.el.ValueExpression;
import javax.faces.component.NamingContainer;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIGraphic;
import javax.faces.component.UIOutput;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A component used to feed Atom or RSS entries.
 * 
 * <p>
 *  The content provider is implicity managed: components with the same URL share the same data within a session.
 * </p>
 * 
 */
public class Newsfeed extends BlockPanel implements NamingContainer, IDynamicComponent
{

    /**
     * Layout used when no value is stored or bound. applyLayoutValue's final branch handles it, as
     * it does any value it does not recognise, and places the details after the table.
     */
    protected static final String DEFAULT_LAYOUT = "table-top";
    /**
     * Default CSS height of the details pane in the stacked layouts. It matches the inline
     * "height:10em;" that populateInitialComponents gives to details-group.
     */
    protected static final String DEFAULT_SIZE = "10em";

    /**
     * Property keys used in components.
     */
    enum PropertyKeys
    {
        /**
         * Each constant's name serves three purposes: the attribute name passed to
         * setValueExpression and setValueBinding, the key in the state helper, and the key in the
         * deferred properties map.
         */
        rows,
        layout,
        size,
        /**
         * url lives only in the state helper. No setter defers it, because setting it does not
         * depend on any child component existing.
         */
        url;


        /**
         * Returns a matching value for the given name.
         * 
         * @param name
         * @return
         */
        public static PropertyKeys fromName(String name)
        {
            // Linear scan over the constants with an exact, case-sensitive match. For example,
            // fromName("size") returns size, while fromName("Size") finds nothing.
            for (PropertyKeys c : values())
            {
                if (c.name().equals(name))
                { return c; }
            }
            // Reached for an unknown name and also for null, since c.name().equals(null) is false
            // for every constant.
            return null;
        }
    };// end:enum


    /**
     * Helper object built on-the-fly and used in EL expressions.
     */
    public static class NewsfeedHelper
    {
        /**
         * The newsfeed acted on. Newsfeed.encodeBegin exposes one instance as the "helper" request
         * variable, and the refresh action builds another.
         */
        protected Newsfeed m_component;

        /**
         * Constructor.
         * 
         * @param component
         */
        public NewsfeedHelper(Newsfeed component)
        {
            super();
            m_component = component;
        }

        /**
         * Refresh the feed.
         */
        public void refresh()
        {
            // NewsfeedTable.setValue ignores its argument and only drops its cached row provider,
            // so the next getValue call rebuilds the rows from the refreshed feed. Because that
            // rebuild is lazy, it does not matter that the cache is dropped before
            // provider.refresh runs.
            m_component.getTable().setValue(null);
            // The provider is null when the URL is null or empty. In that case only the table
            // cache is dropped.
            NewsfeedContentProvider provider = m_component.getProvider();
            if (provider != null)
            {
                provider.refresh();
            }// end:if
        }


        /**
         * Returns the client id of the newsfeed.
         * 
         * @return
         */
        public String getNewsfeedClientId()
        {
            // Read through #{helper.newsfeedClientId} by the "refresh-details" script, which
            // passes the newsfeed's client id into its load call.
            return m_component.getClientId(ContextUtils.getFacesContext());
        }
    };// end:class


    /**
     * A method expression used to refresh the data of the feed.
     */
    public static class NewsfeedRefreshMethodExpression extends MethodExpression implements StateHolder
    {
        private static final long serialVersionUID = -3693962325782802271L;

        /**
         * Transient, so after state restore only m_id survives. getComponent then finds the
         * component again in the view by that id.
         */
        protected transient Newsfeed m_component;
        /**
         * Id of the newsfeed, set by restoreState. For an expression built from a live component
         * it stays null until a restore happens.
         */
        protected String m_id;
        /**
         * Flag required by StateHolder. equals and hashCode both include it.
         */
        protected boolean m_transient;


        /**
         * Constructor.
         */
        public NewsfeedRefreshMethodExpression()
        {
            super();
        }


        /**
         * Constructor.
         * 
         * @param component
         */
        public NewsfeedRefreshMethodExpression(Newsfeed component)
        {
            super();
            m_component = component;
        }// end:constructor


        @Override
        public boolean isTransient()
        {
            return m_transient;
        }


        @Override
        public void restoreState(FacesContext ctx, Object state)
        {
            // The state is the id string produced by saveState, so the cast matches what was
            // saved.
            m_id = (String) state;
        }


        @Override
        public Object saveState(FacesContext ctx)
        {
            // Saves the newsfeed's id rather than the component, which is transient. After a
            // restore, getComponent turns this id back into the component.
            return getComponent().getId();
        }// end:method


        @Override
        public void setTransient(boolean isTransient)
        {
            m_transient = isTransient;
        }


        @Override
        public MethodInfo getMethodInfo(ELContext elContext)
        {
            return null;
        }


        @Override
        public Object invoke(ELContext elContext, Object[] args)
        {
            // Every call refreshes through a newly built helper, whatever args contains. The null
            // result is the action outcome, so JSF performs no navigation.
            Newsfeed newsfeed = getComponent();
            NewsfeedHelper helper = new NewsfeedHelper(newsfeed);
            helper.refresh();
            return null;
        }// end:method


        @Override
        public String getExpressionString()
        {
            return null;
        }


        @Override
        public boolean isLiteralText()
        {
            return false;
        }


        @Override
        public int hashCode()
        {
            // Standard 31-based hash over the same two fields that equals compares; 1231 and 1237
            // are the values Boolean.hashCode gives for true and false. Example: with m_id null
            // and not transient, result goes 1, then 31*1+0 = 31, then 31*31+1237 = 2198.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((m_id == null) ? 0 : m_id.hashCode());
            result = prime * result + (m_transient ? 1231 : 1237);
            return result;
        }


        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            { return true; }
            if (obj == null)
            { return false; }
            if (getClass() != obj.getClass())
            { return false; }
            NewsfeedRefreshMethodExpression other = (NewsfeedRefreshMethodExpression) obj;
            // Ids are compared null-safely: two expressions with null ids are equal, and a null id
            // never equals a non-null one. The cached component reference takes no part in
            // equality.
            if (m_id == null)
            {
                if (other.m_id != null)
                { return false; }
            }
            else if (!m_id.equals(other.m_id))
            { return false; }
            if (m_transient != other.m_transient)
            { return false; }
            return true;
        }


        protected Newsfeed getComponent()
        {
            // The search runs only while the cached reference is null.
            // ComponentUtils.findComponent searches from the view root for m_id and the result is
            // cached in the transient field. If the search yields null, the next call searches
            // again.
            if (m_component == null)
            {
                FacesContext context = ContextUtils.getFacesContext();
                m_component = (Newsfeed) ComponentUtils.findComponent(context, context.getViewRoot(), m_id);
            }
            return m_component;
        }

    }// end:class


    /**
     * Table component subclass to provide entries on-the-fly.
     */
    public static class NewsfeedTable extends AsyncTable
    {
        private static final long serialVersionUID = 1L;

        /**
         * The request's previous "feed" value, held from prepareForEncode until encodeEnd so an
         * enclosing component gets its own value back.
         */
        protected transient Object m_oldFeed;
        /**
         * URL the cached entries were built for. getValue compares it with the newsfeed's current
         * URL to detect a change.
         */
        protected transient String m_url;
        /**
         * Cached row provider, built lazily by getValue and dropped by setValue. Being transient,
         * it is also rebuilt after deserialization.
         */
        protected transient SelectableListTableContentProvider m_entries;


        /**
         * Restores the previous "feed" variable after encoding.
         * 
         * @param context
         * @throws IOException
         */
        @Override
        public void encodeEnd(FacesContext context) throws IOException
        {
            // super runs first so the whole table, header included, is encoded while this table's
            // "feed" is still in the request.
            super.encodeEnd(context);
            @SuppressWarnings("unchecked")
            Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
            // The key is removed unconditionally. When no earlier value existed, it stays absent
            // instead of keeping this table's feed.
            requestMap.remove("feed");
            if (m_oldFeed != null)
            {
                requestMap.put("feed", m_oldFeed);
            }
            // Cleared so the saved reference does not outlive the render.
            m_oldFeed = null;
        }// end:method


        /**
         * Returns the content provider of the feed entries, rebuilt when the URL changes.
         * 
         * @return
         */
        @Override
        public Object getValue()
        {
            // A URL change throws away the cached rows. Example: entries built for "a.xml" with
            // the URL now "b.xml" makes equals false, so the block below rebuilds them and resets
            // paging. When m_url is null, the cache is either empty or was built under no tracked
            // URL, and the null check of m_entries decides.
            if (m_url != null && !m_url.equals(getNewsfeed().getUrl()))
            {
                m_entries = null;
            }
            if (m_entries == null)
            {
                m_entries = new SelectableListTableContentProvider();
                // The row variable follows the table's var, which populateInitialComponents sets
                // to "entry", the name every column expression uses.
                m_entries.setRowVariable(getVar());

                // Set the row id expression (we want to use a dynamic value).
                FacesContext ctx = getFacesContext();
                ELContext elContext = ctx.getELContext();
                ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
                // Each row's id is the entry's URI, evaluated per row. NewsfeedDetails later
                // passes a selected id back to setRowById to find that entry.
                ValueExpression expression =
                    expressionFactory.createValueExpression(elContext, "#{entry.uri}", String.class);
                m_entries.setRowIdExpression(expression);

                // Set the current list of entries.
                NewsfeedContentProvider provider = getNewsfeed().getProvider();
                // With no provider, or a provider whose feed is null, no list is set on the new
                // row provider.
                if (provider != null)
                {
                    SyndFeed feed = provider.getFeed();
                    if (feed != null)
                    {
                        m_entries.setList(feed.getEntries());
                    }// end:if
                }// end:if

                // Set the particular properties.
                m_url = (provider != null ? provider.getUrl() : "");
                // Paging goes back to the first row whenever the entries are rebuilt, for example
                // after a refresh or a URL change.
                setFirst(0);
            }// end:if
            return m_entries;
        }// end:method


        /**
         * @see javax.faces.component.UIOutput#setValue(java.lang.Object)
         * @param value
         */
        @Override
        public void setValue(Object value)
        {
            // Any setValue call, including setValue(null) from NewsfeedHelper.refresh, only drops
            // the cache. The value passed in is never stored.
            m_entries = null;
        }// end:method


        /**
         * Pushes the "feed" variable into the request map before encoding.
         * 
         * @param context
         */
        @Override
        protected void prepareForEncode(FacesContext context)
        {
            // super runs first, then the push. By the time the header and rows render, #{feed...}
            // resolves to this newsfeed's SyndFeed.
            super.prepareForEncode(context);

            // Push some variables in the stack.
            NewsfeedContentProvider provider = getNewsfeed().getProvider();
            @SuppressWarnings("unchecked")
            Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
            // remove returns the previous value, or null if there was none, and encodeEnd puts it
            // back.
            m_oldFeed = requestMap.remove("feed");
            // Without a provider, "feed" stays absent for the whole table render, so header
            // expressions such as #{not empty feed.image} find no request-scoped feed.
            if (provider != null)
            {
                requestMap.put("feed", provider.getFeed());
            }// end:if
        }// end:method


        /**
         * Returns the newsfeed component.
         * 
         * @return
         */
        protected Newsfeed getNewsfeed()
        {
            // Depends on the tree built by populateInitialComponents: table, then the
            // "table-container" panel, then the outer container panel, then the Newsfeed. Moving
            // the table to another depth breaks this cast.
            return (Newsfeed) getParent().getParent().getParent();
        }// end:method
    };// end:class


    /**
     * Details subcomponent for the currently selected entry.
     */
    public static class NewsfeedDetails extends BlockPanel
    {
        /**
         * Previous "feed" and "entry" request values. encodeBegin saves them and encodeEnd puts
         * them back.
         */
        protected transient Object m_oldFeed;
        protected transient Object m_oldEntry;


        @Override
        public void encodeBegin(FacesContext context) throws IOException
        {
            // Prepare for render.
            NewsfeedContentProvider provider = getNewsfeed().getProvider();
            // The table's row provider holds the row selection made through the select-row
            // component in the title column.
            SelectableListTableContentProvider tableProvider =
                (SelectableListTableContentProvider) getNewsfeed().getTable().getContentProvider();
            // There is at most one selection here.
            Collection<?> selectedIds = tableProvider.getRowSelectedIds();

            // Push some variables.
            @SuppressWarnings("unchecked")
            Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
            // Pushed before super.encodeBegin so every details line can evaluate #{feed...} and
            // #{entry...} while it renders.
            m_oldFeed = requestMap.remove("feed");
            if (provider != null)
            {
                requestMap.put("feed", provider.getFeed());
            }// end:if
            // The old "entry" is removed even when nothing is selected, so an entry left in the
            // request by an enclosing component cannot appear in these details.
            m_oldEntry = requestMap.remove("entry");
            if (!selectedIds.isEmpty())
            {
                // Moves the provider to the row whose URI-based id was selected and publishes that
                // row as "entry". Only the first id is read because select-row is created with
                // setMultiple(false).
                tableProvider.setRowById((String) selectedIds.iterator().next());
                requestMap.put("entry", tableProvider.getCurrentRow());
                tableProvider.setRowIndex(-1); // don't persist the state of the table provider
            }// end:if

            // Called after the pushes so the details children see the selected entry.
            super.encodeBegin(context);
        }// end:method


        @Override
        public void encodeEnd(FacesContext context) throws IOException
        {
            // The pop follows super.encodeEnd, so the variables stay available until the whole
            // details subtree has been written.
            super.encodeEnd(context);
            // Pop some variables.
            @SuppressWarnings("unchecked")
            Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
            requestMap.remove("feed");
            requestMap.remove("entry");
            // Each earlier value is restored only if one existed; otherwise the key stays removed.
            if (m_oldFeed != null)
            {
                requestMap.put("feed", m_oldFeed);
            }
            m_oldFeed = null;
            if (m_oldEntry != null)
            {
                requestMap.put("entry", m_oldEntry);
            }
            m_oldEntry = null;
        }// end:method


        /**
         * Returns the newsfeed component.
         * 
         * @return
         */
        protected Newsfeed getNewsfeed()
        {
            // Same three-level climb as NewsfeedTable.getNewsfeed: details, then "details-group",
            // then the outer container, then the Newsfeed.
            return (Newsfeed) getParent().getParent().getParent();
        }// end:method
    };// end:class


    /**
     * Property storage to support the use of deferred values in EL expressions.
     */
    protected transient Map<Serializable, Object> _deferredPropertiesMap = new HashMap<Serializable, Object>();


    /**
     * Returns the map of properties deferred until the subcomponents exist; the map is created if needed.
     * 
     * @return non-null map of deferred values keyed by property key
     */
    protected Map<Serializable, Object> getDeferredPropertiesMap()
    {
        // The field is transient and is null after deserialization, so it is recreated here before
        // the setters store into it. getRows and applyDeferredProperties read the field directly
        // and treat null as nothing deferred.
        if (_deferredPropertiesMap == null)
        {
            _deferredPropertiesMap = new HashMap<Serializable, Object>();
        }
        return _deferredPropertiesMap;
    }// end:method


    /**
     * @see UIComponentBase#restoreState(FacesContext, Object)
     * @param context
     * @param state
     */
    @Override
    public void restoreState(FacesContext context, Object state)
    {
        // The component is pushed onto the EL stack while super restores its state, so expressions
        // that refer to the current component resolve to this newsfeed. The finally block pops it
        // even if restoring throws, keeping the stack balanced.
        try
        {
            // Push the component on the stack (to let resolve expressions).
            pushComponentToEL(context, this);

            super.restoreState(context, state);
        }
        finally
        {
            // Pop the component from EL stack.
            popComponentFromEL(context);
        }
    }// end:method


    /**
     * The "helper" variable found in the request map before encoding, restored after encoding.
     */
    protected transient Object m_oldHelper;


    /**
     * Adds the "helper" variable in the request map during rendering.
     * 
     * @param context
     * @throws IOException
     */
    @Override
    public void encodeBegin(FacesContext context) throws IOException
    {
        // The previous helper is kept to be restored after encoding.
        @SuppressWarnings("unchecked")
        Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
        // The previous "helper" is kept so a newsfeed rendered inside another one hands the outer
        // helper back in encodeEnd.
        m_oldHelper = requestMap.remove("helper");
        // A new helper is created for each render. The refresh-details script reads
        // #{helper.newsfeedClientId} from it.
        requestMap.put("helper", new NewsfeedHelper(this));

        // Normal processing.
        super.encodeBegin(context);
    }// end:method


    /**
     * Restores the previous "helper" variable.
     * 
     * @param context
     * @throws IOException
     */
    @Override
    public void encodeEnd(FacesContext context) throws IOException
    {
        // Children are encoded first, while this helper is still in place; the request variable is
        // restored afterwards.
        super.encodeEnd(context);

        // The helper is restored.
        @SuppressWarnings("unchecked")
        Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
        // Without an earlier helper, the key stays removed after rendering.
        requestMap.remove("helper");
        if (m_oldHelper != null)
        {
            requestMap.put("helper", m_oldHelper);
        }
        m_oldHelper = null;
    }// end:method


    /**
     * Applies the properties that were deferred until the subcomponents exist.
     * 
     * @see #_deferredPropertiesMap
     */
    protected void applyDeferredProperties()
    {
        // Reads the field rather than getDeferredPropertiesMap, so a null map just means nothing
        // is pending and no map is created.
        Map<Serializable, Object> propMap = _deferredPropertiesMap;
        if (propMap != null && !propMap.isEmpty())
        {
            // Iterates over a copy of the keys because entries are removed inside the loop.
            // Removing from a HashMap while iterating its live key set makes the iterator throw
            // ConcurrentModificationException.
            Set<Serializable> keySet = new HashSet<Serializable>(propMap.keySet());
            for (Serializable key : keySet)
            {
                if (key instanceof PropertyKeys)
                {
                    // Each entry is removed before it is applied. If the children are still
                    // missing and a setter defers it again, it simply goes back into the map and
                    // is not applied twice.
                    Object value = propMap.remove(key);
                    // Bound values go back through setValueExpression or setValueBinding, which
                    // now find the containers. Plain values go through the typed setters. Example:
                    // a "table-left" layout set before population is replayed as
                    // setLayout("table-left"), which this time stores the value and moves the
                    // panels.
                    if (value instanceof ValueExpression)
                    {
                        setValueExpression(key.toString(), (ValueExpression) value);
                    }
                    else if (value instanceof ValueBinding)
                    {
                        setValueBinding(key.toString(), (ValueBinding) value);
                    }
                    else
                    {
                        switch ((PropertyKeys) key)
                        {
                            case rows:
                                // The cast expects the Integer that setRows boxed into the map.
                                setRows((Integer) value);
                                break;
                            case size:
                                setSize((String) value);
                                break;
                            case layout:
                                setLayout((String) value);
                                break;
                            // The setters defer only rows, size and layout, so url never reaches
                            // this switch.
                            default:
                                break;
                        }// end:switch
                    }// end:if
                }// end:if
            }// end:for
        }// end:if
    }// end:method


    /**
     * @see UIComponent#setValueExpression(String, ValueExpression)
     * @param name
     * @param binding
     */
    @Override
    public void setValueExpression(String name, ValueExpression binding)
    {
        // The expression is first stored on the newsfeed itself in every case. The branches below
        // then forward it to the table, apply its current value to the containers, or defer it
        // while they do not exist yet.
        super.setValueExpression(name, binding);
        if (PropertyKeys.rows.toString().equals(name))
        {
            NewsfeedTable table = getTable();
            if (table != null)
            {
                // rows is read by the table, so the same expression object is installed on it as
                // well.
                table.setValueExpression(PropertyKeys.rows.toString(), binding);
            }
            else
            {
                getDeferredPropertiesMap().put(PropertyKeys.rows, binding);
            }// end:if
        }
        else if (PropertyKeys.layout.toString().equals(name))
        {
            BlockPanel table = getTableContainer();
            BlockPanel details = getDetailsContainer();
            if (table == null || details == null)
            {
                // Deferred until both containers exist, because applyLayoutValue moves one
                // relative to the other inside their shared parent.
                getDeferredPropertiesMap().put(PropertyKeys.layout, binding);
            }
            else
            {
                // The expression is evaluated once, now, and its result applied; a result that is
                // not a String changes nothing here. getLayout still evaluates the stored
                // expression on each later call.
                Object value = binding.getValue(getFacesContext().getELContext());
                if (value instanceof String)
                {
                    applyLayoutValue((String) value, table, details);
                }// end:if
            }// end:if
        }
        else if (PropertyKeys.size.toString().equals(name))
        {
            BlockPanel details = getDetailsContainer();
            if (details == null)
            {
                getDeferredPropertiesMap().put(PropertyKeys.size, binding);
            }
            else
            {
                // Same one-time evaluation for size. applySizeValue then decides whether the
                // current layout lets it affect the pane.
                Object value = binding.getValue(getFacesContext().getELContext());
                if (value instanceof String)
                {
                    applySizeValue((String) value, details);
                }// end:if
            }// end:if
        }// end:if
    }// end:method


    /**
     * @see UIComponent#setValueBinding(String, javax.faces.el.ValueBinding)
     * @param name
     * @param binding
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setValueBinding(String name, ValueBinding binding)
    {
        // JSF 1.1 counterpart of setValueExpression, with the same forwarding and deferring rules.
        // ValueBinding.getValue takes the FacesContext instead of an ELContext.
        super.setValueBinding(name, binding);
        if (PropertyKeys.rows.toString().equals(name))
        {
            NewsfeedTable table = getTable();
            if (table != null)
            {
                table.setValueBinding(PropertyKeys.rows.toString(), binding);
            }
            else
            {
                getDeferredPropertiesMap().put(PropertyKeys.rows, binding);
            }// end:if
        }
        else if (PropertyKeys.layout.toString().equals(name))
        {
            BlockPanel table = getTableContainer();
            BlockPanel details = getDetailsContainer();
            if (table == null || details == null)
            {
                getDeferredPropertiesMap().put(PropertyKeys.layout, binding);
            }
            else
            {
                Object value = binding.getValue(getFacesContext());
                if (value instanceof String)
                {
                    applyLayoutValue((String) value, table, details);
                }// end:if
            }// end:if
        }
        else if (PropertyKeys.size.toString().equals(name))
        {
            BlockPanel details = getDetailsContainer();
            if (details == null)
            {
                getDeferredPropertiesMap().put(PropertyKeys.size, binding);
            }
            else
            {
                Object value = binding.getValue(getFacesContext());
                if (value instanceof String)
                {
                    applySizeValue((String) value, details);
                }// end:if
            }// end:if
        }// end:if
    }// end:method


    /**
     * Returns the number of rows displayed in the table.
     * 
     * @return The deferred value if any, else the table's value, else 10.
     */
    public int getRows()
    {
        // A deferred plain Integer wins over the table. Example: setRows(20) before population
        // makes this return 20 although no table exists yet. A deferred ValueExpression or
        // ValueBinding is not an Integer and falls through.
        if (_deferredPropertiesMap != null)
        {
            Object object = _deferredPropertiesMap.get(PropertyKeys.rows);
            if (object instanceof Integer)
            { return (Integer) object; }
        }// end:if
        NewsfeedTable table = getTable();
        // 10 matches the row count populateInitialComponents gives the table when no rows
        // expression is bound.
        return (table != null ? table.getRows() : 10);
    }// end:method


    /**
     * Sets the number of rows displayed in the table.
     * 
     * @param rows
     *            The number of rows.
     */
    public void setRows(int rows)
    {
        // Rows are stored only on the table, never in the newsfeed's state helper. Until the table
        // exists they wait in the deferred map.
        NewsfeedTable table = getTable();
        if (table != null)
        {
            table.setRows(rows);
        }
        else
        {
            getDeferredPropertiesMap().put(PropertyKeys.rows, rows);
        }// end:if
    }// end:method


    /**
     * Returns the layout of the table and the details.
     * 
     * @return "table-top", "table-bottom", "table-left" or "table-right". The default value is "table-top".
     */
    public String getLayout()
    {
        // StateHelper.eval returns the locally stored value if there is one, otherwise the value
        // of a bound "layout" expression, otherwise "table-top".
        return (String) getStateHelper().eval(PropertyKeys.layout, DEFAULT_LAYOUT);
    }// end:method


    /**
     * Sets the layout of the table and the details.
     * 
     * @param layout
     *            "table-top", "table-bottom", "table-left" or "table-right". Any other value is handled as
     *            "table-top".
     */
    public void setLayout(String layout)
    {
        // The comparison uses the locally stored value only, not the current result of a bound
        // expression.
        Object oldLayoutValue = getStateHelper().get(PropertyKeys.layout);
        // Nothing to do if the value is unchanged.
        if (layout == null && oldLayoutValue == null)
        { return; }// end:if
        if (layout != null && layout.equals(oldLayoutValue))
        { return; }// end:if
        // Change the layout.
        BlockPanel table = getTableContainer();
        // Until both containers exist, the value is parked without touching the state helper.
        // getLayout keeps returning the previous value until applyDeferredProperties replays it
        // through this setter.
        BlockPanel details = getDetailsContainer();
        if (table == null || details == null)
        {
            getDeferredPropertiesMap().put(PropertyKeys.layout, layout);
        }
        else
        {
            // Stored before the panels are rearranged, so a later applySizeValue, which consults
            // getLayout, sees the new layout.
            getStateHelper().put(PropertyKeys.layout, layout);
            applyLayoutValue(layout, table, details);
        }// end:if
    }// end:method


    /**
     * Helper method.
     * 
     * @param layout
     * @param table
     * @param details
     */
    protected void applyLayoutValue(String layout, BlockPanel table, BlockPanel details)
    {
        // Both containers are children of the outer container built by populateInitialComponents.
        // Without a parent there is nothing to reorder, and styles and behaviors are left
        // unchanged.
        BlockPanel parent = (BlockPanel) table.getParent();
        if (parent == null)
        { return; }// end:if
        // Prepare resize behaviors.
        DragToResizeBehavior resizeTable = getResizeTable();
        // Either behavior may be null, and each is reconfigured only if it is found.
        DragToResizeBehavior resizeDetails = getResizeDetails();
        // Complex layout.
        if ("table-bottom".equals(layout))
        {
            // In JSF, adding a component that already has a parent first removes it from that
            // parent. Re-appending the table therefore puts it after the details: details on top,
            // table below. The details height comes from getSize, which gives "height:10em;" by
            // default.
            parent.getChildren().add(table);
            // Reset CSS.
            parent.setStyleClass("caf-newsfeed");
            parent.setStyle(null);
            table.setStyleClass(null);
            table.setStyle(null);
            details.setStyleClass(null);
            // The details style is replaced as a whole, so any inline width set by a side-by-side
            // layout is dropped.
            details.setStyle("height:" + getSize() + ";");
            // Reset resize behaviors.
            if (resizeTable != null)
            {
                resizeTable.setResizeTop(true);
                resizeTable.setResizeBottom(true);
                resizeTable.setResizeLeft(false);
                resizeTable.setResizeRight(false);
            }// end:if
            if (resizeDetails != null)
            {
                resizeDetails.setResizeTop(false);
                resizeDetails.setResizeBottom(true);
                resizeDetails.setResizeLeft(false);
                resizeDetails.setResizeRight(false);
            }// end:if
        }
        else if ("table-left".equals(layout))
        {
            // Appending the details last puts the table first. Both float at 49% width side by
            // side, with the table resizable at its right edge and the details at both sides.
            parent.getChildren().add(details);
            // Reset CSS.
            parent.setStyleClass("caf-newsfeed caf-row");
            parent.setStyle("overflow:hidden;zoom:1;");
            table.setStyleClass("caf-cell caf-float-start");
            table.setStyle("width:49%;");
            details.setStyleClass("caf-cell caf-float-start");
            details.setStyle("width:49%;");
            // Reset resize behaviors.
            if (resizeTable != null)
            {
                resizeTable.setResizeTop(false);
                resizeTable.setResizeBottom(false);
                resizeTable.setResizeLeft(false);
                resizeTable.setResizeRight(true);
            }// end:if
            if (resizeDetails != null)
            {
                resizeDetails.setResizeTop(false);
                resizeDetails.setResizeBottom(false);
                resizeDetails.setResizeLeft(true);
                resizeDetails.setResizeRight(true);
            }// end:if
        }
        else if ("table-right".equals(layout))
        {
            // Appending the table last puts it after the details. The float classes and widths are
            // the same as table-left, but the table is resizable at both sides and the details at
            // its right edge.
            parent.getChildren().add(table);
            // Reset CSS.
            parent.setStyleClass("caf-newsfeed caf-row");
            parent.setStyle("overflow:hidden;zoom:1;");
            table.setStyleClass("caf-cell caf-float-start");
            table.setStyle("width:49%;");
            details.setStyleClass("caf-cell caf-float-start");
            details.setStyle("width:49%;");
            // Reset resize behaviors.
            if (resizeTable != null)
            {
                resizeTable.setResizeTop(false);
                resizeTable.setResizeBottom(false);
                resizeTable.setResizeLeft(true);
                resizeTable.setResizeRight(true);
            }// end:if
            if (resizeDetails != null)
            {
                resizeDetails.setResizeTop(false);
                resizeDetails.setResizeBottom(false);
                resizeDetails.setResizeLeft(false);
                resizeDetails.setResizeRight(true);
            }// end:if
        }
        else
        {
            // Every other value lands here, including "table-top", null and unknown strings. The
            // details are appended after the table, which gives the same child order
            // populateInitialComponents builds. The table is resizable at the bottom and the
            // details at top and bottom.
            parent.getChildren().add(details);
            // Reset CSS.
            parent.setStyleClass("caf-newsfeed");
            parent.setStyle(null);
            table.setStyleClass(null);
            table.setStyle(null);
            details.setStyleClass(null);
            details.setStyle("height:" + getSize() + ";");
            // Reset resize behaviors.
            if (resizeTable != null)
            {
                resizeTable.setResizeTop(false);
                resizeTable.setResizeBottom(true);
                resizeTable.setResizeLeft(false);
                resizeTable.setResizeRight(false);
            }// end:if
            if (resizeDetails != null)
            {
                resizeDetails.setResizeTop(true);
                resizeDetails.setResizeBottom(true);
                resizeDetails.setResizeLeft(false);
                resizeDetails.setResizeRight(false);
            }// end:if
        }// end:if
    }// end:method


    /**
     * Returns the size of the details panel if it is below the table.
     * 
     * @return The size; the default value is "10em".
     */
    public String getSize()
    {
        // Same eval rule as getLayout: a local value, otherwise a bound "size" expression,
        // otherwise "10em".
        return (String) getStateHelper().eval(PropertyKeys.size, DEFAULT_SIZE);
    }// end:method


    /**
     * Sets the size of the details panel if it is below the table.
     * 
     * @param size
     *            A CSS length string like "10px" or "10%" or "10em".
     */
    public void setSize(String size)
    {
        Object oldSizeValue = getStateHelper().get(PropertyKeys.size);
        // Nothing to do if the value is unchanged.
        if (size == null && oldSizeValue == null)
        { return; }// end:if
        if (size != null && size.equals(oldSizeValue))
        { return; }// end:if
        // Change the size of the details pane (not fully immediate).
        BlockPanel details = getDetailsContainer();
        // Without the details container the value is parked, and getSize keeps reporting the
        // previous value until the replay.
        if (details == null)
        {
            getDeferredPropertiesMap().put(PropertyKeys.size, size);
        }
        else
        {
            // Stored before applying. applySizeValue reads the layout from state, so the order of
            // the two calls does not change the outcome.
            getStateHelper().put(PropertyKeys.size, size);
            applySizeValue(size, details);
        }// end:if
    }// end:method


    /**
     * Helper method.
     * 
     * @param size
     * @param details
     */
    protected void applySizeValue(String size, BlockPanel details)
    {
        // Values that CSSUtils.isValidLength rejects are ignored here, leaving the current height
        // untouched.
        if (!CSSUtils.isValidLength(size))
        { return; }// end:if
        String layout = getLayout();
        // In the side-by-side layouts the panes are sized by width, so the size is kept but not
        // applied; applyLayoutValue uses getSize when it switches back to a stacked layout.
        // Example: "15em" under "table-bottom" sets the details style to "height:15em;", replacing
        // the whole style.
        if (!"table-left".equals(layout) && !"table-right".equals(layout))
        {
            details.setStyle("height:" + size + ";");
        }// end:if
    }// end:method


    /**
     * Returns the URL of the feed.
     * 
     * @return
     */
    public String getUrl()
    {
        // There is no default, so an unset URL gives null, which getProvider treats as no feed.
        return (String) getStateHelper().eval(PropertyKeys.url, null);
    }// end:method


    /**
     * Sets the URL of the feed.
     * 
     * @param url
     *            The URL of the feed.
     */
    public void setUrl(String url)
    {
        // No child is updated here. NewsfeedTable.getValue notices the new URL on its next call,
        // and getProvider picks the session entry for that URL.
        getStateHelper().put(PropertyKeys.url, url);
    }// end:method


    /**
     * Returns the "table-container" subcomponent.
     * 
     * @return
     */
    public BlockPanel getTableContainer()
    {
        // The search runs under the single outer container that populateInitialComponents adds as
        // child 0. Before population there are no children and this returns null, which is what
        // makes the setters defer.
        if (this.getChildCount() < 1)
        { return null; }// end:if
        for (Object o : getChildren().get(0).getChildren())
        {
            if (o instanceof BlockPanel)
            {
                BlockPanel panel = (BlockPanel) o;
                if ("table-container".equals(panel.getId()))
                { return panel; }// end:if
            }// end:if
        }// end:for
        return null;
    }// end:method


    /**
     * Returns the table subcomponent.
     * 
     * @return
     */
    public NewsfeedTable getTable()
    {
        BlockPanel tableContainer = getTableContainer();
        if (tableContainer == null)
        { return null; }// end:if
        // The NewsfeedTable is the first child added to "table-container"; the two resize
        // behaviors come after it.
        return (NewsfeedTable) tableContainer.getChildren().get(0);
    }// end:method


    /**
     * Returns the "details-group" subcomponent.
     * 
     * @return
     */
    public BlockPanel getDetailsContainer()
    {
        if (this.getChildCount() < 1)
        { return null; }// end:if
        // Same search as getTableContainer, matching the "details-group" id instead.
        for (Object o : getChildren().get(0).getChildren())
        {
            if (o instanceof BlockPanel)
            {
                BlockPanel panel = (BlockPanel) o;
                if ("details-group".equals(panel.getId()))
                { return panel; }// end:if
            }// end:if
        }// end:for
        return null;
    }// end:method


    /**
     * Returns the details subcomponent.
     * 
     * @return
     */
    public NewsfeedDetails getDetails()
    {
        BlockPanel detailsContainer = getDetailsContainer();
        if (detailsContainer == null)
        { return null; }// end:if
        // NewsfeedDetails is the first child added to "details-group", before the resize behavior
        // and the script.
        return (NewsfeedDetails) detailsContainer.getChildren().get(0);
    }// end:method


    /**
     * Returns the content provider associated to the current URL.
     * 
     * @return
     */
    public NewsfeedContentProvider getProvider()
    {
        // getUrl may come from an expression, so the key is recomputed on every call.
        String url = getUrl();
        if (url == null || url.length() < 1)
        { return null; }// end:if
        // There is one provider per URL per session. Two newsfeeds with the URL "feed.xml" both
        // use the key "Newsfeed:feed.xml" and see the same entries and refreshes.
        String key = "Newsfeed:" + url;
        @SuppressWarnings("unchecked")
        Map<String, Object> sessionMap = getFacesContext().getExternalContext().getSessionMap();
        NewsfeedContentProvider provider = (NewsfeedContentProvider) sessionMap.get(key);
        if (provider == null)
        {
            // Created on first use, with a BaseErrorHandler attached, and stored so later calls
            // and other newsfeeds with this URL reuse it.
            provider = new NewsfeedContentProvider(url, true);
            provider.setErrorHandler(new BaseErrorHandler());
            sessionMap.put(key, provider);
        }// end:if
        return provider;
    }// end:method


    /**
     * Returns the resize behavior attached to the table container.
     * 
     * @return
     */
    public DragToResizeBehavior getResizeTable()
    {
        // Returns the first DragToResizeBehavior among the container's direct children, which is
        // the one populateInitialComponents adds as "resize-table". Returns null before
        // population.
        BlockPanel table = getTableContainer();
        if (table != null)
        {
            for (Object o : table.getChildren())
            {
                if (o instanceof DragToResizeBehavior)
                { return (DragToResizeBehavior) o; }// end:if
            }// end:for
        }// end:if
        return null;
    }// end:method


    /**
     * Returns the resize behavior attached to the details.
     * 
     * @return
     */
    public DragToResizeBehavior getResizeDetails()
    {
        // Same search in "details-group", which finds the behavior added as "resize-details".
        BlockPanel detailsGroup = getDetailsContainer();
        if (detailsGroup != null)
        {
            for (Object o : detailsGroup.getChildren())
            {
                if (o instanceof DragToResizeBehavior)
                { return (DragToResizeBehavior) o; }// end:if
            }// end:for
        }// end:if
        return null;
    }// end:method


    /**
     * Creates the child components if there are none yet, then applies the deferred properties.
     */
    @Override
    public void populateInitialComponents()
    {
        // Only add children if it has no children already.
        // note: reentrant calls do not result in duplicate population
        // because the first call to this method produces children and
        // the call to [this].getChildCount() ensures this.
        if (this.getChildCount() == 0)
        {
            // setting the constraint that view modifications shouldn't be
            // tracked within this method.
            StateContext stateCtx =
                StateContext.getStateContext(FacesContext.getCurrentInstance());
            // The current setting is captured so the finally block can restore it even if building
            // the tree throws.
            boolean originalTrackViewModifications = stateCtx.trackViewModifications();

            try
            {
                stateCtx.setTrackViewModifications(false);

                // Create the children instances.
                FacesContext facesContext = this.getFacesContext();
                ELContext elContext = facesContext.getELContext();
                ExpressionFactory expressionFactory =
                    facesContext.getApplication().getExpressionFactory();

                // <div class="caf-newsfeed">
                BlockPanel container = new BlockPanel();
                // This panel is the newsfeed's single child. getTableContainer,
                // getDetailsContainer, both getNewsfeed methods and applyLayoutValue all depend on
                // that position; applyLayoutValue later replaces its class and style.
                container.setStyleClass("caf-newsfeed");

                // <div id="table-container">
                BlockPanel tableContainer = new BlockPanel();
                // This id and "details-group" are the ids the container lookups match and the
                // targets the resize behaviors name in setFor.
                tableContainer.setId("table-container");
                container.getChildren().add(tableContainer);

                // <f:data id="table">
                NewsfeedTable table = new NewsfeedTable();
                table.setId("table");
                // A rows expression already bound on the newsfeed is copied to the table;
                // otherwise the table gets 10 rows, the same fallback getRows uses. A plain rows
                // value deferred earlier overrides this when applyDeferredProperties runs at the
                // end.
                ValueExpression rowsExpression = getValueExpression(PropertyKeys.rows.toString());
                if (rowsExpression != null)
                {
                    table.setValueExpression(PropertyKeys.rows.toString(), rowsExpression);
                }
                else
                {
                    table.setRows(10);
                }// end:if
                // "entry" is the row variable that every column and details expression uses;
                // NewsfeedTable.getValue copies it to the row provider.
                table.setVar("entry");
                table.setClientSideCache(true);
                table.setBufferMax(50);
                table.setBufferMin(10);
                table.setWidth("100%");
                table.setHeaderClass("portlet-section-subheader");
                table.setFooterClass("portlet-section-footer");
                table.setRowClasses("portlet-section-body,portlet-section-alternate");
                table.getAttributes().put("selectedRowClass", "portlet-section-selected");
                tableContainer.getChildren().add(table);

                // <f:facet name="header">
                BlockPanel tableHeader = new BlockPanel();
                table.setHeader(tableHeader);

                {
                    // <image rendered="#{not empty feed.image}">
                    UIGraphic image = new UIGraphic();
                    image.setId("feed-image");
                    // Header expressions read the "feed" request variable that
                    // NewsfeedTable.prepareForEncode pushes before the table encodes.
                    image.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{feed.image.url}", String.class));
                    image.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{not empty feed.image}",
                                                                                                 Boolean.class));
                    image.getAttributes().put("styleClass", "caf-newsfeed-image caf-float-start");
                    tableHeader.getChildren().add(image);

                    // <commandButton id="refresh-feed">
                    AsyncCommandButton refreshButton = new AsyncCommandButton();
                    refreshButton.setId("refresh-feed");
                    refreshButton.setValue(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.refresh"));
                    // The action saves only this newsfeed's id with the view state and finds the
                    // component again after a restore before refreshing.
                    refreshButton.setActionExpression(new NewsfeedRefreshMethodExpression(this));
                    refreshButton.setStyleClass("caf-newsfeed-refresh caf-float-end");
                    tableHeader.getChildren().add(refreshButton);

                    // <div>
                    BlockPanel feedTitlePanel = new BlockPanel();
                    tableHeader.getChildren().add(feedTitlePanel);
                    {
                        // <a id="feed-link">
                        HtmlLink feedLink = new HtmlLink();
                        feedLink.setId("feed-link");
                        feedLink.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{feed.link}", String.class));
                        feedTitlePanel.getChildren().add(feedLink);
                        {
                            UIOutput feedTitle = new UIOutput();
                            feedTitle.setValueExpression("value", expressionFactory
                                .createValueExpression(elContext, "#{feed.title}", String.class));
                            feedTitle.getAttributes().put("escape", false);
                            feedLink.getChildren().add(feedTitle);
                            // </output.text>
                        }
                        // </a>
                    }
                    // </div>

                    // <div>
                    BlockPanel feedSubtitlePanel = new BlockPanel();
                    tableHeader.getChildren().add(feedSubtitlePanel);
                    {
                        // <output.text>
                        UIOutput feedSubtitle = new UIOutput();
                        feedSubtitle.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{feed.description}",
                                                                                                     String.class));
                        feedSubtitle.getAttributes().put("escape", false);
                        feedSubtitle.getAttributes().put("styleClass", "portlet-section-text");
                        feedSubtitlePanel.getChildren().add(feedSubtitle);
                        // </output.text>
                    }
                    // </div>
                }
                // </f:facet>

                // <resizeBehavior id="resize-table">
                DragToResizeBehavior resizeTable = new DragToResizeBehavior();
                resizeTable.setId("resize-table");
                resizeTable.setFor("table-container");
                resizeTable.setResizeBottom(true);
                resizeTable.getAttributes().put("resizeTable", true);
                tableContainer.getChildren().add(resizeTable);

                // <resizeColumnsBehavior id="resize-columns">
                DragToResizeColumnsBehavior resizeColumns = new DragToResizeColumnsBehavior();
                resizeColumns.setId("resize-columns");
                // Column resizing targets the table through the id set above.
                resizeColumns.setFor("table");
                tableContainer.getChildren().add(resizeColumns);

                // <f:col id="title">
                {
                    TruncatingColumn titleColumn = new TruncatingColumn();
                    titleColumn.setId("title");
                    // Sorts on the same expression the column displays.
                    titleColumn.setValueExpression("sort", expressionFactory.createValueExpression(elContext, "#{entry.title}", String.class));
                    table.getChildren().add(titleColumn);

                    // <f:facet name="header">
                    UIOutput titleHeader = new UIOutput();
                    titleHeader.setValue(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.title"));
                    titleColumn.setHeader(titleHeader);
                    // </f:facet>

                    // <output.text>
                    UIOutput titleContent = new UIOutput();
                    titleContent.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{entry.title}", String.class));
                    titleContent.getAttributes().put("escape", false);
                    titleColumn.getChildren().add(titleContent);

                    // <selectOnRow id="select-row">
                    SelectRowOnClick selectRow = new SelectRowOnClick();
                    selectRow.setId("select-row");
                    // Single selection is what lets NewsfeedDetails read only the first selected
                    // id.
                    selectRow.setMultiple(false);
                    titleColumn.getChildren().add(selectRow);
                }
                // </f:col>

                // <f:col id="author">
                {
                    TruncatingColumn authorColumn = new TruncatingColumn();
                    authorColumn.setId("author");
                    authorColumn.setValueExpression("sort", expressionFactory.createValueExpression(elContext, "#{entry.author}", String.class));
                    table.getChildren().add(authorColumn);

                    // <f:facet name="header">
                    UIOutput authorHeader = new UIOutput();
                    authorHeader.setValue(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.author"));
                    authorColumn.setHeader(authorHeader);
                    // </f:facet>

                    // <output.text>
                    UIOutput authorContent = new UIOutput();
                    authorContent.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{entry.author}", String.class));
                    authorColumn.getChildren().add(authorContent);
                    // </output.text>
                }
                // </f:col>

                // <column id="published">
                {
                    HtmlTableColumn publishedColumn = new HtmlTableColumn();
                    publishedColumn.setId("published");
                    publishedColumn.setAscending(false);
                    publishedColumn.setOrdinal(1);
                    // The sort key and the displayed date (below) share one fallback:
                    // publishedDate when it is not empty, updatedDate otherwise. Entries that
                    // carry only an update date therefore still sort and show a date.
                    publishedColumn.setValueExpression("sort", expressionFactory.createValueExpression(elContext,
                                                                                                       "#{not empty entry.publishedDate ? " +
                                                                                                                   "entry.publishedDate : " +
                                                                                                                   "entry.updatedDate}",
                                                                                                       Object.class));
                    publishedColumn.setNowrap(true);
                    table.getChildren().add(publishedColumn);

                    // <f:facet name="header">
                    UIOutput publishedHeader = new UIOutput();
                    publishedHeader.setValue(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.published"));
                    publishedColumn.setHeader(publishedHeader);
                    // </f:facet>

                    // <output.text>
                    UIOutput publishedContent = new UIOutput();
                    publishedContent.setValueExpression("value", expressionFactory.createValueExpression(elContext,
                                                                                                         "#{not empty entry.publishedDate ? " +
                                                                                                                     "entry.publishedDate : " +
                                                                                                                     "entry.updatedDate}",
                                                                                                         Object.class));
                    publishedContent.setConverter(new FormattedDateTimeConverter());
                    publishedColumn.getChildren().add(publishedContent);
                    // </output.text>
                }
                // </f:col>

                // <f:col id="scrollbar">
                {
                    ScrollbarPager scrollbarColumn = new ScrollbarPager();
                    scrollbarColumn.setId("scrollbar");
                    table.getChildren().add(scrollbarColumn);
                }
                // </f:col>

                // <div id="details-group">
                BlockPanel detailsGroup = new BlockPanel();
                detailsGroup.setId("details-group");
                detailsGroup.setStyleClass("caf-newsfeed-details");
                // The initial height equals DEFAULT_SIZE. applyLayoutValue and applySizeValue
                // later overwrite this whole style.
                detailsGroup.setStyle("height:10em;");
                container.getChildren().add(detailsGroup);

                // <div id="details">
                NewsfeedDetails details = new NewsfeedDetails();
                details.setId("details");
                // Must stay the first child of details-group for getDetails to find it.
                detailsGroup.getChildren().add(details);

                // <line rendered="#{not empty entry.title}">
                {
                    PropertyLine titleLine = new PropertyLine();
                    titleLine.setId("title-line");
                    titleLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.title"));
                    // Each details line hides itself when its field is empty, so the pane shows
                    // only the fields the selected entry has.
                    titleLine.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{not empty entry.title}",
                                                                                                     Boolean.class));
                    titleLine.getAttributes().put("styleClass", "caf-newsfeed-title");
                    details.getChildren().add(titleLine);

                    // <output.link id="title-link">
                    {
                        HtmlLink titleLink = new HtmlLink();
                        titleLink.setId("title-link");
                        titleLink.setValueExpression("value", expressionFactory
                            .createValueExpression(elContext, "#{entry.link}", String.class));
                        // Exactly one of title-link and the plain title text renders: the link
                        // when entry.link is not empty, the text when it is.
                        titleLink.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{not empty entry.link}",
                                                                                                         Boolean.class));
                        titleLine.getChildren().add(titleLink);
                        // <output.text>
                        {
                            UIOutput titleLinkText = new UIOutput();
                            titleLinkText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{entry.title}",
                                                                                                              String.class));
                            titleLinkText.getAttributes().put("escape", false);
                            titleLink.getChildren().add(titleLinkText);
                        }
                        // </output.text>
                    }
                    //</ output.link>

                    // <output.text rendered="#{empty entry.link}">
                    {
                        UIOutput titleText = new UIOutput();
                        titleText.setValueExpression("value", expressionFactory
                            .createValueExpression(elContext, "#{entry.title}", String.class));
                        titleText.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{empty entry.link}",
                                                                                                         Boolean.class));
                        titleText.getAttributes().put("escape", false);
                        titleLine.getChildren().add(titleText);
                    }
                    // </output.text>
                }
                // </line>

                // <line rendered="#{not empty entry.authors}">
                {
                    PropertyLine authorsLine = new PropertyLine();
                    authorsLine.setId("authors-line");
                    authorsLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.authors"));
                    authorsLine.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{not empty entry.authors}",
                                                                                                        Boolean.class));
                    authorsLine.getAttributes().put("styleClass", "caf-newsfeed-authors");
                    details.getChildren().add(authorsLine);

                    // <data id="authors-list">
                    {
                        DataList authorsList = new DataList();
                        authorsList.setId("authors-list");
                        // The list exposes each author as "author" to the nested outputs and
                        // panels.
                        authorsList.setVar("author");
                        authorsList.setValueExpression("value", expressionFactory
                            .createValueExpression(elContext, "#{entry.authors}", Object.class));
                        authorsLine.getChildren().add(authorsList);

                        // <output.text>
                        {
                            UIOutput authorText = new UIOutput();
                            authorText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{author.name}",
                                                                                                           String.class));
                            authorsList.getChildren().add(authorText);
                            // </output.text>
                        }

                        // <panel rendered="#{not empty author.email}">
                        {
                            // - <a.link id="authors-email-link">
                            UIPanel authorEmailPanel = new UIPanel();
                            authorEmailPanel.setValueExpression("rendered", expressionFactory
                                .createValueExpression(elContext, "#{not empty author.email}", Boolean.class));
                            authorsList.getChildren().add(authorEmailPanel);

                            UIOutput authorEmailSpacer = new UIOutput();
                            authorEmailSpacer.setValue(" - ");
                            authorEmailPanel.getChildren().add(authorEmailSpacer);

                            HtmlLink authorEmailLink = new HtmlLink();
                            authorEmailLink.setId("authors-email-link");
                            authorEmailLink.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.authors.email"));
                            // A composite expression: the literal "mailto:" prefix joined to the
                            // evaluated address, so an address value becomes "mailto:" followed by
                            // it.
                            authorEmailLink.setValueExpression("value", expressionFactory.createValueExpression(elContext, "mailto:#{author.email}",
                                                                                                                String.class));
                            authorEmailPanel.getChildren().add(authorEmailLink);
                            // </a.link>
                        }
                        // </panel>

                        // <panel rendered="#{not empty author.uri}">
                        {
                            // - <a.link id="authors-website-link">
                            UIPanel authorWebsitePanel = new UIPanel();
                            authorWebsitePanel.setValueExpression("rendered", expressionFactory
                                .createValueExpression(elContext, "#{not empty author.uri}", Boolean.class));
                            authorsList.getChildren().add(authorWebsitePanel);

                            UIOutput authorWebsiteSpacer = new UIOutput();
                            authorWebsiteSpacer.setValue(" - ");
                            authorWebsitePanel.getChildren().add(authorWebsiteSpacer);

                            HtmlLink authorWebsiteLink = new HtmlLink();
                            authorWebsiteLink.setId("authors-website-link");
                            authorWebsiteLink.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.authors.website"));
                            authorWebsiteLink.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{author.uri}",
                                                                                                                   String.class));
                            authorWebsitePanel.getChildren().add(authorWebsiteLink);
                            // </a.link>
                        }
                        // </panel>
                        // </data>
                    }
                }
                // </line>

                // <line rendered="#{not empty entry.contributors}">
                {
                    PropertyLine contributorsLine = new PropertyLine();
                    contributorsLine.setId("contributors-line");
                    contributorsLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.contributors"));
                    contributorsLine.setValueExpression("rendered", expressionFactory.createValueExpression(elContext,
                                                                                                             "#{not empty entry.contributors}",
                                                                                                             Boolean.class));
                    contributorsLine.getAttributes().put("styleClass", "caf-newsfeed-contributors");
                    details.getChildren().add(contributorsLine);

                    // <data id="contributors-list">
                    {
                        DataList contributorsList = new DataList();
                        contributorsList.setId("contributors-list");
                        // Same structure as the authors list, with "contributor" as the per-item
                        // variable.
                        contributorsList.setVar("contributor");
                        contributorsList.setValueExpression("value", expressionFactory
                            .createValueExpression(elContext, "#{entry.contributors}", Object.class));
                        contributorsLine.getChildren().add(contributorsList);

                        // <output.text>
                        {
                            UIOutput contributorText = new UIOutput();
                            contributorText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{contributor.name}",
                                                                                                                String.class));
                            contributorsList.getChildren().add(contributorText);
                            // </output.text>
                        }

                        // <panel rendered="#{not empty contributor.email}">
                        {
                            // - <a.link id="contributor-email-link">
                            UIPanel contributorEmailPanel = new UIPanel();
                            contributorEmailPanel.setValueExpression("rendered",
                                                                     expressionFactory.createValueExpression(elContext, "#{not " +
                                                                                                                                "empty " +
                                                                                                                                "contributor.email}",
                                                                                                             Boolean.class));
                            contributorsList.getChildren().add(contributorEmailPanel);

                            UIOutput contributorEmailSpacer = new UIOutput();
                            contributorEmailSpacer.setValue(" - ");
                            contributorEmailPanel.getChildren().add(contributorEmailSpacer);

                            HtmlLink contributorEmailLink = new HtmlLink();
                            contributorEmailLink.setId("contributor-email-link");
                            contributorEmailLink.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.authors.email"));
                            contributorEmailLink.setValueExpression("value", expressionFactory.createValueExpression(elContext,
                                                                                                                     "mailto:#{contributor" +
                                                                                                                                      ".email}",
                                                                                                                     String.class));
                            contributorEmailPanel.getChildren().add(contributorEmailLink);
                            // </a.link>
                        }
                        // </panel>

                        // <panel rendered="#{not empty contributor.uri}">
                        {
                            // - <a.link id="contributor-website-link">
                            UIPanel contributorWebsitePanel = new UIPanel();
                            contributorWebsitePanel.setValueExpression("rendered", expressionFactory
                                .createValueExpression(elContext, "#{not empty contributor.uri}", Boolean.class));
                            contributorsList.getChildren().add(contributorWebsitePanel);

                            UIOutput contributorWebsiteSpacer = new UIOutput();
                            contributorWebsiteSpacer.setValue(" - ");
                            contributorWebsitePanel.getChildren().add(contributorWebsiteSpacer);

                            HtmlLink contributorWebsiteLink = new HtmlLink();
                            contributorWebsiteLink.setId("contributor-website-link");
                            contributorWebsiteLink.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.authors.website"));
                            contributorWebsiteLink.setValueExpression("value", expressionFactory.createValueExpression(elContext,
                                                                                                                       "#{contributor.uri}",
                                                                                                                       String.class));
                            contributorWebsitePanel.getChildren().add(contributorWebsiteLink);
                            // </a.link>
                        }
                        // </panel>
                        // </data>
                    }
                }
                // </line>

                // <line rendered="#{not empty entry.publishedDate}">
                {
                    PropertyLine publishedLine = new PropertyLine();
                    publishedLine.setId("published-line");
                    publishedLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.published"));
                    publishedLine.setValueExpression("rendered",
                                                     expressionFactory.createValueExpression(elContext, "#{not empty entry.publishedDate}",
                                                                                             Boolean.class));
                    publishedLine.getAttributes().put("styleClass", "caf-newsfeed-published");
                    details.getChildren().add(publishedLine);

                    // <output.text>
                    {
                        UIOutput publishedText = new UIOutput();
                        publishedText.setValueExpression("value", expressionFactory.createValueExpression(elContext,
                                                                                                          "#{entry.publishedDate}", Object.class));
                        publishedText.setConverter(new FormattedDateTimeConverter());
                        publishedLine.getChildren().add(publishedText);
                        // </output.text>
                    }
                }
                // </line>

                // <line rendered="#{not empty entry.updatedDate}">
                {
                    PropertyLine updatedLine = new PropertyLine();
                    updatedLine.setId("updated-line");
                    updatedLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.updated"));
                    updatedLine.setValueExpression("rendered",
                                                   expressionFactory.createValueExpression(elContext, "#{not empty entry.updatedDate}",
                                                                                           Boolean.class));
                    updatedLine.getAttributes().put("styleClass", "caf-newsfeed-updated");
                    details.getChildren().add(updatedLine);

                    // <output.text>
                    {
                        UIOutput updatedText = new UIOutput();
                        updatedText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{entry.updatedDate}",
                                                                                                        Object.class));
                        updatedText.setConverter(new FormattedDateTimeConverter());
                        updatedLine.getChildren().add(updatedText);
                        // </output.text>
                    }
                }
                // </line>

                // <line rendered="#{not empty entry.categories}">
                {
                    PropertyLine tagsLine = new PropertyLine();
                    tagsLine.setId("tags-line");
                    tagsLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.tags"));
                    tagsLine.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{not empty entry.categories}",
                                                                                                    Boolean.class));
                    tagsLine.getAttributes().put("styleClass", "caf-newsfeed-tags");
                    details.getChildren().add(tagsLine);

                    // <data id="tags-list">
                    {
                        DataList tagsList = new DataList();
                        tagsList.setId("tags-list");
                        tagsList.setVar("category");
                        tagsList.setValueExpression("value", expressionFactory
                            .createValueExpression(elContext, "#{entry.categories}", Object.class));
                        // Categories are laid out in one line, separated by the "," marker.
                        tagsList.setLayout("horizontal-separated");
                        tagsList.setMarker(",");
                        tagsLine.getChildren().add(tagsList);

                        // <output.text>
                        {
                            UIOutput tagText = new UIOutput();
                            tagText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{category.name}",
                                                                                                        String.class));
                            tagsList.getChildren().add(tagText);
                            // </output.text>
                        }
                        // </data>
                    }
                }
                // </line>

                // <line rendered="#{not empty entry.links}">
                {
                    PropertyLine linksLine = new PropertyLine();
                    linksLine.setId("links-line");
                    linksLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.links"));
                    linksLine.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{not empty entry.links}",
                                                                                                     Boolean.class));
                    linksLine.getAttributes().put("styleClass", "caf-newsfeed-links");
                    details.getChildren().add(linksLine);

                    // <data id="links-list">
                    {
                        DataList linksList = new DataList();
                        linksList.setId("links-list");
                        linksList.setVar("link");
                        linksList.setValueExpression("value",
                                                     expressionFactory.createValueExpression(elContext, "#{entry.links}", Object.class));
                        linksLine.getChildren().add(linksList);

                        // <output.link id="link-link">
                        {
                            HtmlLink linkLink = new HtmlLink();
                            linkLink.setId("link-link");
                            // The link's label and target both come from the current "link" item.
                            linkLink.setValueExpression("label", expressionFactory.createValueExpression(elContext, "#{link.title}", String.class));
                            linkLink.setValueExpression("value", expressionFactory
                                .createValueExpression(elContext, "#{link.href}", String.class));
                            linksList.getChildren().add(linkLink);
                            // </output.link>
                        }

                        // <panel rendered="#{not empty link.type}">
                        {
                            // <output.text>
                            UIPanel linkTypePanel = new UIPanel();
                            linkTypePanel.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{not empty link.type}",
                                                                                                                 Boolean.class));
                            linksList.getChildren().add(linkTypePanel);

                            UIOutput linkTypeSpacer = new UIOutput();
                            linkTypeSpacer.setValue(" - ");
                            linkTypePanel.getChildren().add(linkTypeSpacer);

                            UIOutput linkTypeText = new UIOutput();
                            linkTypeText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{link.type}",
                                                                                                             String.class));
                            linkTypePanel.getChildren().add(linkTypeText);
                            // </output.text>
                        }
                        // </panel>

                        // <panel rendered="#{link.length gt 0}">
                        {
                            // <output.text>
                            UIPanel linkLengthPanel = new UIPanel();
                            // The size part renders only for a positive length, formatted by
                            // FormattedFileSizeConverter.
                            linkLengthPanel.setValueExpression("rendered", expressionFactory.createValueExpression(elContext,
                                                                                                                   "#{link.length gt 0}",
                                                                                                                   Boolean.class));
                            linksList.getChildren().add(linkLengthPanel);

                            UIOutput linkLengthSpacer = new UIOutput();
                            linkLengthSpacer.setValue(" - ");
                            linkLengthPanel.getChildren().add(linkLengthSpacer);

                            UIOutput linkLengthText = new UIOutput();
                            linkLengthText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{link.length}",
                                                                                                               Object.class));
                            linkLengthText.setConverter(new FormattedFileSizeConverter());
                            linkLengthPanel.getChildren().add(linkLengthText);
                            // </output.text>
                        }
                        // </panel>
                        // </data>
                    }
                }
                // </line>

                // <line rendered="#{not empty entry.contents}">
                {
                    PropertyLine contentLine = new PropertyLine();
                    contentLine.setId("content-line");
                    contentLine.setLabel(ContextUtils.localizeMessage("component.table.specialized.Newsfeed.content"));
                    contentLine.setValueExpression("rendered",
                                                   expressionFactory.createValueExpression(elContext, "#{not empty entry.contents}",
                                                                                           Boolean.class));
                    contentLine.getAttributes().put("styleClass", "caf-newsfeed-content");
                    details.getChildren().add(contentLine);

                    // <output.text />
                    {
                        UIOutput contentText = new UIOutput();
                        // Only the first content element's value is shown.
                        contentText.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{entry.contents[0].value}",
                                                                                                        String.class));
                        contentText.getAttributes().put("escape", false);
                        contentLine.getChildren().add(contentText);
                    }
                    // </output.text>
                    // </line>
                }
                // <resizeBehavior id="resize-details">
                DragToResizeBehavior resizeDetails = new DragToResizeBehavior();
                resizeDetails.setId("resize-details");
                resizeDetails.setFor("details-group");
                resizeDetails.setResizeTop(true);
                resizeDetails.setResizeBottom(true);
                detailsGroup.getChildren().add(resizeDetails);

                // <Script id="refresh-details">
                UIOutput refreshDetails = new UIOutput();
                refreshDetails.setId("refresh-details");
                refreshDetails.setRendererType("com.talrero.caf.faces.output.Script");
                // The expression is evaluated at render time, so it depends on the "helper"
                // variable that Newsfeed.encodeBegin pushes. The emitted call then receives this
                // newsfeed's client id.
                refreshDetails.setValueExpression("value", expressionFactory.createValueExpression(elContext, "Event.waitUntilLoaded(function(){CAF.Newsfeed.load('#{helper.newsfeedClientId}')});", String.class));
                detailsGroup.getChildren().add(refreshDetails);

                // Applied to the whole subtree while it is still detached from the newsfeed.
                ComponentUtils.applyAnnotations(facesContext, container, true);
                // The finished subtree is attached in one step, and only then do the container
                // lookups start finding it.
                this.getChildren().add(container);
            }
            finally
            {
                // Restores the captured tracking setting whether or not building the tree
                // succeeded.
                stateCtx.setTrackViewModifications(originalTrackViewModifications);
            }
        }
        // Runs on every call, not only the first, so values deferred between calls are applied
        // once the children exist. With nothing pending it does nothing.
        applyDeferredProperties();
    }// end:method

}// end:class
