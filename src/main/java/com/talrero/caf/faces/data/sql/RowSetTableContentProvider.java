/*
 * Adapts a CachedRowSet to the framework's table content provider contracts, so a table can page
 * through query results, edit cells, insert and delete rows, sort, and write changes back to the
 * database. The row set is opened lazily: most accessors call ensureRowSetOpen, which executes the
 * command once every positional parameter is set and auto refresh is on, then caches the metadata
 * and the column names in propertyNames. The current row is the zero-based index field, mapped to
 * the one-based cursor with absolute(index + 1). Edits set the updated flag and are written with
 * updateRow when the index moves or applyChanges runs. While templateRow is non-null, reads and
 * writes go to that map instead of the row set, and connections come from setCon when given,
 * otherwise from a JNDI data source or DriverManager opened and closed per call.
 */
package com.talrero.caf.faces.data.sql;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.ITransactionalContentProvider;
import com.talrero.caf.faces.data.IUpdateableTableContentProvider;
import com.talrero.caf.faces.data.error.IErrorHandler;
import com.talrero.caf.faces.data.object.SelectableTableContentProviderHelper;
import com.talrero.caf.faces.data.sql.providers.CAFRowSetSyncProvider;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.el.ELException;
import javax.el.MethodExpression;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.spi.SyncFactory;
import javax.sql.rowset.spi.SyncFactoryException;
import javax.sql.rowset.spi.SyncProviderException;
import javax.sql.rowset.spi.SyncResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table content provider backed by a {@link CachedRowSet}.
 */
