package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.component.table.AddRow;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.component.table.MoveRow;
import com.talrero.caf.faces.component.table.RemoveRow;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;

/**
 * Utility methods for the CAF table components. Some of the methods on this class can be used to resolve row
 * identifiers in client ids.
 */
public class TableUtils {
  /**
   * Context parameter that specifies if the table data components should automatically generate feed links.
   */
  public static final String KEY_AUTOGENERATE_FEED_LINKS="com.talrero.caf.faces.table.AUTOGENERATE_FEED_LINKS";
  
  /**
   * Suffix of the request-scope key under which the column matrix is cached.
   */
  protected static final String KEY_COLUMN_MATRIX=".columnMatrix";
  
  /**
   * Regular expression used to strip *all* row index / identifiers from an id.
   */
  protected static final Pattern RE_STRIP_ALL_ROW_INDICIES=Pattern.compile(":(\\d+|__row[^:]+)($|:)");
  
  /**
   * Regular expression used to strip the *last* row index / identifier from an id.
   */
  protected static final Pattern RE_STRIP_LAST_ROW_INDEX=Pattern.compile(":(\\d+|__row[^:]+)(:[^:]*)$");
  
  /**
   * Regular expression used to strip the *trailing* row index / identifier from an id.
   */
  protected static final Pattern RE_STRIP_TRAILING_ROW_INDEX=Pattern.compile(":(\\d+|__row[^:]+)$");

  /**
   * Regular expression to match the ':' colon character used to delimit client ids in HTML, so it can be replaced with u_003a_
   */
  protected static final Pattern RE_ENCODE_ROW_ID=Pattern.compile(":");
  
  /**
   * Java regex for testing if a value is a non-negative integer.
   */
  protected static final Pattern RE_NON_NEGATIVE_INT=Pattern.compile("\\d+");

  /**
   * Strips all occurrences of the row identifier from the AddRow/RemoveRow referenceId.
   * @param id  the referenceId
   * @return  the referenceId with all row identifiers stripped out
   */
  public static String stripRowIndexFromId(String id) {
    // Null and empty ids both yield an empty string, never null.
    if(ConvertUtils.isEmpty(id))
      return "";
    
    // track the offset, because each replacement shortens the buffer
    StringBuffer b=null;
    // Each match covers a colon, the index and the following colon or end of id, so a middle match
    // collapses to a single colon and a trailing match is dropped entirely.
    Matcher matcher=RE_STRIP_ALL_ROW_INDICIES.matcher(id);
    int i=0;
    while(matcher.find())
    {
      if(b==null)
        b=new StringBuffer(id);
        
      // Match offsets refer to the original id, so they are shifted left by the characters already
      // removed from the buffer.
      int start=matcher.start()-i;
      int end=matcher.end()-i;
      
      if(matcher.end()<id.length())
        b.replace(start,end,":");
      else
        b.delete(start,end);
        
      // A middle replacement keeps one colon, hence the minus one; for example ":12:" (4 chars)
      // becomes ":", shrinking the buffer by 3. A trailing delete removes one more than this
      // counts, but no later match can follow it.
      i+=(end-start-1);
    }

    // With no match the input is returned as is and no buffer is allocated.
    return (b!=null)?b.toString():id;
  }

  /**
   * Strips the last row index/identifier out of the referenceId
   * @param id
   * @return
   */
  public static String stripLastRowIndexFromId(String id) {
    if(ConvertUtils.isEmpty(id))
      return "";
    
    Matcher matcher=RE_STRIP_LAST_ROW_INDEX.matcher(id);
    if(matcher.find())
    {
      StringBuffer b=new StringBuffer(id);
      // Deletes from the colon before the index through the index itself, keeping the trailing
      // segment; "t:3:btn" becomes "t:btn".
      b.delete(matcher.start(1)-1,matcher.end(1));
      return b.toString();
    }
    
    return id;
  }

