package com.talrero.caf.faces.component.export.view;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.standard.HtmlCommandButton;
import com.talrero.caf.faces.component.toggle.html.HtmlOneWayToggleButton;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.encoding.CharacterEncodingSelectItemGroupProvider;
import com.talrero.caf.faces.data.export.CSVExportBean;
import com.talrero.caf.faces.data.export.CSVTableExportProvider;

import java.util.ArrayList;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;

/**
 * Implementation of a button that can show a dialog asking for the encoding option and export file
 * name, then exports the table content as CSV.
 * 
 */
@SuppressWarnings("ucd")
public class ExportTableButtonView extends BaseCompositeViewControlPageBean
{
   /*========================================================================================================
    *                                           DATA MEMBERS
    * =======================================================================================================*/

   private static final long serialVersionUID = 1L;

   // jsjfc type="stateful" delegate="false"
   protected String fExportFor;
   /**
    * Parsed by ListTools.stringToList in hideExcludedComponents; each entry is looked up beneath
    * the exported table, and a null value yields no exclusions.
    */
   protected String fExportExcludeComponentsCSV;

   /**
    * Default comes from getExportCharacterEncoding, so a null field means "UTF-16LE" unless a
    * binding supplies a value.
    */
   protected String fExportCharacterEncoding;
   /**
    * Created lazily by getAvailableExportCharacterEncodings and then reused for the life of this
    * bean.
    */
   protected ISelectItemGroupProvider fCharacterEncodingSelectItemGroupProvider;
   protected String fExportFileName;
   protected ITableContentProvider fExportProvider;
   /**
    * Held as a Boolean so that null can mean "not set", letting isExportShowEncodingDialog fall
    * back to a binding or to TRUE.
    */
   protected Boolean fExportShowEncodingDialog;
   // jsjfc end

   /*========================================================================================================
    *                                           PROPERTIES
    * =======================================================================================================*/

   /**
    * Determines if the "Export As:" dialog should be shown when the export button is clicked, or if
    * the export result should just be returned to the browser immediately. Default is "true".
    * 
    * @return <code>true</code> if the dialog should be shown.
    */
   public boolean isExportShowEncodingDialog()
   {
      // The unboxing cast assumes the lookup never returns null; TRUE is passed as the default so
      // that an unset field is not unboxed as null.
      return (Boolean) getPropertyOrBindingValue("exportShowEncodingDialog", Boolean.class, fExportShowEncodingDialog, Boolean.TRUE);
   }

   /**
    * Stores a boxed value, so once this is called the field is never null again and the default no
    * longer applies.
    */
   public void setExportShowEncodingDialog(boolean showEncodingDialog)
   {
      fExportShowEncodingDialog = showEncodingDialog;
   }

   /**
    * The table content provider used to get the content to be exported.
    */
   public ITableContentProvider getExportProvider()
   {
      // A null result is allowed; the action listener then builds a CSVTableExportProvider from
      // the located table.
      return (ITableContentProvider) getPropertyOrBindingValue("exportProvider", ITableContentProvider.class, fExportProvider, null);
   }

   public void setExportProvider(ITableContentProvider exportProvider)
   {
      fExportProvider = exportProvider;
   }

   /**
    * The suggested filename to be used for the exported file.
    * 
    * @return filename of the export file. Default is "export.csv" if not set explicitly.
    */
   public String getExportFileName()
   {
      // Falls back to "export.csv" when neither the field nor a binding gives a name.
      return (String) getPropertyOrBindingValue("exportFileName", String.class, fExportFileName, "export.csv");
   }

   public void setExportFileName(String exportFileName)
   {
      fExportFileName = exportFileName;
   }

   /**
    * Provider of the character encodings available for the export.
    */
   public ISelectItemGroupProvider getAvailableExportCharacterEncodings()
   {
      // Created on first use, so every later call returns the same provider instance.
      if (fCharacterEncodingSelectItemGroupProvider == null)
      {
         fCharacterEncodingSelectItemGroupProvider = new CharacterEncodingSelectItemGroupProvider();
      }
      return fCharacterEncodingSelectItemGroupProvider;
   }

   /**
    * The suggested character encoding (charset, such as "UTF-8") to be used when exporting data, if
    * the user is given the choice through an "Export As:" dialog, this choice is pre-selected in
    * that dialog's combo box. Default is "UTF-16LE".
    */
   public String getExportCharacterEncoding()
   {
      // When nothing is set, this value is both the encoding used by the export and the choice
      // preselected in the dialog.
      return (String) getPropertyOrBindingValue("exportCharacterEncoding", String.class, fExportCharacterEncoding, "UTF-16LE");
   }

   public void setExportCharacterEncoding(String exportCharacterEncoding)
   {
      fExportCharacterEncoding = exportCharacterEncoding;
   }



   /**
    * ID of the UIData component to export. If not set, automatically determined from parent
    * component tree starting from this component.
    */
   public String getExportFor()
   {
      // The property name is "for", not "exportFor"; a binding has to use that key.
      return (String) getPropertyOrBindingValue("for", String.class, fExportFor, null);
   }

   public void setExportFor(String tableComponentID)
   {
      fExportFor = tableComponentID;
   }