public class RowSetTableContentProvider extends PageFlowScopeAdapter
        implements IUpdateableTableContentProvider,
        ISortableTableContentProvider,
        ISelectableTableContentProvider,
        IRefreshableContentProvider,
        ITransactionalContentProvider,
        Serializable {
    private static final long serialVersionUID = -5449511541668262500L;

    /**
     * Row set holding the command and its cached data; setRowSet(null) resets it to null along
     * with the metadata, index and parameters.
     */
    protected CachedRowSet rowSet;
    /**
     * Cached metadata of the opened row set; null tells ensureRowSetOpen to reload it and the
     * column names from an already open row set.
     */
    protected RowSetMetaData metaData;

    // when parameters set/ reset - auto refresh data
    protected boolean autoRefreshMode = true;
    /**
     * Set when a parameter value changes and cleared after a successful open or when the error
     * handler takes an error; exposed through getNeedRefresh but not read by ensureRowSetOpen.
     */
    protected boolean needRefresh = true;

    // sort
    protected ISortInfo sortInfo;

    /**
     * Column names in metadata order, so entry i is column i + 1 of the row set; rebuilt on every
     * open.
     */
    protected List<String> propertyNames = new ArrayList<String>();

    /**
     * Zero-based index of the current row; -1 means no row is selected.
     */
    protected int index = -1;
    /**
     * True when setValue changed a column of the current row that has not yet been written with
     * updateRow.
     */
    protected boolean updated = false;
    /**
     * Map of column names to values for a row being prepared; while non-null, getValue, setValue,
     * isReadOnly and isRowAvailable use it instead of the row set.
     */
    protected Object templateRow;
    protected boolean canTemplateRow = true;
    /**
     * Value given to the auto-increment column of the next inserted row, worked out in createRow.
     */
    protected Object autoIncementKeyValue = null;
    /**
     * Optional handler consulted by handleException before an error becomes a
     * ContentProviderException; while its source is this provider, ensureRowSetOpen will not open
     * the row set.
     */
    protected IErrorHandler errorHandler = null;

    /**
     * Invoked through the current faces EL context before a new row is inserted or the current row
     * is deleted.
     */
    protected MethodExpression onCreateRow;
    protected MethodExpression onDeleteRow;

    /**
     * Passed to setMaxRows before each execute; zero means no row limit under the JDBC contract.
     */
    protected int maxResult = 0;
    /**
     * Sync provider name applied by setRowSet to each row set it is given, when not empty.
     */
    protected String syncProviderId = DEFAULT_SYNC_PROVIDER;

    /**
     * Column names or zero-based Integer positions whose values form a row id; when empty, the row
     * index serves as the id.
     */
    protected List<Object> rowIdProperties = new ArrayList<Object>();

    /**
     * Auto-commit mode the connection had when openConnection obtained it, so closeConnection can
     * restore it.
     */
    private boolean autoCommit = false;
    /**
     * Caller-supplied connection; when set it is used for execute and acceptChanges and is never
     * closed by this class.
     */
    private Connection con = null;

    protected static final String SQL_ORDERBY = "ORDER BY";
    protected static final String SQL_PARAMETER = "?";
    protected static final String SPACE = " ";
    protected static final String COMMA = ",";
    protected static final String SQL_ASCENDING = "ASC";
    protected static final String SQL_DESCENDING = "DESC";

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Positional query parameters, one slot per ? counted by setRowSet; canOpen and openRowSet
     * require every slot to be non-null.
     */
    protected List<Object> parameters = new ArrayList<Object>() {
        private static final long serialVersionUID = -5557932855190532026L;

        // Only real changes are stored: an equal value, or null over null, returns the given value
        // without storing, so needRefresh keeps its state. A changed value marks the data for
        // refresh.
        public Object set(int index, Object value)
        {
            Object previous = get(index);
            if (previous == null && value == null)
               return value;
            if (previous != null && value != null && previous.equals(value))
                return value;
            // when parameters change detected - auto refresh data
            needRefresh = true;
            logger.debug("setParameter(" +index+","+ value+")");
            return super.set(index, value);
        }
    };

    protected String rowVariable;
    protected SelectableTableContentProviderHelper selectableHelper = new SelectableTableContentProviderHelper();

    /**
     * Left as the empty string unless the static block below registers the framework's own sync
     * provider.
     */
    private static String DEFAULT_SYNC_PROVIDER = "";
    static {
        try {
            // The framework's sync provider is registered and made the default only on Java
            // specification version 1.5; a registration failure is logged and the default stays
            // empty.
            if ("1.5".equals(System.getProperty("java.specification.version"))) {
                DEFAULT_SYNC_PROVIDER = CAFRowSetSyncProvider.class.getName();
                SyncFactory.registerProvider(DEFAULT_SYNC_PROVIDER);
            }
        }
        catch (SyncFactoryException e) {
            Logger logger = LoggerFactory.getLogger(RowSetTableContentProvider.class);
            logger.error("Cannot register CAFRowSetSyncProvider", e);
        }
    }

    public RowSetTableContentProvider() {
    }

    /**
     * Equivalent to the no-argument constructor followed by setRowSet, so the sync provider and
     * parameter slots are set up for the given row set.
     */
    public RowSetTableContentProvider(CachedRowSet rowSet) {
        this();
        setRowSet(rowSet);
    }

    /**
     * Opens the row set first when possible, so callers get executed data once the parameters
     * allow it.
     */
    public CachedRowSet getRowSet() {
        if (rowSet != null)
            ensureRowSetOpen();
        return rowSet;
    }

    /**
     * Gets error handler for DB errors.
     *
     * @return error handler
     */
    public IErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Sets error handler for DB errors.
     *
     * @param errorHandler new error handler
     */
    public void setErrorHandler(IErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Replacing the row set drops the cached metadata and row position and rebuilds the parameter
     * list, so values set for an earlier command are lost.
     */
    public void setRowSet(CachedRowSet rowSet) {
        if(rowSet == null) {
            metaData = null;
            this.rowSet = null;
            setRowIndex(-1);
            parameters.clear();
        }
        else {
            metaData = null;
            this.rowSet = rowSet;
            try {
                // A failure to set the sync provider goes through handleException, which throws
                // unless the error handler takes the error.
                if (!StringTools.isEmpty(syncProviderId))
                    this.rowSet.setSyncProvider(syncProviderId);
            }
            catch (SQLException e) {
                handleException(e);
            }

            // Assigned directly rather than through setRowIndex, so no updateRow is attempted on
            // the new row set.
            index = -1;
            parameters.clear();
            // One null slot is added per ? found after the first character of the command; "SELECT
            // * FROM t WHERE a = ? AND b = ?" gives two slots, and the row set will not execute
            // until both are filled.
            if (rowSet.getCommand() != null) {
                int from = 0;
                String command = rowSet.getCommand();
                while ((from = command.indexOf(SQL_PARAMETER, from+1)) != -1)
                    parameters.add(null);
            }
        }
    }

    /**
     * Returns the live list; setting an element through it marks the data for refresh when the
     * value changes.
     */
    public List<Object> getParameters() {
        return parameters;
    }

    /**
     * Returns whether the row set is usable, opening it when canOpen allows. An already executed
     * row set whose metadata is not cached, such as one just passed to setRowSet, gets its column
     * names reloaded and the index aligned to its cursor.
     */
    protected boolean ensureRowSetOpen() {
        if (rowSet == null)
            return false;

        // While the error handler still holds an error raised by this provider, nothing is opened,
        // so a failing query is not re-run on every accessor call until the handler is reset.
        if (errorHandler != null && errorHandler.getSource() == this)
            return false;

        if (isOpen()) {
            if (metaData == null) {
                try {
                    // reload metadata of the already open rowSet
                    metaData = (RowSetMetaData) rowSet.getMetaData();
                    propertyNames.clear();
                    for (int i = 0; i < metaData.getColumnCount(); i++) {
                        propertyNames.add(metaData.getColumnName(i+1));
                    }
                    // getRow is one-based and returns 0 when the cursor is on no row, which gives
                    // index -1.
                    setRowIndex(rowSet.getRow()-1);
                }
                catch (SQLException e) {
                    handleException(e);
                }
            }
            return true; // already open
        }
        else if (canOpen())
            return openRowSet();
        else
            return false;
    }

    /**
     * A null slot counts as unset, so a parameter cannot be bound to SQL NULL through this
     * provider; with all slots filled the auto refresh flag decides.
     */
    protected boolean canOpen() {
        // check all params are set
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i) == null)
                return false;
        }
        return isAutoRefresh(); //auto open is turned on
    }

    /**
     * The row set counts as open when it returns metadata; an exception counts as not open.
     */
    protected boolean isOpen() {
        if (rowSet == null)
            return false;
        boolean open = true;
        try {
            open = (rowSet.getMetaData() != null);
        }
        catch (SQLException e) {
            open = false;
        }
        return open;
    }

    /**
     * Binds the parameters, executes the command, caches metadata and column names and selects
     * index 0. Returns false when a parameter is missing, or when execution failed and the error
     * handler took the error; otherwise errors surface as ContentProviderException.
     */
    protected boolean openRowSet() {
        if (rowSet == null)
            return false;

        // Clears any earlier error so the source check in ensureRowSetOpen no longer blocks later
        // calls.
        if (errorHandler != null)
            errorHandler.reset();

        // open rowSet
        try {
            try {
                // set parameters
                for (int i = 0; i < parameters.size(); i ++) {
                    Object value = parameters.get(i);
                    if (value != null)
                        rowSet.setObject(i+1, value);
                    else
                        return false; // user parameters not set
                }

                // set max rows
                rowSet.setMaxRows(maxResult);
                // execute query
                Connection c = null;
                // A connection supplied through setCon() is used when present and is left open
                // for the caller.
                if (this.getCon() != null)
                    c = this.getCon();
                else{
                	// Opened without manual transaction control, so the connection keeps its
                	// auto-commit mode for the query.
                	c = openConnection(false);
                }
                try {
                    rowSet.execute(c);
                }
                finally {
                    // Only a connection opened here is closed; the one from setCon stays with its
                    // owner.
                    if (c != this.getCon())
                        closeConnection(c);
                }
            }
            catch (SQLException e) {
                handleException(e);
                return false;
            }

            // The values live on in the parameters list, so clearing the row set's copy loses
            // nothing for the next open.
            rowSet.clearParameters();
            needRefresh = false;
            metaData = (RowSetMetaData) rowSet.getMetaData();
            propertyNames.clear();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                propertyNames.add(metaData.getColumnName(i));
            }
            // Selects the first row; with an empty result isRowAvailable then returns false.
            setRowIndex(0);
            return true;
        }
        catch (SQLException e) {
            handleException(e);
            return false;
        }
    }

    /**
     * Takes a connection from the row set's JNDI data source name when set, otherwise from
     * DriverManager with its URL and credentials. With manualTransactionControl an auto-commit
     * connection is switched to manual commit; the original mode is remembered in autoCommit.
     */
    private Connection openConnection(boolean manualTransactionControl) throws SQLException {
    	
        if (rowSet == null)
            throw new SQLException("RowSet property is not assigned. Cannot open connection");

        Connection connection = null;

        if (rowSet.getDataSourceName() != null) {
            try {
                InitialContext ic = new InitialContext();
                DataSource ds = (DataSource)ic.lookup(rowSet.getDataSourceName());
                connection = ds.getConnection();
            }
            catch (NamingException e) {
                // Only the naming explanation text is carried over; the NamingException is not
                // attached as the cause.
                throw new SQLException(e.getExplanation());
            }
        }
        else {
            // DriverManager
            connection = DriverManager.getConnection(rowSet.getUrl(),
                                                     rowSet.getUsername(),
                                                     rowSet.getPassword());

        }

        autoCommit = connection.getAutoCommit();
        if (autoCommit && manualTransactionControl)
            connection.setAutoCommit(false);

        return connection;
    }

    /**
     * Turns auto commit back on if openConnection switched it off, then closes; relies on
     * autoCommit from the latest openConnection call.
     */
    private void closeConnection(Connection connection) throws SQLException {
        if (connection != null) {
            if (autoCommit && !connection.getAutoCommit())
                connection.setAutoCommit(true);

            if (!connection.isClosed())
                connection.close();
        }
    }

    /**
     * The error handler gets the first chance: if it reports the error handled, needRefresh is
     * cleared and true returned. Otherwise, or when the handler itself throws, a
     * ContentProviderException is thrown, so a normal return always means the handler took the
     * error.
     */
    private boolean handleException(SQLException e) throws ContentProviderException {
        if (errorHandler != null) {
            try {
                if (errorHandler.handleError(this, e)) {
                    needRefresh = false; //errorHandler should take care of refresh
                    return true;
                }
            }
            catch (Exception e1) {
                if (e1 instanceof ContentProviderException)
                    throw (ContentProviderException) e1;
                else
                    throw new ContentProviderException(e1);
            }

        }

        // An SQLException with neither SQL state nor vendor code is reported as a localized
        // message naming the data source and the original message, instead of wrapping the
        // exception.
        if (e.getSQLState() == null && e.getErrorCode() == 0) {// Internal Error
            String dataSourceName = "Unknown";
            if (rowSet != null)
                dataSourceName = rowSet.getDataSourceName();

            String message = ContextUtils.localizeMessage
                    (null, "com.talrero.caf.faces.resources.FacesResources",
                     "POP.016.0009", new String[]{dataSourceName, e.getMessage()},
                     true);
            throw new ContentProviderException(message);
        }

        throw new ContentProviderException(e);
    }


    public boolean getCanTemplateRow() {
        return canTemplateRow;
    }

    public void setCanTemplateRow(boolean value) {
        canTemplateRow = value;
    }

    public boolean isTemplateRow() {
        return templateRow != null;
    }

    /**
     * Leaves the current row through setRowIndex, which flushes a pending edit and drops any old
     * template, then starts a fresh template with default values.
     */
    public void setTemplateRow() {
        setRowIndex(-1);
        templateRow = initializeTemplateRecord(false);
    }

    /**
     * Replaces the template only while one is active; rows of the row set cannot be replaced this
     * way.
     */
    public void setCurrentRow(Object row) {
        if (templateRow != null)
            templateRow = row;
        else
            return; // readonly
    }

    /**
     * Builds a map keyed by column name. With current values each column is read through getValue;
     * otherwise each non-auto-increment column gets a new instance of its Java class from
     * ObjectUtil.newInstance and auto-increment columns get null. Any exception yields an empty
     * map.
     */
    protected Object initializeTemplateRecord(final boolean withCurrentRowValues) {
        logger.debug("initializeTemplateRecord(withCurrentRowValues="+withCurrentRowValues+")");
        ensureRowSetOpen();
        try {
            int count = metaData.getColumnCount();
            // The subclass only logs reads and writes; otherwise it behaves as a plain HashMap.
            Map<String, Object> m = new HashMap<String,Object>(count*2) {
                private static final long serialVersionUID = 0;
                //debug
                public Object get(Object key) {
                    Object object = super.get(key);
                    logger.debug("templateRow.get("+key+") = " + object);
                    return object;
                }
                public Object put(String key, Object value) {
                    logger.debug("templateRow.put("+key+","+value+")");
                    return super.put(key, value);
                }
            };

            for (int i = 1; i <= count; i ++) {
                String key = metaData.getColumnName(i);
                Object value = null;

                if (withCurrentRowValues) {
                    value = getValue(i);
                }
                else {
                    if (!metaData.isAutoIncrement(i))
                        value = ObjectUtil.newInstance(Class.forName(metaData.getColumnClassName(i)));
                }

                m.put(key, value);
            }

            return m;
        }
        catch (Exception e) {
            return new HashMap();
        }
    }

    /**
     * Appends a row built from the template: works out the next auto-increment value, lets
     * onCreateRow adjust the template, inserts through the row set's insert row, then moves to the
     * new row by id. The insert stays in the row set until applyChanges writes it.
     */
    public void createRow() {
        if (rowSet == null)
            return;

        ensureRowSetOpen();

        if (errorHandler != null)
            errorHandler.reset();

        try {
            // A pending edit is written to its row before last() moves the cursor off it.
            if (updated)
                setRowIndex(getRowIndex());
            // Default key is one past the row count; with 5 rows it is 6.
            autoIncementKeyValue = (rowSet.size() + 1 );

            // When rows exist, the first auto-increment column of the last row plus one is used
            // instead, so a last key of 41 gives 42; ConvertUtils.intValue gets the row count as
            // its second argument.
            if(rowSet.last()){
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    if(metaData.isAutoIncrement(i)){
                        autoIncementKeyValue = (Integer) ConvertUtils.intValue(rowSet.getObject(i), rowSet.size()) + 1 ;
                        break;
                    }
                }
            }
            // Create template row
            if (!isTemplateRow())
               setTemplateRow();
            // The handler runs before the insert, so values it sets through setValue land in the
            // still-active template.
            if (onCreateRow != null)
                onCreateRow.invoke(FacesContext.getCurrentInstance().getELContext(), new Object[0]);
            // moveToInsertRow, the updates in initializeNewRecord and insertRow must run in this
            // order; getRowId then reads from the still-active template, so the id comes from the
            // values just inserted.
            rowSet.moveToInsertRow();
            initializeNewRecord();
            rowSet.insertRow();
            String id = getRowId();
            rowSet.moveToCurrentRow();
            // Without row id properties the id is the index, and the new row follows the current one.
            if (getRowIdProperties().isEmpty())
                id = String.valueOf(rowSet.getRow());

            // Move to new record
            updated = false;
            // updated was cleared first so setRowIndex issues no updateRow; setRowIndex also drops
            // the template, so later reads see the inserted row.
            setRowById(id);
        }
        catch (SQLException e) {
            handleException(e);
        }
    }

    /**
     * Copies the template into the insert row by column position; auto-increment columns take
     * autoIncementKeyValue, which is also written back into the template. A template that is not a
     * Map leaves the insert row untouched.
     */
    @SuppressWarnings("unchecked")
	protected void initializeNewRecord() throws SQLException {
        logger.debug("initializeNewRecord");
        if (!(templateRow instanceof Map))
            return;

        int count = metaData.getColumnCount();
        Map<String, Object> m = (Map) templateRow;
        for (int i = 1; i <= count; i ++) {
            String key = metaData.getColumnName(i);
            Object value = m.get(key);
            if (metaData.isAutoIncrement(i)) {
                value = autoIncementKeyValue;
                m.put(key, value);
            }
            logger.debug("rowSet.updateObject("+key+", "+value+")");
            rowSet.updateObject(i, value);
        }
    }

    /**
     * Marks the row at the cursor deleted in the row set after onDeleteRow runs; the database
     * delete happens in applyChanges. The isRowAvailable check also places the cursor on index + 1
     * for rowSet.deleteRow.
     */
    public void deleteRow() {
        if (rowSet == null)
            return;

         if (!isRowAvailable())
             return;

        ensureRowSetOpen();

        try {
            if (onDeleteRow != null) {
                onDeleteRow.invoke(FacesContext.getCurrentInstance().getELContext(), new Object[0]);
            }
            rowSet.deleteRow();
        }
        catch (SQLException e) {
            handleException(e);
        }
    }

    /**
     * This method is supposed to reload data to the content provider.
     * Reload data from its original source, discarding any modifications
     * that have been made to the provider.
     * <p>Only provider which has a 'source' can reload data
    *
     * @throws ContentProviderException if any exception occurs
     */
    public void refresh() throws ContentProviderException {
        // Closing discards cached data and unsaved changes, and a failure to close is ignored.
        // openRowSet then re-executes with the current parameters even when auto refresh is off.
        if (rowSet != null) {
            try {
                rowSet.close();
                updated = false;
            }
            catch (SQLException e) {
            }
        }
        openRowSet();
    }

    /**
     * Returns whether auto refresh is supported.
    *
     * @return true if auto refresh is supported
     */
    public boolean supportsAutoRefresh() {
        return true;
    }


    /**
     * Enables or disables auto refresh.
     * <p>When set, the row set is opened automatically once all parameters are set.
    *
     * @param autorefresh new auto refresh mode
     *
     * @throws ContentProviderException if any exception occurs
     */
    public void setAutoRefresh(boolean autorefresh) throws ContentProviderException {
        // Only the flag changes; turning it on opens nothing until the next call that goes through
        // ensureRowSetOpen.
        autoRefreshMode = autorefresh;
    }

    /**
     * Returns auto refresh mode.
    *
     * @return true if auto refresh is enabled
     */
    public boolean isAutoRefresh() {
        return autoRefreshMode;
    }

    /**
     * Reports the flag set by parameter changes; nothing in this class refreshes because of it.
     */
    public boolean getNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Writes all pending inserts, updates and deletes in one acceptChanges call. Key columns come
     * from rowIdProperties when the row set has none, a pending cell edit is flushed with
     * updateRow first, and afterwards the cursor returns to the current row, or to row 1 when none
     * is selected.
     */
    public void applyChanges() throws ContentProviderException {
        logger.debug("applyChanges");
        if (rowSet == null)
            return;

        if (errorHandler != null)
            errorHandler.reset();

        try {
            // acceptChanges needs key columns to locate the database rows; with rowIdProperties
            // ["ID"] and ID as the second column they become {2}.
            if(rowSet.getKeyColumns() == null || rowSet.getKeyColumns().length == 0){
                if(getRowIdProperties().isEmpty())
                    throw new ContentProviderException("rowIdProperties property is not set. Cannot process applyChanges().");
                int[] keyColumns = new int[getRowIdProperties().size()];
                for(int i= 0; i < getRowIdProperties().size(); i++){
                    Object propertyKey = getRowIdProperties().get(i);
                    keyColumns[i] = propertyKeyToIndex(propertyKey);
                }
                rowSet.setKeyColumns(keyColumns);
            }
            if (updated) {
                rowSet.updateRow();
                updated = false;
            }

            Connection c = null;

            if (this.getCon() != null)
            	c = this.getCon();
            else
            	c = openConnection(true);

            try {
                rowSet.acceptChanges(c);
            }
            finally {
                if (c != this.getCon())
                    closeConnection(c);
            }

            // Index -1 maps to row 1, index 4 to row 5.
            int i = getRowIndex() + 1;
            if (i <= 0) {
                i = 1; //first available row
            }
            rowSet.absolute(i);
        }
        catch (SyncProviderException spe) {
            // Conflicts are walked one by one: an insert conflict only moves the cursor, an update
            // conflict resolves columns from the row set, and a delete conflict takes the conflict
            // values and undoes the delete. An SQLException on one conflict is ignored and the
            // walk goes on.
            boolean resolved = false;
            SyncResolver resolver = spe.getSyncResolver();
            try {
                // current code does not allow to distinguish 1. errors when getConflictValue(i)
                // not null which represents current values of inserted or deleted rows
                // 2. errors when we change primary key which is not allowed
                // but this code walks through changes in any case
                while (resolver.nextConflict()) {
                    try {
                        if (resolver.getStatus() == SyncResolver.INSERT_ROW_CONFLICT) {
                            int row = resolver.getRow();
                            rowSet.absolute(row);
                        }
                       else{
                            if (resolver.getStatus() == SyncResolver.UPDATE_ROW_CONFLICT) {
                                int row = resolver.getRow();
                                rowSet.absolute(row);
                                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                                    // Only columns with a conflict value are resolved, each with
                                    // the value currently held in the row set's row.
                                    if (resolver.getConflictValue(i) != null){
                                        Object currentValue = rowSet.getObject(i);
                                        Object resolvedValue = resolver.getConflictValue(i);
                                        resolvedValue = currentValue;
                                        resolver.setResolvedValue(i, resolvedValue);
                                        resolved = true;
                                    }
                                }
                            }
                        else{
                            if (resolver.getStatus() == SyncResolver.DELETE_ROW_CONFLICT) {
                                int row = resolver.getRow();
                                rowSet.absolute(row);
                                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                                    if (resolver.getConflictValue(i) != null){
                                        Object resolverValue = resolver.getConflictValue(i);
                                        resolver.setResolvedValue(i, resolverValue);
                                        resolved = true;
                                    }
                                }
                                if (resolved){
                                    // Restores the deleted row in the row set once a value has
                                    // been resolved.
                                    rowSet.undoDelete();
                                }
                                }

                            }
                        }
                    }

                    catch (SQLException e) {
                    }
                }
                // resolved spans every conflict walked, so one resolved column anywhere is enough
                // to skip error handling for the original exception.
                if (!resolved)
                    handleException(spe);
            }
            catch (SQLException e) {
                handleException(e);
            }
        }
        catch (SQLException e) {
            handleException(e);
        }
    }


    /**
     * Cancelling is a full refresh, so all unsaved inserts, edits and deletes are lost.
     */
    public void cancelChanges() throws ContentProviderException {
        refresh();
    }


    /**
     * Opens the row set first so the column names are loaded; if it cannot open, the last known
     * names are returned, or an empty array before any open.
     */
    public Object[] getPropertyKeys() {
        ensureRowSetOpen();
        return propertyNames.toArray(new String[propertyNames.size()]);
    }

    // Returns true if the property specified is available.
    public boolean hasProperty(Object propertyKey) {
        if (propertyKey == null)
            return false;

        // These two names are reported as absent even if a column of that name exists.
        if ("parameters".equals(propertyKey) || "rowSet".equals(propertyKey))
            return false;

        // Column lookup needs an open row set; propertyKeyToIndex accepts a column name or a
        // zero-based Integer.
        if (!ensureRowSetOpen())
            return false;
        try {
            propertyKeyToIndex(propertyKey);
            return true;
        }
        catch (PropertyNotFoundException e) {
            return false;
        }
    }


    public Class<?> getType(Object propertyKey) {
        if (propertyKey == null)
            throw new NullPointerException("propertyKey is null");

        if (!ensureRowSetOpen())
            return null;

        try {
            int index = propertyKeyToIndex(propertyKey);
            // The column's Java class is loaded with this class's loader; a failed lookup or load
            // is wrapped in ContentProviderException.
            Class<?> type = getClass().getClassLoader().loadClass(metaData.getColumnClassName(index));
            return type;
        }
        catch (Exception e) {
            throw new ContentProviderException(e);
        }
    }


    /**
     * Template values come first. Otherwise isRowAvailable moves the cursor to the current row
     * before reading, so the value comes from row index + 1.
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        if (isTemplateRow())
            return ContentProviderUtils.getValue(templateRow, propertyKey);

         if (!isRowAvailable())
            return null;

        try {
            int index = propertyKeyToIndex(propertyKey);
            Object value = rowSet.getObject(index);
            logger.debug("getValue("+ propertyKey+","+value + ")");
            return value;
        }
        catch (Exception e) {
            throw new ELException(e);
        }
    }


    /**
     * Maps a key to a one-based column: a String goes through findColumn, an Integer is taken as
     * zero-based so 0 becomes column 1. Other key types, and an Integer of -1, leave 0 and raise
     * PropertyNotFoundException.
     */
    private int propertyKeyToIndex(Object propertyKey) throws PropertyNotFoundException {
        if (propertyKey == null)
            throw new PropertyNotFoundException("null");

        int index = 0;
        if (propertyKey instanceof String) {
            try {
                index = getColIdxByName(propertyKey.toString());
            }
            catch (Exception e) {
               throw new PropertyNotFoundException(propertyKey.toString());
            }
        }
        if (propertyKey instanceof Integer){
            index = ((Integer)propertyKey) + 1; // adjust: 0-->1
        }

        if (index == 0)
            throw new PropertyNotFoundException(propertyKey.toString());

        return index;
    }


    /**
     * Writes into the template while one is active; otherwise updates the column at the current
     * cursor position and marks the row updated. Equal values and null over null return early, so
     * a no-change write does not mark the row dirty.
     */
    public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
        if (isTemplateRow())
            ContentProviderUtils.setValue(templateRow, propertyKey, value);
        else {
            ensureRowSetOpen();
            try {
                int index = propertyKeyToIndex(propertyKey);
                Object previous = rowSet.getObject(index);
                if (previous == null && value == null)
                   return;
                if (previous != null && value != null && previous.equals(value))
                    return;
                logger.debug("setValue("+ propertyKey+","+value + ")");
                rowSet.updateObject(index, value);
                updated();
            }
            catch (Exception e) {
                throw new ELException(e);
            }
        }
    }

    /**
     * Marks the current row dirty so setRowIndex or applyChanges will call updateRow.
     */
    private void updated() {
        updated = true;
     }

    /**
     * Gets column index by column name.
     *
     * @param s the column name
     * @return the column index
    */
    private int getColIdxByName(String s) throws SQLException, PropertyNotFoundException {
        return rowSet.findColumn(s);
    }

    /**
     * Template rows are always writable; otherwise the column's read-only flag from the metadata
     * decides.
     */
    public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
        ensureRowSetOpen();
        if (isTemplateRow()) {
            return false;
        }
        else {
            try {
                return rowSet.getMetaData().isReadOnly(propertyKeyToIndex(propertyKey));
            }
            catch (SQLException e) {
                throw new ELException(e);
            }
        }
    }

    /**
     * Positions the cursor on the current row as a side effect; absolute(index + 1) fails past the
     * last row, so index 0 of an empty result is unavailable.
     */
    public boolean isRowAvailable() {
        if (isTemplateRow())
            return true;

        if (!ensureRowSetOpen())
            return false;

        if (index < 0)
            return false;

        try {
            if (!rowSet.absolute(index + 1))
                return false;
            else
                return true;
        }
        catch (SQLException e) {
            return false;
        }
    }


    /**
     * Counts cached rows; 0 when the row set cannot be opened.
     */
    public int getRowCount() {
        if (ensureRowSetOpen())
            return rowSet.size();
        else
            return 0;
    }


    public int getRowIndex() {
        return index;
    }


    /**
     * Before moving, a pending edit is written with updateRow unless the row was deleted; the
     * template is then dropped and the index stored without checking the row count. Values below
     * -1 are rejected.
     */
    public void setRowIndex(int rowIndex) {
        if (rowIndex < -1)
            throw new IllegalArgumentException();

        if (updated && rowSet != null) {
            try {
                if (!rowSet.rowDeleted())
                    rowSet.updateRow();
                updated = false;
            }
            catch (SQLException e) {
                handleException(e);
            }
        }

        templateRow = null;
        index = rowIndex;

        if (rowSet == null)
            return;
    }


    public String getRowVariable() {
        return rowVariable;
    }


    public void setRowVariable(String var) {
        rowVariable = var;
    }

    /**
     * Only a template row is exposed as an object; for a row set row this returns null.
     */
    public Object getCurrentRow()
    {
        if (templateRow != null)
            return templateRow;
        else
            return null;
    }

    public boolean isAddressable() {
        return true;
    }

    /**
     * Recreates the list when null, so callers always get a list to read or modify.
     */
    public List<Object> getRowIdProperties() {
        if (rowIdProperties == null)
            rowIdProperties = new ArrayList<Object>();

        return rowIdProperties;
    }


    /**
     * A null argument clears the list in place; otherwise a copy is stored, so later changes to
     * the caller's list are not seen.
     */
    public void setRowIdProperties(List<?> rowIdProperties) {
        if (rowIdProperties == null)
            this.rowIdProperties.clear();
        else
            this.rowIdProperties = new ArrayList<Object>(rowIdProperties);
    }

    /**
     * Joins the id property values with "/", so ID 7 and REGION "EU" give "7/EU"; without id
     * properties the index as text is the id. Returns null when no row is available.
     */
    public String getRowId() {
        if (!isRowAvailable())
            return null;

        if (getRowIdProperties().isEmpty()) {
            return String.valueOf(getRowIndex());
        }
        else {
            StringBuffer b = new StringBuffer(256);
            for (Object propertyKey : getRowIdProperties()) {
                if (b.length() > 0)
                    b.append("/");
                b.append(getValue(propertyKey));
            }
            return b.toString();
        }
    }

    /**
     * Without id properties the id is parsed as the index, with -1 as the parse default. With id
     * properties, rows are scanned from the start comparing getRowId until one matches, else the
     * index becomes -1; each setRowIndex step can flush a pending edit on the row being left.
     */
    public void setRowById(String id) {
        if (id == null) {
            setRowIndex(-1);
            return;
        }

        if (getRowIdProperties().isEmpty()) {
            int i = StringTools.parseIntDef(id, -1);
            setRowIndex(i);
        }
        else {
            int rowCount = getRowCount();
            for (int i = 0; i < rowCount; i ++) {
                setRowIndex(i);
                if (!isRowAvailable())
                    break;
                String cur = getRowId();
                if ((id == null && cur == null) || id.equals(cur))
                    return; //row found
            }
            setRowIndex(-1);
        }
    }


    public void setRowId(String id) {
        setRowById(id);
    }

    /**
     * Selection calls all delegate to selectableHelper, passing this provider.
     */
    public boolean isRowSelected() {
        return selectableHelper.isRowSelected(this);
    }

    public void setRowSelected(boolean selected) {
        selectableHelper.setRowSelected(this, selected);
    }

    public int getRowSelectedCount() {
        return selectableHelper.getRowSelectedCount(this);
    }


    public Collection<String> getRowSelectedIds() {
        return selectableHelper.getRowSelectedIds(this);
    }


    public void setRowSelectedIds(Collection ids) {
        selectableHelper.setRowSelectedIds(this, ids);
    }


    public boolean getUseUnselectedModel() {
        return selectableHelper.getUseUnselectedModel(this);
    }


    public Collection getRowUnselectedIds() {
        return selectableHelper.getRowUnselectedIds(this);
    }


    public void setRowUnselectedIds(Collection ids) {
        selectableHelper.setRowUnselectedIds(this, ids);
    }

   public ISortInfo getSort() {
       return sortInfo;
   }

   /**
    * Rebuilds the command's ORDER BY clause from the sort keys and refreshes. An equal sort is
    * ignored; a null or empty sort is stored but leaves the command, and any ORDER BY in it,
    * unchanged.
    */
   public void setSort(ISortInfo sort) {
       if (sort == sortInfo || (sort != null && sort.equals(sortInfo)))
           return; // no changes

        sortInfo = sort;
        if (sort == null || sort.size() < 1)
            return;

        // modify SQL command
        StringBuffer command = new StringBuffer(this.rowSet.getCommand());
        // Everything from the first ORDER BY found without regard to case through the end of the
        // command is removed; a match at position 0 is left in place.
        int index = command.toString().toUpperCase(Locale.ENGLISH).indexOf(SQL_ORDERBY);
        if (index > 0)
        	command = command.delete(index, this.rowSet.getCommand().length()); //remove old 'ORDER BY'

        command.append(SPACE).append(SQL_ORDERBY).append(SPACE);
        for (int i = 1; i <= sort.size(); i++) {
        	Object key = sort.getKey(i);
            String field;
        	if (key instanceof ValueExpression) {
        		field = ((ValueExpression) key).getExpressionString();
        	}
        	else {
        		field = key.toString();
        	}
        	// An EL key such as "#{row.name}" keeps the text after the last dot, "name"; "#{name}"
        	// keeps "name".
        	if (field.startsWith("#{") && field.endsWith("}")) {
        		int k = field.lastIndexOf(".") + 1;
        		if (k == 0)
        			k = 2; //omit "#{"
        		field = field.substring(k, field.length()-1);
        	}
        	// The field must match a column name ignoring case, and the column's own spelling is
        	// used; an unknown name raises PropertyNotFoundException.
        	field = toColumnName(field);
        	// Keys name ascending and id descending append " ORDER BY name ASC,id DESC " to the
        	// command.
        	command.append(field).append(SPACE);
        	command.append(sort.isAscending(i) ? SQL_ASCENDING : SQL_DESCENDING);
        	if (i < sort.size())
        		command.append(COMMA);
            else
        		command.append(SPACE);
        }
        if (this.rowSet != null) {
        	try {
        		// The table name is read before setCommand and set again after it, so the name in
        		// use before the command change stays set.
        		String tableName = this.rowSet.getTableName();
        		this.rowSet.setCommand(command.toString());
        		this.rowSet.setTableName(tableName);
        	}
        	catch (SQLException e) {
        		handleException(e);
        	}
            // refresh re-executes the new command at once, discarding unsaved changes.
            refresh();
        }
   }

   /**
    * Resolves a sort field to a column name of the row set.
    *
    * @param field the sort field
    * @return the matching column name
    * @throws PropertyNotFoundException if the row set has no such column
    */
   private String toColumnName(String field) throws PropertyNotFoundException {
       // Opens the row set so propertyNames holds the columns to match against.
       ensureRowSetOpen();
       String name = field.trim();
       for (String column : propertyNames) {
           if (column != null && column.equalsIgnoreCase(name))
               return column;
       }
       throw new PropertyNotFoundException(field);
   }

   /**
    * The deprecated MethodBinding accessors adapt to and from the MethodExpression held in
    * onCreateRow.
    */
   @Deprecated
   public MethodBinding getOnCreateRow() {
       return ComponentUtils.wrapExpression(getOnCreateRowExpression());
   }
   public MethodExpression getOnCreateRowExpression() {
       return onCreateRow;
   }
   @Deprecated
   public void setOnCreateRow(MethodBinding onNewRow) {
       setOnCreateRowExpression(new MethodExpressionMethodBindingAdapter(onNewRow));
   }
   public void setOnCreateRowExpression(MethodExpression onNewRow) {
       onCreateRow = onNewRow;
   }

   @Deprecated
   public MethodBinding getOnDeleteRow() {
       return ComponentUtils.wrapExpression(getOnDeleteRowExpression());
   }
   public MethodExpression getOnDeleteRowExpression() {
       return onDeleteRow;
   }
   /**
    * Wraps the binding so onDeleteRow always holds a MethodExpression.
    */
   @Deprecated
   public void setOnDeleteRow(MethodBinding deleteRow) {
       setOnDeleteRowExpression(new MethodExpressionMethodBindingAdapter(deleteRow));
   }
   public void setOnDeleteRowExpression(MethodExpression deleteRow) {
       onDeleteRow = deleteRow;
   }

   public String getSyncProviderId() {
       return syncProviderId;
   }

   /**
    * Read only by setRowSet, so a new id takes effect for the next row set assigned.
    */
   public void setSyncProviderId(String syncProviderId) {
       this.syncProviderId = syncProviderId;
   }

   public int getMaxResult() {
       return maxResult;
   }

   /**
    * Applied on the next execute of the row set.
    */
   public void setMaxResult(int maxResult) {
       this.maxResult = maxResult;
   }

    public Connection getCon() {
        return con;
    }

    /**
     * While set, openRowSet and applyChanges use this connection and leave it open; setting null
     * returns to a connection opened and closed per call.
     */
    public void setCon(Connection con) {
        this.con = con;
    }
}