  /**
   * Strips the trailing row index/identifier out of the referenceId
   * @param id
   * @return
   */
  public static String stripTrailingRowIndexFromId(String id) {
    if(ConvertUtils.isEmpty(id))
      return "";
		
    Matcher matcher=RE_STRIP_TRAILING_ROW_INDEX.matcher(id);
    // Only an index at the very end is removed; "f:table:5" becomes "f:table", while "f:table:5:x"
    // is returned unchanged.
    if(matcher.find())
      return id.substring(0,matcher.start());
        
    return id;
  }
  
  /**
   * Replaces the colon (':') characters in the rowId with u_003a_
   * @param rowId  the original id with colon characters
   * @return  the id with all colon (':') characters replaced with u_003a_
   */
  public static String encodeClientSideRowId(String rowId)
  {
    if(ConvertUtils.isEmpty(rowId))
      return "";
    
    // Every colon is replaced, so "f:t:2" becomes "fu_003a_tu_003a_2".
    rowId=RE_ENCODE_ROW_ID.matcher(rowId).replaceAll("u_003a_");
    return rowId;
  }
  
  /**
   * Resolves the add row event handler from the AddRow component.
   * @param component
   * @return
   */
  public static String getAddRowEventHandler(FacesContext context,UIComponent component) {
    if(!(component instanceof AddRow))
      return "";
    
    AddRow addRow=(AddRow)component;
    UIData table=addRow.getData();
    if(table==null)
      return "";
    
    String tableId=stripTrailingRowIndexFromId(table.getClientId(context));
    String addRowId=addRow.getClientId(context);
    String row=ConvertUtils.toString(addRow.getRow());
    
    // generate the event handler script
    StringBuffer b=new StringBuffer(256);
    b.append("var m=CAF.model('").append(tableId).append("');");
    // Row keywords map to model calls; any other all-digit value is emitted as a numeric index and
    // anything else as a quoted row id.
    if("_this".equals(row))
      b.append("m.add(CAF.model(m.findParentItem('").append(addRowId).append("')),{});");
    else if("_next".equals(row))
      b.append("var e=m.findParentItem('").append(addRowId).append("');m.add(e?m.indexOf(CAF.model(e))+1:-1,{});");
    else if("_selected".equals(row))
      b.append("m.add(m.selected(),{});");
    else if("_first".equals(row))
      b.append("m.add(0,{});");
    else if("_last".equals(row))
      b.append("m.add(-1,{});");
    else if(RE_NON_NEGATIVE_INT.matcher(row).matches())
      b.append("m.add(").append(row).append(",{});");
    else
      b.append("m.add('").append(row).append("',{});");
    
    return b.toString();
}

  /**
   * Resolves the remove row event handler from the RemoveRow component.
   * @param component
   * @return
   */
  public static String getRemoveRowEventHandler(FacesContext context,UIComponent component) {
    if(!(component instanceof RemoveRow))
      return "";
    
    RemoveRow removeRow=(RemoveRow)component;
    UIData table=removeRow.getData();
    if(table==null)
      return "";
    
    String tableId=stripTrailingRowIndexFromId(table.getClientId(context));
    
    String removeRowId=removeRow.getClientId(context);
    String row=ConvertUtils.toString(removeRow.getRow());
    
    // generate the event handler script
    StringBuffer b=new StringBuffer(256);
    b.append("var m=CAF.model('").append(tableId).append("');");
    if("_this".equals(row))
      b.append("m.remove(CAF.model(m.findParentItem('").append(removeRowId).append("')));");
    else if("_next".equals(row))
      b.append("var e=m.findParentItem('").append(removeRowId).append("');if(e)m.remove(m.indexOf(CAF.model(e))+1);");
    else if("_selected".equals(row))
      b.append("m.remove(m.selected());");
    else if("_first".equals(row))
      b.append("m.remove(0);");
    else if("_last".equals(row))
      b.append("m.remove(m.size()-1);");
    else if(RE_NON_NEGATIVE_INT.matcher(row).matches())
      b.append("m.remove(").append(row).append(");");
    else
      b.append("m.remove('").append(row).append("');");
      
    return b.toString();
  }
  
