/*
 * Carries DataPager paging state between client and server. On decode it reads the first,
 * first-by-id, rows, sort and filter parameters, named after the data component's client id,
 * stores them as the pager's submitted values and queues an ActionEvent for the update-model
 * phase. On encode it writes a script that calls CAF.Table.writePagerInputs with the data's
 * current first, rows and sort. Request-map flags limit decoding to once per data id and the
 * script to once per table id in each request, so several pagers on one table share them. Helpers
 * build a javascript form-paging link or a REST render URL for a chosen page.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.DataPager;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.IURL;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.ActionEvent;
import javax.faces.event.PhaseId;

/**
 * Renderer for the DataPager component. This renderer writes a script that sets up the paging inputs of the data
 * component once per request.
 */
@ClientSideModel(
   base = "wm_cafshared",
   scripts = {
      @ClientSideScript(  resource = "/dyn/j/ui/js/controls/standard/pager.js",
                          library = "controls/standard/pager" )
   }
)
public class BaseDataPagerRenderer extends BaseHtmlRenderer {

   // These suffixes are appended to the data component's client id to form request parameter
   // names; for example, "f:table" plus FIRST gives "f:table__first".
   public static final String FIRST = "__first";
   public static final String FIRST_BY_ID = "__firstByID";
   public static final String ROWS = "__rows";
   public static final String SORT = "__sort";
   public static final String FILTER = "__filter";
   public static final String KEY_USE_FORM_PAGING = DataPager.class.getName() + ".useFormPaging";
   // marks that we included a DataPager
   public static final String FLAG_WRITTEN_DATA_PAGER_INPUT = ".DataPager.included";
   // marks that we decoded a DataPager
   public static final String FLAG_DECODED_DATA_PAGER = ".DataPager.decoded";