   /**
    * CSV of sub-component IDs to exclude from the export as compared to the UIData "for" component
    */
   public String getExportExcludeComponentsCSV()
   {
      // A null result gives an empty exclusion list, as long as ListTools.stringToList maps null
      // to an empty list.
      return (String) getPropertyOrBindingValue("exportExcludeComponentsCSV", String.class, fExportExcludeComponentsCSV, null);
   }

   public void setExportExcludeComponentsCSV(String excludeComponentsCSV)
   {
      fExportExcludeComponentsCSV = excludeComponentsCSV;
   }


   /*========================================================================================================
    *                                           MISC METHODS
    * =======================================================================================================*/


   /**
    * Fires when the user clicks the Export button. Exports the table content as CSV and streams it
    * to the response, hiding the excluded components for the duration of the export.
    */
   public void doExportButton_actionListener(ActionEvent actionEvent)
   {
      // Hidden before the try block so that the finally block always gets a list to restore, even
      // when the export throws.
      List<UIComponent> excluded = hideExcludedComponents();

      try
      {
         // An explicit provider takes precedence; the table is located only when none is set.
         ITableContentProvider provider = getExportProvider();
         if (provider == null)
         {
            UIData dataTable = getTableControl();
            if (dataTable == null)
            {
               // Thrown inside the try, so the finally block still restores any components hidden
               // above.
               throw new FacesException(ContextUtils.localizeMessage("POP.016.0010"));
            }

            provider = new CSVTableExportProvider(dataTable);
         }
         CSVExportBean export = new CSVExportBean(provider, getExportFileName());

         // Must be set before streaming because the bean encodes its content during
         // streamFileDataToResponse.
         export.setExportCharacterEncoding(getExportCharacterEncoding());
         streamFileDataToResponse(export);
      }
      finally
      {
         // Runs on both success and failure so the page never stays with the excluded columns
         // hidden.
         showExcludedComponents(excluded);
      }
   }

   /*========================================================================================================
    *                                   INTERNAL METHODS/MEMBERS
    * =======================================================================================================*/

   /**
    * Gets the table control that is the target of the export
    * 
    * @return the table control that is the target of the export
    */
   protected UIData getTableControl()
   {
      // An explicit "for" ID takes precedence. If that ID does not resolve to a UIData, this
      // returns null without searching the ancestors.
      String exportFor = getExportFor();
      if (!ConvertUtils.isEmpty(exportFor))
      {
         // Resolved relative to the composite naming container, not the page root.
         UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), fCompositeNamingContainer, exportFor);

         if (forThis instanceof UIData)
         {
            return (UIData) forThis;
         }
      }
      else
      {
         // With no ID set, the nearest UIData ancestor of the composite is the target, so the
         // button normally lives inside the table.
         UIComponent parent = fCompositeNamingContainer.getParent();
         while (parent != null)
         {
            if (parent instanceof UIData)
            {
               return (UIData) parent;
            }
            parent = parent.getParent();
         }
      }
      return null;
   }

   /**
    * Set the "rendered" property to false for any components that should not be included in the
    * export.
    * 
    * @return a list of components that were hidden
    */
   protected List<UIComponent> hideExcludedComponents()
   {
      // May be null; findComponent is then given a null base for every excluded ID.
      UIData dataTable = getTableControl();
      List<?> toExclude = ListTools.stringToList(getExportExcludeComponentsCSV());
      List<UIComponent> excluded = new ArrayList<UIComponent>(toExclude.size());
      for (Object excludeId : toExclude)
      {
         UIComponent component = findComponent(dataTable, (String) excludeId);
         // Only components that are currently rendered are hidden and recorded, so components that
         // were already hidden stay hidden when showExcludedComponents runs.
         if (component != null && component.isRendered())
         {
            // When "rendered" is bound, the bound value is written instead, because a local
            // setRendered would be overridden by the binding.
            if (!ComponentUtils.setBindingValue(getFacesContext(), component, "rendered", Boolean.FALSE))
            {
               component.setRendered(false);
            }
            // Recorded so showExcludedComponents reverses exactly these components and no others.
            excluded.add(component);
         }
      }
      return excluded;
   }

   /**
    * Returns specified components to the "rendered = true" state.
    * 
    * @param excluded
    *           components to show
    */
   protected void showExcludedComponents(List<UIComponent> excluded)
   {
      for (UIComponent component : excluded)
      {
         // Sets true rather than a saved prior value; this is correct only because
         // hideExcludedComponents records only components that were rendered.
         if (!ComponentUtils.setBindingValue(getFacesContext(), component, "rendered", Boolean.TRUE))
         {
            component.setRendered(true);
         }
      }
   }

   // jsjfc start

   /**
    * Local object accessor for "showExportDialogButton".
    */
   public HtmlOneWayToggleButton getShowExportDialogButton()
   {
      return (HtmlOneWayToggleButton) findComponentInRoot("showExportDialogButton");
   }

   /**
    * Local object accessor for "doExportNowButton".
    */
   public HtmlCommandButton getDoExportNowButton()
   {
      // The cast goes through Object so the result of findComponentInRoot is cast to
      // HtmlCommandButton without a compile-time type check.
      return (HtmlCommandButton) (Object) findComponentInRoot("doExportNowButton");
   }

   // jsjfc end

}
