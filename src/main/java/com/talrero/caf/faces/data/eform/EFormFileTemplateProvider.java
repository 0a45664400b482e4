/*
 * Supplies eForm template bytes and the file name from a location held by a URLFileItem, loading
 * them lazily. needRefresh starts true, so with autoRefresh on, the first call to getTemplateData
 * or getTemplateFileName reads the whole stream into content. Later calls reuse it until
 * setNeedRefresh(true) forces a reload.
 */
package com.talrero.caf.faces.data.eform;

import com.talrero.caf.common.FileUtil;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshable;
import com.talrero.caf.faces.data.attachments.URLFileItem;

import java.io.IOException;
import java.net.URL;

public class EFormFileTemplateProvider implements IEFormTemplateProvider, IRefreshable
{
  private URLFileItem urlFileItem = new URLFileItem();

  private byte[] content;

  private boolean needRefresh = true;

  private boolean autoRefresh = true;

  public EFormFileTemplateProvider()
  {
    // Intentionally left blank
  }

  public EFormFileTemplateProvider(String url)
  {
    setUrl(url);
  }

  public EFormFileTemplateProvider(URL url)
  {
    setUrl(url.toString());
  }

  /**
   * (non-Javadoc)
   * @see com.talrero.caf.faces.data.eform.IEFormTemplateProvider#getTemplateData()
   */
  @Override
  public byte[] getTemplateData()
  {
    if (getNeedRefresh() && isAutoRefresh()) refresh();
    return this.content;
  }

  /**
   * Returns the URL containing the template data
   * @return the url
   */
  public String getUrl()
  {
    return this.urlFileItem.getLocation();
  }

  /**
   * @param url the url to set
   */
  public void setUrl(String url)
  {
    this.urlFileItem.setLocation(url);
  }

  /**
   * Returns the template file name
   * @see com.talrero.caf.faces.data.eform.IEFormTemplateProvider#getTemplateFileName()
   */
  @Override
  public String getTemplateFileName()
  {
    // Reading the name also triggers the pending load, as getTemplateData does.
    if (getNeedRefresh() && isAutoRefresh()) refresh();
    return this.urlFileItem.getName();
  }

  /**
   * Reloads the template content from the URL.
   */
  public void refresh() throws ContentProviderException
  {
    try
    {
      this.content = FileUtil.getContentToBytes(this.urlFileItem.getInputStream());
      // Cleared only after a successful read, so an IOException leaves the provider flagged and
      // the next access retries.
      this.needRefresh = false;
    }
    catch (IOException e)
    {
      throw new ContentProviderException(e);
    }
  }

  public boolean getNeedRefresh()
  {
    // Missing content forces a load only once a location is set; with no location and the flag
    // cleared, getTemplateData returns null.
    return this.needRefresh || ((this.content == null) && (this.urlFileItem.getLocation() != null));
  }

  public boolean isAutoRefresh()
  {
    return this.autoRefresh;
  }

  public void setAutoRefresh(boolean autorefresh) throws ContentProviderException
  {
    this.autoRefresh = autorefresh;

  }

  public void setNeedRefresh(boolean nr)
  {
    this.needRefresh = nr;
  }
  
  public boolean supportsAutoRefresh()
  {
    return true;
  }
}