  /**
   * Resolves the add row data change listener.
   * @param context
   * @param component
   * @return
   */
  public static String getAddRowChangeListener(FacesContext context,UIComponent component) {
    if(!(component instanceof AddRow))
      return "";
    
    AddRow addRow=(AddRow)component;
    UIData table=addRow.getData();
    if(table==null)
      return "";

    String tableId=stripTrailingRowIndexFromId(table.getClientId(context));
  
    // determine if this is a header or body row
    String originalAddRowId=addRow.getClientId(context);
    String addRowId=stripLastRowIndexFromId(originalAddRowId);
    // The id changes only when it carries a row index before its last segment, which marks the
    // control as rendered inside a body row rather than the header.
    boolean inBody=!originalAddRowId.equals(addRowId);
    
    // determine if only the last row should be added
    boolean addLastRowOnly=ConvertUtils.isTrue(addRow.isAddLastRowOnly());
    
    // determine if we're in selection add mode
    boolean addSelectedOnly="_selected".equals(addRow.getRow());
    
    // generate the listener script
    StringBuilder b=new StringBuilder(256);
    b.append("CAF.AddRow.registerRowChangeListener('");
    b.append(tableId);
    b.append("','");
    b.append(addRowId);
    b.append("',");
    b.append(inBody?"true":"false");
    b.append(",");
    b.append(addLastRowOnly?"true":"false");
    b.append(",");
    b.append(addSelectedOnly?"true":"false");
    b.append(");");    
    
    return b.toString();
  }

  /**
   * Resolves the remove row data change listener.
   * @param context
   * @param component
   * @return
   */
  public static String getRemoveRowChangeListener(FacesContext context,UIComponent component) {
    if(!(component instanceof RemoveRow))
      return "";
    
    RemoveRow removeRow=(RemoveRow)component;
    UIData table=removeRow.getData();
    if(table==null)
      return "";

    String tableId=stripTrailingRowIndexFromId(table.getClientId(context));
  
    // determine if this is a header or body row
    String originalRemoveRowId=removeRow.getClientId(context);
    String RemoveRowId=stripLastRowIndexFromId(originalRemoveRowId);
    // Same header/body test as for AddRow: a stripped row index means the control sits in a body
    // row.
    boolean inBody=!originalRemoveRowId.equals(RemoveRowId);
    
    // determine if only the last row should be removed
    boolean removeLastRow=ConvertUtils.isTrue(removeRow.isRemoveLastRow());
    
    // determine if we're in selection remove mode
    boolean removeSelectedOnly="_selected".equals(removeRow.getRow());
    
    // generate the listener script
    StringBuilder b=new StringBuilder(256);
    b.append("CAF.RemoveRow.registerRowChangeListener('");
    b.append(tableId);
    b.append("','");
    b.append(RemoveRowId);
    b.append("',");
    b.append(inBody?"true":"false");
    b.append(",");
    b.append(removeLastRow?"true":"false");
    b.append(",");
    b.append(removeSelectedOnly?"true":"false");
    b.append(");");    
    
    return b.toString();
  }

  /**
   * Gets the move row up event handler from the MoveRow component.
   * @param context
   * @param component
   * @return
   */
  public static String getMoveRowUpEventHandler(FacesContext context,UIComponent component) {
    if(!(component instanceof MoveRow))
      return "";
    
    MoveRow moveRow=(MoveRow)component;
    UIData table=moveRow.getData();
    if(table==null)
      return "";
    
    String tableId=stripTrailingRowIndexFromId(table.getClientId(context));
    return new StringBuffer(64).append("CAF.MoveRow.up('").append(tableId).append("',1);").toString();
  }