   /**
    * {@inheritDoc}
    */
   @Override
   public void decode( FacesContext context, UIComponent component ) {
      // Components that are not a DataPager, or are not rendered, are not decoded at all.
      if ( !( component instanceof DataPager )  || !component.isRendered() ) {
         return;
      }
      super.decode( context, component );
      DataPager pager = ( DataPager )component;
      decodePaging( context, pager );
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void encodeBegin( FacesContext context, UIComponent component ) throws IOException {
      if ( !( component instanceof DataPager )  || !component.isRendered() ) {
         return;
      }
      super.encodeBegin( context, component );
      DataPager pager = ( DataPager )component;
      writePagerInputs( context, pager );
   }


   // protected method to decode paging data
   protected void decodePaging( FacesContext context, DataPager pager ) {
      UIData data = pager.getData();
      if ( data == null ) {
         return;
      }
      // Resetting the row index makes getClientId return the data component's own id rather than
      // one carrying a row index, so parameter names and the flag stay the same whatever row was
      // current.
      data.setRowIndex( -1 );
      String dataId = data.getClientId( context );

      // avoid decoding more than once per request
      String flag = dataId + FLAG_DECODED_DATA_PAGER;
      Map<String, Object> requestAttrs = context.getExternalContext().getRequestMap();
      // A second pager bound to the same data finds the flag and returns, so the parameters are
      // applied and the event queued only once per request.
      if ( requestAttrs.containsKey( flag ) ) {
         return;
      }
      requestAttrs.put( flag, Boolean.TRUE );
      Map<String, String> parameters = context.getExternalContext().getRequestParameterMap();
      String first = parameters.get( dataId + FIRST );
      // An absent or empty parameter sets the submitted value to null, clearing any value that was
      // set earlier.
      if ( !ConvertUtils.isEmpty( first ) ) {
         pager.setSubmittedFirst( Integer.valueOf( first ) );
      } else {
         pager.setSubmittedFirst( null );
      }
      String firstByID = parameters.get( dataId + FIRST_BY_ID);
      if ( !ConvertUtils.isEmpty( firstByID ) ) {
    	  pager.setSubmittedFirstByID( firstByID );
      } else {
    	  pager.setSubmittedFirstByID( null );
      }
      String rows = parameters.get( dataId + ROWS );
      if ( !ConvertUtils.isEmpty( rows ) ) {
         // A non-numeric rows value adds a localized error naming the value and the pager's label,
         // and leaves the submitted rows unchanged.
         try {
            pager.setSubmittedRows( Integer.valueOf( rows ) );
         } catch ( NumberFormatException nfe ) {
            ContextUtils.error( ContextUtils.localizeMessage( "render.html.table.DataPagesRenderer.rows.invalid",
                                                              new Object[] { rows, ComponentUtils.getLabel( context, pager ) } ) );
         }
      } else {
         pager.setSubmittedRows( null );
      }
      String sort = parameters.get( dataId + SORT );
      if ( !ConvertUtils.isEmpty( sort ) ) {
    	 // The sort text is parsed through decodeSortingFromString into a SortInfo.
    	 pager.setSubmittedSort( decodeSortingFromString( sort ) );
      } else {
    	 pager.setSubmittedSort( null );
      }
      String filter = parameters.get( dataId + FILTER );
      // The filter is set whenever the parameter is present, even if empty, and left untouched
      // when it is absent; a filter on its own does not queue the change event.
      if ( filter != null ) {
          pager.setSubmittedFilter( filter );
       }

      // raise change event to first, rows, or sorting to initiate change
      if ( ( pager.getSubmittedFirst() != null ) || ( pager.getSubmittedFirstByID() != null ) || ( pager.getSubmittedRows() != null )
            || ( pager.getSubmittedSort() != null ) || ( pager.getSubmittedSort() != null ) ) {
         // The event is queued only when first, first-by-id, rows or sort was submitted, and it is
         // tagged for UPDATE_MODEL_VALUES so the paging change is handled in that phase.
         ActionEvent event = new ActionEvent( pager );
         event.setPhaseId( PhaseId.UPDATE_MODEL_VALUES );
         pager.queueEvent( event );
      }
   }


   // protected method to write pager inputs
   protected void writePagerInputs( FacesContext context, DataPager pager ) throws IOException {
      // write input tags that will be used to transport page information back to server

	   UIData data = pager.getData();
      if ( data == null ) {
         return;
      }
      // Nothing is written unless findForm locates a form around the pager.
      if ( findForm( context, pager ) == null ) {
         return;
      }
      String rowId = data.getClientId( context );
      // The flag and the script both use the id returned by TableUtils.stripTrailingRowIndexFromId
      // instead of the raw client id.
      String tableId = TableUtils.stripTrailingRowIndexFromId( rowId );
      
      // only dump this js once per data component
      String flag = tableId + FLAG_WRITTEN_DATA_PAGER_INPUT;
      Map<String, Object> requestAttrs = context.getExternalContext().getRequestMap();
      if ( requestAttrs.containsKey( flag ) ) {
         return;
      }
      requestAttrs.put( flag, Boolean.TRUE );

      ResponseWriter writer = context.getResponseWriter();
      
      writer.startElement( "script", pager );
      writer.writeAttribute( "type", "text/javascript", null );
      // The writePagerInputs call is wrapped in a callback passed to Event.waitUntilLoaded rather
      // than run inline.
      writer.writeText( "Event.waitUntilLoaded(function(){", null );

      writer.writeText( "CAF.Table.writePagerInputs('", null );
      writer.writeText( tableId, null );
      writer.writeText( "',", null );
      // Example with first 20, rows 10 and no sort:
      // Event.waitUntilLoaded(function(){CAF.Table.writePagerInputs('f:table',20,10);});
      writer.writeText( String.valueOf( data.getFirst() ), null );
      writer.writeText( ",", null );
      writer.writeText( String.valueOf( data.getRows() ), null );
      ISortInfo sort = null;
      // Only IExtendedTable data supplies sort info; for any other UIData the sort argument is
      // omitted.
      if ( data instanceof IExtendedTable ) {
         sort = ((IExtendedTable)data).getSortInfo( false );
      }
      String encodedSort = encodeSortingToString( sort );
      if ( encodedSort != null ) {
         writer.writeText( ",'", null );
         writer.writeText( JSUtils.quote( encodedSort ), null );
         writer.writeText( "'", null );
      }
      writer.writeText( ");", null );
      writer.writeText( "});", null );
      writer.endElement( "script" );
   }


   // protected method to get link for a paging
   protected String getFormPagingLink( FacesContext context, DataPager pager, int first, int rows, ISortInfo sort ) {
      // output as javascript that uses hidden fields to submit data back to server
      UIData data = pager.getData();
      if ( data == null ) {
         return null;
      }
      String rowId = data.getClientId( context );
      String tableId = TableUtils.stripTrailingRowIndexFromId( rowId );
      String encodedSort = encodeSortingToString( sort );
      StringBuffer b = new StringBuffer( 256 );
      // Example: first 20, rows 10 and no sort give "javascript:CAF.model('f:table').go(20,10);";
      // with a sort, the quoted sort string becomes a third argument.
      b.append( "javascript:CAF.model('" ).append( tableId ).append( "').go(" ).append( first ).append( "," ).append( rows );
      if ( encodedSort != null ) {
         b.append( ",'" ).append( JSUtils.quote( encodedSort ) ).append( "');" );
      } else {
         b.append( ");" );
      }
      return b.toString();
   }

   
   // protected method to get REST paging link
   protected String getRestfulLink( FacesContext context, DataPager pager, int first, int rows, ISortInfo sort ) {
      UIData data = pager.getData();
      if ( data == null ) {
         return null;
      }
      IURL url = URLUtils.createRenderURL( context );
      String encodedSort = encodeSortingToString( sort );
      // A negative first, rows of zero or less, a null sort, or a pager with no name for the
      // matching parameter each leave that parameter off the render URL.
      if ( first > -1 ) {
         if ( pager.getFirstParamName() != null ) {
            url.setParameter( pager.getFirstParamName(), String.valueOf( first ) );
         }
      }
      if ( rows > 0 ) {
         if ( pager.getRowsParamName() != null ) {
            url.setParameter( pager.getRowsParamName(), String.valueOf( rows ) );
         }
      }
      if ( encodedSort != null ) {
         if ( pager.getSortParamName() != null  ) {
            url.setParameter( pager.getSortParamName(), encodedSort );
         }
      }
      return url.toString();
   }


   // protected method to encoded sorting to a string
   protected String encodeSortingToString( ISortInfo sort ) {
      // A null or empty sort yields null, which every caller here treats as no sort argument.
      if ( ( sort == null ) || ( sort.size() < 1 ) ) {
         return null;
      }
      return sort.toString();
   }


   // protected method to decode sorting from a string
   protected ISortInfo decodeSortingFromString( String s ) {
      SortInfo sort = new SortInfo();
      // Empty input gives an empty SortInfo rather than null, so the pager always receives a
      // non-null sort from this path.
      if ( ConvertUtils.isEmpty( s ) ) {
         return sort;
      }
      sort.fromString( s );
      return sort;
   }
}
