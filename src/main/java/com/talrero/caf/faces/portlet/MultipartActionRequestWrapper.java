/*
 * Presents a portlet action request whose multipart body is decoded into ordinary parameters,
 * while every other request method passes straight through to the wrapped request. The constructor
 * stores the parent, the size limit and the item factory, then parses at once. Parsing either
 * reuses a parameter map and file list held in thread-local storage or runs Commons FileUpload
 * over this wrapper. Decoded form fields then shadow same-named parent parameters in the four
 * parameter accessors, and uploaded file items are exposed as the request attribute
 * MULTIPART_FILE_ITEMS.
 */
package com.talrero.caf.faces.portlet;

import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.caf.faces.servlet.MultipartUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.portlet.PortletFileUpload;

/**
 * Wraps an <code>ActionRequest</code> object and provides access to multipart
 * form data using the Apache Commons FileUpload API.
 *
 * @see MultipartUtils
 * @deprecated this class should not be used
 */
@Deprecated
public class MultipartActionRequestWrapper implements ActionRequest {


  /* Constructor. */

  public MultipartActionRequestWrapper(ActionRequest req, int maxMem, FileItemFactory fileItemFactory) {
    // The parent must be assigned before parseRequest runs, because parsing reads the content
    // type, encoding and input stream through this wrapper's delegating getters.
    m_parent = req;
    m_maxSize = maxMem;
    m_fileItemFactory = fileItemFactory;
    parseRequest();
  }

  /* javax.portlet.ActionRequest Interface Implementation */

  public String getCharacterEncoding() {
    return m_parent.getCharacterEncoding();
  }

  public int getContentLength() {
    return m_parent.getContentLength();
  }

  public String getContentType() {
    return m_parent.getContentType();
  }

  public InputStream getPortletInputStream() throws IOException {
    return m_parent.getPortletInputStream();
  }

  public BufferedReader getReader() throws UnsupportedEncodingException, IOException {
    return m_parent.getReader();
  }