  /**
   * Gets the move row down event handler from the MoveRow component.
   * @param context
   * @param component
   * @return
   */
  public static String getMoveRowDownEventHandler(FacesContext context,UIComponent component) {
    if(!(component instanceof MoveRow))
      return "";
    
    MoveRow moveRow=(MoveRow)component;
    UIData table=moveRow.getData();
    if(table==null)
      return "";
    
    String tableId=stripTrailingRowIndexFromId(table.getClientId(context));
    return new StringBuffer(64).append("CAF.MoveRow.down('").append(tableId).append("',1);").toString();
  }

  /**
   * Gets the column count from the provided table. The column count will depend on the available columns.
   * @param table
   * @return
   */
  public static int getColumnCount(FacesContext context,UIData table) {
    // The matrix always holds at least the primary row, so get(0) is safe even for a table with no
    // columns.
    return getColumnMatrix(context,table).get(0).size();
  }
  
  /**
   * Gets the visible column count from the provided table. This will return the column count minus any columns that have
   * had the 'hidden' attribute turned on.
   * @param context
   * @param table
   * @return
   */
  public static int getVisibleColumnCount(FacesContext context,UIData table) {
    return getVisibleColumnCount(getColumnMatrix(context,table).get(0));
  }
  
  /**
   * Gets the visible column count from the primary column list. This will return the column count minus
   * any columns that have had the 'hidden' attribute turned on.
   * @param primary
   * @return
   */
  public static int getVisibleColumnCount(List<UIColumn> primary) {
    int visibleColumnCount=0;
    for(int i=0;i<primary.size();i++)
    {
      UIColumn column=primary.get(i);
      if(!(column instanceof IExtendedColumn) || !((IExtendedColumn)column).isHidden())
        visibleColumnCount++;
    }

    return visibleColumnCount;
  }

