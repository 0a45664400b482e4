package com.talrero.caf.faces.component.tree;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.table.HiddenColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TreeRowDataColumn is a transient version of HiddenColumn that is
 * always added into a DataTree as the first column.
 *
 */
public class TreeRowDataColumn extends HiddenColumn {

    /**
     * Required for serializable interface
     * */
    private static final long serialVersionUID = 6964451604580855785L;

    /**
     * default id
     */
    public static final String DEFAULT_ID = "__nodedata";

    /** classname for the component type. */
    public static final String TYPE = "com.talrero.caf.faces.tree.TreeRowDataColumn"; 

    /**
     * <code>Logger</code> for logging messages.
     */
    protected static Logger logger = LoggerFactory.getLogger(TreeRowDataColumn.class);
        
    /**
     * Default Constructor.
     */    
    public TreeRowDataColumn() {
        // The super call bypasses the override below, so the id is set without the check.
        this.setRendererType(TreeRowDataColumn.TYPE);
        super.setId(DEFAULT_ID);        
    }
        
    @Override
    public boolean isTransient() {
        // Always transient, so it is never saved in view state and is re-added by DataTree on each
        // build.
        return true;
    }
  
    @Override
    public void setId( String id ) {
        // Null or empty ids are ignored and the current id is kept.
        if( !StringTools.isEmpty( id ) ) {
            // The third argument presumably makes the comparison case-insensitive; any match is
            // stored as DEFAULT_ID exactly.
            if(StringTools.equals(id, "__nodedata", true)){
                super.setId( DEFAULT_ID);
            } else {
                // Any other id is rejected with only a warning, so the id stays as it was.
                logger.warn( "TreeRowDataColumn can only be set to __nodedata.");
            }
        }
    }
}