  public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
    m_parent.setCharacterEncoding(encoding);
  }

  /* javax.portlet.PortletRequest Interface Implementation */

  public Object getAttribute(String name) {
    return m_parent.getAttribute(name);
  }

  public Enumeration<String> getAttributeNames() {
    return m_parent.getAttributeNames();
  }

  public String getAuthType() {
    return m_parent.getAuthType();
  }

  public String getContextPath() {
    return m_parent.getContextPath();
  }

  public Locale getLocale() {
    return m_parent.getLocale();
  }

  public Enumeration<Locale> getLocales() {
    return m_parent.getLocales();
  }


  /**
   * A multipart value wins over a parent value of the same name, and only the first of several is
   * returned, so a field sent twice as a then b yields a. When nothing was decoded,
   * m_multipartParams is null and every lookup goes to the parent.
   */
  public String getParameter(String name) {
    if(m_multipartParams != null) {
      Object object = m_multipartParams.get(name);
      if(object != null) {
        return ((String [])object)[0];
      }
    }

    return m_parent.getParameter(name);
  }

  public Map<String, String []> getParameterMap() {
    if(m_multipartParams != null) {
      // The merged map is built once and cached. Parent parameters are copied first and multipart
      // ones are put over them, so on a shared name the multipart array replaces the parent's.
      if(m_aggregateParams == null) {
        Map<String, String []> tmp = new HashMap<>(m_parent.getParameterMap());
        tmp.putAll(m_multipartParams);
        m_aggregateParams = Collections.unmodifiableMap(tmp);
      }
      return m_aggregateParams;
    }

    return m_parent.getParameterMap();
  }

  public Enumeration<String> getParameterNames() {
    if(m_multipartParams != null) {
      // Names come from the merged map so they match getParameterMap, with each shared name listed
      // once.
      return Collections.enumeration(getParameterMap().keySet());
    }
    return m_parent.getParameterNames();
  }

  public String [] getParameterValues(String name) {
    if(m_multipartParams != null) {
      Object object = m_multipartParams.get(name);
      if(object != null) {
        // The stored array itself is returned, not a copy.
        return (String [])object;
      }
    }
    return m_parent.getParameterValues(name);
  }

  public PortalContext getPortalContext() {
    return m_parent.getPortalContext();
  }

  public PortletMode getPortletMode() {
    return m_parent.getPortletMode();
  }

  public PortletSession getPortletSession() {
    return m_parent.getPortletSession();
  }

  public PortletSession getPortletSession(boolean create) {
    return m_parent.getPortletSession(create);
  }

  public PortletPreferences getPreferences() {
    return m_parent.getPreferences();
  }

  public Enumeration<?> getProperties(String name) {
    return m_parent.getProperties(name);
  }

  public String getProperty(String name) {
    return m_parent.getProperty(name);
  }

  public Enumeration<String> getPropertyNames() {
    return m_parent.getPropertyNames();
  }

  public String getRemoteUser() {
    return m_parent.getRemoteUser();
  }

  public String getRequestedSessionId() {
    return m_parent.getRequestedSessionId();
  }

  public String getResponseContentType() {
    return m_parent.getResponseContentType();
  }

  public Enumeration<String> getResponseContentTypes() {
    return m_parent.getResponseContentTypes();
  }

  public String getScheme() {
    return m_parent.getScheme();
  }

  public String getServerName() {
    return m_parent.getServerName();
  }

  public int getServerPort() {
    return m_parent.getServerPort();
  }

  public Principal getUserPrincipal() {
    return m_parent.getUserPrincipal();
  }

  public WindowState getWindowState() {
    return m_parent.getWindowState();
  }

  public boolean isPortletModeAllowed(PortletMode mode) {
    return m_parent.isPortletModeAllowed(mode);
  }

  public boolean isRequestedSessionIdValid() {
    return m_parent.isRequestedSessionIdValid();
  }

  public boolean isSecure() {
    return m_parent.isSecure();
  }

  public boolean isUserInRole(String role) {
    return m_parent.isUserInRole(role);
  }

  public boolean isWindowStateAllowed(WindowState state) {
    return m_parent.isWindowStateAllowed(state);
  }

  public void removeAttribute(String name) {
    m_parent.removeAttribute(name);
  }

  public void setAttribute(String name, Object value) {
    m_parent.setAttribute(name, value);
  }

  /* Protected Methods */

  protected void parseRequest() {
    // A missing or non-multipart content type leaves m_multipartParams null, so the wrapper acts
    // as a plain pass-through.
    if(getContentType() == null || !getContentType().startsWith("multipart/")) {
      return;
    }

    // do we already have the values stored in ThreadLocal storage?
    m_multipartParams = (Map<String, String []>)ThreadLocalUtil.getThreadLocalStorage("MULTIPART_PARAMETERS");
    // Both the map and the list must be in thread-local storage to skip parsing; if either is
    // missing, both are rebuilt from the request body.
    List<FileItem> files = (List<FileItem>)ThreadLocalUtil.getThreadLocalStorage("MULTIPART_FILE_ITEMS");

    if(m_multipartParams == null || files == null) {
      m_multipartParams = new HashMap<>(16);
      files = new ArrayList<>(16);

      PortletFileUpload fileUpload = new PortletFileUpload(m_fileItemFactory);
      // The constructor's maxMem value caps the total request size. A larger body makes
      // parseRequest throw, and the catch below only logs that.
      fileUpload.setSizeMax(m_maxSize);
      try {
        // This wrapper, not the parent, is handed to the parser; its getters delegate, so the
        // parent's stream and content type are read.
        List<FileItem> parts = fileUpload.parseRequest(this);

        // Separate different types of items (regular parameters, uploaded files, etc).
        MultipartUtils.separateParts( parts,
                                      files,
                                      m_multipartParams,
                                      getCharacterEncoding() );
      }
      catch(FileUploadException e) {
        // On failure separateParts never runs, so both collections stay empty: parameters fall
        // back to the parent and no file attribute is set.
        LogUtils.log(e);
      }
    }

    // The accessors test for null, not emptiness, to decide whether multipart values apply.
    if(m_multipartParams.isEmpty()) {
      m_multipartParams = null;
    }
    if(!files.isEmpty()) {
      // setAttribute delegates, so the list is stored on the parent request under this name.
      setAttribute("MULTIPART_FILE_ITEMS", files);
    }
  }

  /* Instance Variables */

  protected Map<String, String []> m_multipartParams;
  /**
   * Read-only union of parent and multipart parameters, null until getParameterMap first runs with
   * multipart data.
   */
  protected Map<String, String []> m_aggregateParams;
  protected FileItemFactory m_fileItemFactory;

  protected int m_maxSize;
  protected ActionRequest m_parent;
}
