package com.talrero.caf.faces.data.eform;

import com.talrero.caf.common.FileUtil;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshable;
import com.talrero.caf.jcr.faces.data.JcrNodeProvider;

import java.io.InputStream;

import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.Session;

/**
 * Retrieves the binary template content out of the Jcr store
 */
public class EFormJcrTemplateProvider implements IEFormTemplateProvider, IRefreshable
{
  /**
   * Either nodeID or location may identify the node; both are passed to the node provider on
   * refresh.
   */
  private String nodeID = null;
  private String location = null;
  private byte[] content;
  private String templateFileName;
  private JcrNodeProvider jcrNodeProvider = new JcrNodeProvider();
  private boolean needRefresh = true;
  private boolean autoRefresh = true;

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
   * @param nodeID the nodeID to set
   */
  public void setNodeID(String nodeID)
  {
    this.nodeID = nodeID;
  }

  /**
   * @return the nodeID
   */
  public String getNodeID()
  {
    return this.nodeID;
  }

  /**
   * @param location the location to set
   */
  public void setNodePath(String location)
  {
    this.location = location;
  }

  /**
   * @return the location
   */
  public String getNodePath()
  {
    return this.location;
  }

  /**
   * Returns the template file name
   * @see com.talrero.caf.faces.data.eform.IEFormTemplateProvider#getTemplateFileName()
   */
  @Override
  public String getTemplateFileName()
  {
    if (getNeedRefresh() && isAutoRefresh()) refresh();
    return this.templateFileName;
  }

  /**
   * Sets the jcr session to use for retrieval of the node by its id/path.
   * @param jcrSession the jcrSession to set
   */
  public void setJcrSession(Session jcrSession)
  {
    this.jcrNodeProvider.setJcrSession(jcrSession);

  }

  public Session getJcrSession()
  {
    return this.jcrNodeProvider.getJcrSession();
  }

  public boolean getNeedRefresh()
  {
    // An implicit load needs a path and a session; a node ID alone triggers one only while the
    // flag is set.
    return this.needRefresh || ((this.content == null) && (this.location != null) && (getJcrSession() != null));
  }

  public boolean isAutoRefresh()
  {
    return this.autoRefresh;
  }

  /**
   * Reloads the template name and content from the Jcr node.
   */
  public void refresh() throws ContentProviderException
  {
    try
    {
      this.jcrNodeProvider.setNodeId(this.nodeID);
      this.jcrNodeProvider.setNodePath(this.location);
      // The file name is read from the node's "mws:name" property and the bytes from its
      // "jcr:content" child's "jcr:data".
      this.templateFileName = this.jcrNodeProvider.getNode().getProperty("mws:name").getString();
      Node contentNode = this.jcrNodeProvider.getNode().getNode("jcr:content");
      Property property = contentNode.getProperty("jcr:data");
      Binary binary = property.getBinary();
      try
      {
        try (InputStream is = binary.getStream())
        {
          this.content = FileUtil.getContentToBytes(is);
        }
      }
      finally
      {
        // Releases the binary whether or not reading succeeded; the stream is closed first by the
        // inner block.
        if (binary != null) binary.dispose();
      }
      // Any failure leaves the flag set, so the next access retries.
      this.needRefresh = false;
    }
    catch (Exception e)
    {
      throw new ContentProviderException(e);
    }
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
