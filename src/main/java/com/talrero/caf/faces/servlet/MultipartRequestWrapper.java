package com.talrero.caf.faces.servlet;

import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Request wrapper that uses the commons-fileupload component for extracting parameters from a multipart and making them
 * available individually or as a block using the getParameter(s) methods or encapsulated MultipartUtils usage.
 * 
 * @deprecated As of Servlet 3.0 specification, HttpServletRequest.getParts can be used in combination with the
 *             multipart-config element.
 */
@Deprecated
public class MultipartRequestWrapper extends HttpServletRequestWrapper
{
    /**
     * Map of html form fields (non-files) after processing as a multipart.
     */
    protected Map<String, String[]> m_multipartParams;

    /**
     * Combination of multipart and original parameters.
     */
    protected Map<String, String[]> m_aggregateParams;

    /**
     * Factory used during multipart processing. This determines how files are actually stored during upload.
     */
    protected FileItemFactory m_fileItemFactory;

    /**
     * The maximum size for each file upload request in bytes.
     */
    protected int m_maxSize;

    /** Standard constructor. Immediately attempts to parse the request. */
    public MultipartRequestWrapper(HttpServletRequest parent, int maxSize, FileItemFactory fileItemFactory) throws IOException, ServletException
    {
        super(parent);
        m_maxSize = maxSize;
        m_fileItemFactory = fileItemFactory;
        // Parsing happens in the constructor, so upload and size errors surface when the wrapper
        // is created.
        parseRequest();
    }

    /**
     * Checks the multipart parameter set first, then the superclass if needed.
     */
    @Override
    public String getParameter(String name)
    {
        // Null means the request was not multipart or had no form fields. Every getter then
        // delegates to the wrapped request.
        if (m_multipartParams != null)
        {
            Object value = m_multipartParams.get(name);
            // A multipart value wins over a query parameter of the same name, and only its first
            // value is returned.
            if (value != null)
                return ((String[]) value)[0];
        }
        return super.getParameter(name);
    }

    /**
     * Returns an aggregate combination of all parameters from the original request and the multipart parameters.
     */
    @Override
    public Map<String, String[]> getParameterMap()
    {
        if (m_multipartParams != null)
        {
            // The merged map is built once and cached. Changes made to the wrapped request's
            // parameters later are not reflected.
            if (m_aggregateParams == null)
            {
                Map<String, String[]> tmp = new HashMap<String, String[]>(super.getParameterMap());
                // Multipart entries replace original ones with the same name.
                tmp.putAll(m_multipartParams);
                m_aggregateParams = Collections.unmodifiableMap(tmp);
            }
            return m_aggregateParams;
        }
        return super.getParameterMap();
    }

    /** Returns the names of all parameters, including the multipart ones. */
    @Override
    public Enumeration<String> getParameterNames()
    {
        if (m_multipartParams != null)
            return Collections.enumeration(getParameterMap().keySet());
        return super.getParameterNames();
    }

    /**
     * Returns the multipart values for the name if present, otherwise the standard parameter values.
     */
    @Override
    public String[] getParameterValues(String name)
    {
        if (m_multipartParams != null)
        {
            Object value = m_multipartParams.get(name);
            if (value != null)
                return (String[]) value;
        }
        return super.getParameterValues(name);
    }

    /**
     * Parses the multipart request to extract upload parts.
     * 
     * @throws ServletException
     *             if the multipart request could not be parsed.
     */
    protected void parseRequest() throws IOException, ServletException
    {
        // The check is case-sensitive, so only content types starting with lowercase "multipart/"
        // are parsed.
        if (getContentType() == null || !getContentType().startsWith("multipart/"))
            return;

        ServletFileUpload fileUpload = new ServletFileUpload(m_fileItemFactory);
        // The limit applies to the whole request body, not to each file. Exceeding it fails the
        // parse.
        fileUpload.setSizeMax(m_maxSize);

        List<FileItem> parts = null;
        try
        {
            // Parsing reads the request body, so the wrapped request's input stream is consumed
            // afterwards.
            parts = fileUpload.parseRequest(this);
        }
        catch (FileUploadException e)
        {
            // The cause is unwrapped so that a stream read failure reaches the caller as an
            // IOException rather than a ServletException.
            Throwable t = (e.getCause()) != null ? e.getCause() : e;
            LogUtils.log(t);
            if (t instanceof IOException)
                throw (IOException) t;
            throw new ServletException(t);
        }

        List<FileItem> files = new ArrayList<FileItem>(16);
        m_multipartParams = new HashMap<String, String[]>(16);

        MultipartUtils.separateParts(parts, files, m_multipartParams, getCharacterEncoding());

        // An upload with only files leaves the parameters as those of the original request.
        if (m_multipartParams.isEmpty())
            m_multipartParams = null;

        // The attribute is set only when files exist, so readers must handle its absence.
        if (!files.isEmpty())
            setAttribute(MultipartUtils.FILE_ITEMS, files);
    }
}
