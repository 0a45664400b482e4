/*
 * Converts a JSF-bound bean into an eForm document and back. On download it takes the bean (a
 * binding's value wins over beanData), turns it into a map and then IData, and has FormConverter
 * merge it with template bytes from the template provider into binaryData, which also backs the
 * downloadFile export bean. On upload it takes the bytes of an uploaded FileItem and parses them
 * against the same template into a map and then an instance of beanClass. It then writes that
 * instance through the binding. Both directions call ensureTemplateAvailable first, and failures
 * surface as a ContentProviderException carrying a localized message or the wrapped cause.
 */
package com.talrero.caf.faces.data.eform;

import com.sag.eform.FormConverter;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.bean.IFileExportBean;
import com.talrero.caf.faces.bean.IFileExportBeanEx;
import com.talrero.caf.faces.bean.SimpleFileExportBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshable;
import com.talrero.caf.faces.data.export.ExportActionHelper;
import com.talrero.caf.faces.data.task.impl.TaskDataHelper;
import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import org.apache.commons.fileupload.FileItem;

public class EFormContentProvider implements IRefreshable
{
  /**
   * Expression whose value is read on download and written on upload; setting it also derives
   * beanClass.
   */
  private ValueBinding beanBinding;

  private Object beanData;

  /**
   * Target type for convertBinaryToBean, set directly or derived by setBeanBinding or a non-null
   * setBeanData, whichever ran last.
   */
  private Class<?> beanClass;

  /**
   * Defaults to a URL-based provider whose location is still unset.
   */
  private IEFormTemplateProvider templateProvider = new EFormFileTemplateProvider();

  /**
   * The eForm document bytes, filled from an upload or setBinaryData or produced by
   * convertBeanToBinary; null counts as needing a refresh.
   */
  private byte[] binaryData;

  /**
   * Template bytes cached by ensureTemplateAvailable when still null and not reassigned afterwards
   * by this class.
   */
  private byte[] templateData;

  /**
   * Export bean handed to ExportActionHelper; its file name is the one exposed by getFileName and
   * setFileName, and convertBeanToBinary fills its remaining unset fields.
   */
  private SimpleFileExportBean downloadFile = new SimpleFileExportBean();

  private FileItem uploadFile = null;

  private boolean needRefresh = false;

  /**
   * Off by default, so getBinaryData and getDownloadFile return the stored values without calling
   * refresh.
   */
  private boolean autoRefresh = false;

  /**
   * @return the templateProvider
   */
  public IEFormTemplateProvider getTemplateProvider()
  {
    return this.templateProvider;
  }

  /**
   * @param templateProvider the templateProvider to set
   */
  public void setTemplateProvider(IEFormTemplateProvider templateProvider)
  {
    this.templateProvider = templateProvider;
  }

  /**
   * @return the beanBinding
   */
  public ValueBinding getBeanBinding()
  {
    return this.beanBinding;
  }

  /**
   * @param beanBinding the beanBinding to set
   */
  public void setBeanBinding(ValueBinding beanBinding)
  {
    this.beanBinding = beanBinding;
    // Prefers the declared type of the binding, falls back to the runtime class of its current
    // value, and keeps the previous beanClass if both are null; the binding itself is
    // dereferenced, so it must be non-null.
    Class<?> type = beanBinding.getType(FacesContext.getCurrentInstance());
    if (type != null)
    {
      this.beanClass = type;
    }
    else
    {
      Object b = beanBinding.getValue(FacesContext.getCurrentInstance());
      if (b != null)
        this.beanClass = b.getClass();
    }
  }

  /**
   * @return the beanData
   */
  public Object getBeanData()
  {
    return this.beanData;
  }

  /**
   * @param beanData the beanData to set
   */
  public void setBeanData(Object beanData)
  {
    this.beanData = beanData;
    // A null argument clears the bean but keeps the previously known class.
    if (beanData != null) this.beanClass = beanData.getClass();
  }

  /**
   * @return the beanClass
   */
  public Class<?> getBeanClass()
  {
    return this.beanClass;
  }

  /**
   * @param beanClass the beanClass to set
   */
  public void setBeanClass(Class<?> beanClass)
  {
    this.beanClass = beanClass;
  }

  /**
   * @return the fileName
   */
  public String getFileName()
  {
    return this.downloadFile.getExportFileName();
  }

  /**
   * @param fileName the fileName to set
   */
  public void setFileName(String fileName)
  {
    this.downloadFile.setExportFileName(fileName);
  }
  
  public void refresh() throws ContentProviderException
  {
    // Intentionally left blank.
  }

  /**
   * Obtains the template data to use to build the eFormTemplate
   * @throws ContentProviderException
   */
  private void ensureTemplateAvailable() throws ContentProviderException
  {
    // Fails only when neither cached bytes nor a provider exist; cached bytes are kept without
    // asking the provider again.
    if ((this.templateData == null) && (this.templateProvider == null))
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.templateprovider.notavailable", null, false);
      throw new ContentProviderException(message);
    }

    if (this.templateData == null) this.templateData = this.templateProvider.getTemplateData();