  /**
   * Iterates over the table's rendered child columns and returns a two-dimensional list of rows, representing the
   * complete column layout. Secondary columns are placed into additional rows, and the colspan and rowspan attributes
   * are set on the columns. The column matrix is cached in the request scope.
   * @param context
   * @param table
   * @return  the column matrix, an array of rows, with each row being a column list
   */
  public static List<List<UIColumn>> getColumnMatrix(FacesContext context,UIData table) {
    String rowId=table.getClientId(context);
    String tableId=stripTrailingRowIndexFromId(rowId);
    // Keyed by the table id without row index, so the matrix is built once per table per request,
    // whatever row is current.
    String key=tableId+KEY_COLUMN_MATRIX;
    
    Map<String,Object> requestAttributes=context.getExternalContext().getRequestMap();
    
    List<List<UIColumn>> matrix=(List<List<UIColumn>>)requestAttributes.get(key);
    if(matrix!=null)
      return matrix;
    
    matrix=new ArrayList<List<UIColumn>>();
    List<UIColumn> primary=new ArrayList<UIColumn>();
    matrix.add(primary);
    
    List<UIComponent> children=table.getChildren();
    for(int i=0;i<children.size();i++)
    {
      UIComponent o=children.get(i);
      // Unrendered children and non-column children take no part in the layout.
      if(!o.isRendered() || !(o instanceof UIColumn))
        continue;

      if(o instanceof IExtendedColumn)
      {
        IExtendedColumn extended=(IExtendedColumn)o;
      
        // only access the methods once
        if(extended.isSecondary())
        {
          int start=extended.getSecondaryStart();
          int end=extended.getSecondaryEnd();
          
          // loop to find the right secondary index
          boolean fits=false;
          // Row 0 is the primary list; only rows 1 and up hold secondary columns.
          for(int j=1;j<matrix.size() && !fits;j++)
          {
            List<UIColumn> secondary=matrix.get(j);
            
            for(int k=0;k<secondary.size();k++)
            {
              IExtendedColumn sc=(IExtendedColumn)secondary.get(k);
            
              // is there an available index at the current index?
              if(end<sc.getSecondaryStart() && end>-1)
              {
                // add in the given slot, shifting the rest
                fits=true;
                secondary.add(k,(UIColumn)extended);
                break;
              }
              else if(start>sc.getSecondaryEnd() && sc.getSecondaryEnd()>=0)
              {
                // Only inserts after the last column of this row; otherwise the scan just moves
                // on to the next column.
                if(k+1==secondary.size())
                {
                  // at the end of this list, we can fit here
                  fits=true;
                  secondary.add(k+1,(UIColumn)extended);
                  break;
                }
              }
              else
              {
                // An overlap with sc ends the scan of this secondary row.
                break;
              }
            }
          }
          
          // only create a new secondary row if needed
          if(!fits)
          {
            // Each secondary column that fit nowhere opens a new secondary row.
            List<UIColumn> secondary=new ArrayList<UIColumn>();
            secondary.add((UIColumn)extended);
            matrix.add(secondary);
          }
        }
        else
        {
          primary.add((UIColumn)extended);
        }
      }
      else
      {
        primary.add((UIColumn)o);
      }
    }

    // must iterate the UIColumns, setting attributes that the renderers use to generate the HTML
    if(matrix.size()>1)
    {
      for(int i=0;i<primary.size();i++)
      {
        UIColumn pc=primary.get(i);
        
        // get the number of rows this column spans, starting with the number of rows in the matrix
        int rowspan=matrix.size();
        
        for(int j=1;j<matrix.size();j++)
        {
          List<UIColumn> secondary=matrix.get(j);
          for(int k=0;k<secondary.size();k++)
          {
            IExtendedColumn sc=(IExtendedColumn)secondary.get(k);
            int start=sc.getSecondaryStart();
            int end=sc.getSecondaryEnd();
            
            // add the column's 'colspan' attribute
            if(i==start)
            {
              // Colspan covers start through end inclusive, e.g. start 1 and end 3 give 3; an open
              // end spans to the last primary column, e.g. start 2 of 5 columns gives 3.
              int colspan=(end>-1)?end-start+1:primary.size()-start;
              ((UIComponent)sc).getAttributes().put("colspan",new Integer(colspan));
            }
            
            // if the column is within the bounds of this column and above, have it span this column
            if(start<=i && (end>=i || end<0))
            {
              // A primary column loses one row of span for each secondary row that has a column
              // covering it.
              rowspan--;
              break;
            }
          }
        }

        // set the rowspan attribute on the column
        pc.getAttributes().put("rowspan",new Integer(rowspan));
      }

      // Only set when secondary rows exist; hasSecondaryColumns reads this flag.
      table.getAttributes().put("hasSecondaryColumns",Boolean.TRUE);
    }

    // cache the column matrix in the request scope
    requestAttributes.put(key,matrix);

    return matrix;
  }
  
  /**
   * Determines if the provided table has secondary columns.
   * @param context
   * @param table
   * @return
   */
  public static boolean hasSecondaryColumns(FacesContext context,UIData table) {
    return ConvertUtils.isTrue(table.getAttributes().get("hasSecondaryColumns"));
  }
  
  /**
   * Determines if the table is being refilled.
   * @param context
   * @param component
   * @return
   */
  public static boolean isRefill(FacesContext context,UIComponent component) {
    // cache the refill value in the request scope
    Map<String,Object> requestMap=context.getExternalContext().getRequestMap();
    String clientId=stripTrailingRowIndexFromId(component.getClientId(context));
    String key=clientId+"__refill";
    // The request flag is checked first so repeated calls in one request stay true after the
    // session flag is consumed.
    boolean refill=ConvertUtils.isTrue(requestMap.get(key));
    if(!refill)
    {
      Map<String,Object> sessionMap=context.getExternalContext().getSessionMap();
      refill=ConvertUtils.isTrue(sessionMap.get(key));
      if(refill)
      {
        // we're running refill again; we have to setup the refill flag for the table
        requestMap.put(key,Boolean.TRUE);
        // The session flag is one-shot: it moves to the request scope and later requests see no
        // refill.
        sessionMap.remove(key);
      }
    }
    
    return refill;
  }
}