    // The file name is needed by FormConverter and to derive download defaults, so its absence is
    // reported before any conversion starts.
    if (this.templateProvider.getTemplateFileName() == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.templateprovider.templatefilenamenotavailable", null, false);
      throw new ContentProviderException(message);
    }

  }

  /**
   * Converts the bean to the binary eForm document
   * @throws ContentProviderException
   */
  public void convertBeanToBinary() throws ContentProviderException
  {
    ensureTemplateAvailable();

    // Unlike download, this does not read the binding, so beanData must already be set.
    if (this.beanData == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.beandata.notassigned", null, false);
      throw new ContentProviderException(message);
    }

    // Every exception, including the ContentProviderExceptions thrown inside this block, is caught
    // and rewrapped by the handler at the end.
    try
    {
      // Serializing the bean
      Map<String, Object> dataMap = (Map<String, Object>) ObjectUtil.cloneObjectToMap(this.beanData, null);

      // Converting the bean to eForm Document
      IData idata = TaskDataHelper.mapToIData(dataMap);
      ByteArrayOutputStream form = new ByteArrayOutputStream();

      // Template bytes are taken from the provider on each call here, not from the templateData
      // cache.
      ByteArrayInputStream template = new ByteArrayInputStream(this.templateProvider.getTemplateData());

      FormConverter.documentToEForm(idata, template, form, this.templateProvider.getTemplateFileName());

      if (form != null) this.binaryData = form.toByteArray();

      // An empty output counts as a failed generation.
      if ((this.binaryData == null) || (this.binaryData.length == 0))
      {
        String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.failegenerate", null, false);
        throw new ContentProviderException(message);
      }

      // The bytes go to the export bean before its defaults are filled, and needRefresh is cleared
      // so getNeedRefresh reports the new document as current.
      this.downloadFile.setBinaryData(this.binaryData);
      setDownloadFileDefaults();
      this.needRefresh = false;
    }
    catch (Exception e)
    {
      throw new ContentProviderException(e);
    }

  }

  /**
   * Fills in some default values for the export file
   */
  private void setDownloadFileDefaults()
  {
    String templateFileName = this.templateProvider.getTemplateFileName();
    // Splits at the last dot only when it lies past position 0: 'order.xsn' gives 'order' and
    // '.xsn', while '.xsn' or 'order' give an empty extension and keep the whole name.
    int i = templateFileName.lastIndexOf('.');

    String fileName = (i > 0) ? templateFileName.substring(0, i) : templateFileName;
    String fileExt = (i > 0) ? templateFileName.substring(i, templateFileName.length()) : "";

    // InfoPath templates export as XML: 'order.xsn' yields 'order.xml' with the InfoPath content
    // type, and 'template.xml' stays 'template.xml'; values already set on the export bean, such
    // as a name from setFileName, are kept.
    if (fileExt.equals(".xsn") || templateFileName.equals("template.xml"))
    {
      if (this.downloadFile.getExportFileName() == null) this.downloadFile.setExportFileName(fileName + ".xml");
      if (this.downloadFile.getExportContentType() == null) this.downloadFile.setExportContentType("application/ms-infopath.xml");
    }
    else if (fileExt.equals(".xdp"))
    {
      if (this.downloadFile.getExportContentType() == null) this.downloadFile.setExportContentType("application/vnd.adobe.xdp+xml");
    }
    else
    {
      if (this.downloadFile.getExportContentType() == null) this.downloadFile.setExportContentType("text/xml");
    }

    // Other templates keep the template's own name, e.g. 'order.xdp'.
    if (this.downloadFile.getExportFileName() == null) this.downloadFile.setExportFileName(templateFileName);
    if (this.downloadFile.getExportCharacterEncoding() == null) this.downloadFile.setExportCharacterEncoding("UTF-8");
    // Overwritten on each conversion, whatever was set on the export bean before.
    this.downloadFile.setDownloadForced(false);

  }

  /**
   * Converts the binary eForm document to the bean
   * @throws ContentProviderException
   */
  public void convertBinaryToBean() throws ContentProviderException
  {
    ensureTemplateAvailable();

    // binaryData is normally filled by setUploadFile; beanClass decides which type the parsed map
    // is rebuilt into.
    if (this.binaryData == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.binarydata.notassigned", null, false);
      throw new ContentProviderException(message);
    }
    if (this.beanClass == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.beanclass.notassigned", null, false);
      throw new ContentProviderException(message);
    }

    try
    {
      // Converting the eForm document to the bean.
      ByteArrayInputStream form = new ByteArrayInputStream(this.binaryData);
      ByteArrayInputStream template = new ByteArrayInputStream(this.templateProvider.getTemplateData());

      IData idata = FormConverter.eFormToDocument(form, null, template, this.templateProvider.getTemplateFileName());

      // The parsed document becomes a plain map so cspMetadata can be merged in and ObjectUtil can
      // rebuild the bean.
      Map<String, Object> dataMap = TaskDataHelper.iDataToMap(idata);
      
      // Carry the cspMetadata entry of the current bean over to the converted data
       updateData(dataMap);
       

      // Deserializing the bean, skipping the "EForm1:data" node name
      
      this.beanData = ObjectUtil.cloneObjectFromMap(dataMap, this.beanClass,new String[]{"EForm1:data"}, true);
      // A null rebuild result is reported as a parse failure, which the catch below wraps again
      // like any other error.
      if (this.beanData == null)
      {
      String message = ContextUtils
      .localizeMessage(
      FacesContext.getCurrentInstance(),
                    "com.talrero.caf.faces.data.eform.Resources",
                    "error.eform.failedtoparse", null, false);
      throw new ContentProviderException(message);
      }
      this.needRefresh = false;
    }
    catch (Exception e)
    {
      throw new ContentProviderException(e);
    }

  }

  /**
   * @return the binaryData
   */
  public byte[] getBinaryData()
  {
    // refresh is reached only when autoRefresh is on and the bytes are missing or flagged; it
    // changes nothing, so the stored array is returned as is.
    if (getNeedRefresh() && isAutoRefresh()) refresh();
    return this.binaryData;
  }

  /**
   * @param binaryData the binaryData to set
   */
  public void setBinaryData(byte[] binaryData)
  {
    this.binaryData = binaryData;
  }

  /**
   * @return the downloadFile
   */
  public IFileExportBeanEx getDownloadFile()
  {
    if (getNeedRefresh() && isAutoRefresh()) refresh();
    return this.downloadFile;
  }

  /**
   * @return the uploadFile
   */
  public FileItem getUploadFile()
  {
    return this.uploadFile;
  }

  /**
   * @param uploadFile the uploadFile to set
   */
  public void setUploadFile(FileItem uploadFile)
  {
    this.uploadFile = uploadFile;
    // Copies the uploaded bytes at once so upload can parse them later; a null item leaves the
    // previous binaryData in place.
    if (uploadFile != null) setBinaryData(uploadFile.get());
  }

  /**
   * Converts the bean to eForm binary document, and initiates a file download dialog in the web browser.
   * @throws ContentProviderException
   */
  public void download() throws ContentProviderException
  {
    if (FacesContext.getCurrentInstance() == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.facescontext.notavailable", null, false);
      throw new ContentProviderException(message);
    }
    // Either source is enough; when a binding is set, its current value replaces any beanData set
    // directly.
    if ((this.beanData == null) && (this.beanBinding == null))
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.beandataorbinding.notassigned", null, false);
      throw new ContentProviderException(message);
    }
    if (this.beanBinding != null) this.beanData = this.beanBinding.getValue(FacesContext.getCurrentInstance());
    convertBeanToBinary();
    // Read through the getter so the refresh check runs before the export bean goes to
    // ExportActionHelper.
    IFileExportBean exportBean = getDownloadFile();
    ExportActionHelper.exportFile(FacesContext.getCurrentInstance(), exportBean);
  }

  /**
   * Converts the uploaded eForm binary document to the bean, and stores it through the bean binding.
   * @throws ContentProviderException
   */
  public void upload() throws ContentProviderException
  {
    if (FacesContext.getCurrentInstance() == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.facescontext.notavailable", null, false);
      throw new ContentProviderException(message);
    }
    // convertBinaryToBean reads binaryData, which setUploadFile filled from this item.
    if (this.uploadFile == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.uploadedfile.notavailable", null, false);
      throw new ContentProviderException(message);
    }
    if (this.beanBinding == null)
    {
      String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.eform.Resources", "error.eform.beanbinding.notavailable", null, false);
      throw new ContentProviderException(message);
    }

    convertBinaryToBean();
    // The rebuilt bean replaces the bound value, and beanData keeps the same reference.
    this.beanBinding.setValue(FacesContext.getCurrentInstance(), this.beanData);
  }

  //------- IRefreshable part --------------

  public boolean getNeedRefresh()
  {
    // Missing bytes always count as needing a refresh, whatever the flag says.
    return this.needRefresh || (this.binaryData == null);
  }

  public boolean isAutoRefresh()
  {
    return this.autoRefresh;
  }

  public void setAutoRefresh(boolean autoRefresh) throws ContentProviderException
  {
    this.autoRefresh = autoRefresh;

  }

  public void setNeedRefresh(boolean nr)
  {
    this.needRefresh = nr;
  }

  public boolean supportsAutoRefresh()
  {
    return true;
  }

 /**
  * Copies the cspMetadata entry of the current bean into the freshly parsed map, overwriting any
  * value parsed from the document, so that entry survives the round trip through the form; if the
  * old bean has no such key, the parsed map is left unchanged.
  */
 private void updateData(Map<String, Object> dataMap) throws Exception
 {
    String cspMetadataName = "cspMetadata";
    Map<String, Object> oldDataMap = (Map)ObjectUtil.cloneObjectToMap(this.beanData, null);
        if ((oldDataMap != null) && (oldDataMap.containsKey(cspMetadataName)))
        {
      dataMap.put(cspMetadataName, oldDataMap.get(cspMetadataName));
      }
 }
}
