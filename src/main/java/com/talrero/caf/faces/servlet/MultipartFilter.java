package com.talrero.caf.faces.servlet;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.fileupload.FileItemFactory;

/**
 * Filter that reads the multipart upload configuration and prepares the FileItemFactory. Requests are passed on
 * unchanged.
 * 
 * @deprecated As of Servlet 3.0 specification, HttpServletRequest.getParts can be used in combination with the
 *             multipart-config element.
 */
@Deprecated
public class MultipartFilter implements Filter
{
    /**
     * The maximum disk storage for each file upload request in bytes. Defaults to MultipartUtils.DEFAULT_MAX_DISK_SIZE.
     */
    protected int m_maxDiskSize;

    /**
     * The FileItemFactory implementation used to create FileItem instances.
     */
    protected FileItemFactory m_fileItemFactory;

    public void init(FilterConfig config) throws ServletException
    {
        String maxDiskSize = config.getInitParameter(MultipartUtils.MAX_DISK_SIZE);
        // A missing or unparsable size falls back to the matching DEFAULT_ value. The same holds
        // for the RAM size below.
        m_maxDiskSize = MultipartUtils.parseSize(maxDiskSize, MultipartUtils.DEFAULT_MAX_DISK_SIZE);

        String maxRamSize = config.getInitParameter(MultipartUtils.MAX_RAM_SIZE);
        int ram = MultipartUtils.parseSize(maxRamSize, MultipartUtils.DEFAULT_MAX_RAM_SIZE);

        String tempDir = config.getInitParameter(MultipartUtils.TEMP_DIR_PATH);
        // An empty init parameter counts as missing.
        if (tempDir == null || tempDir.length() < 1)
            tempDir = MultipartUtils.DEFAULT_TEMP_DIR_PATH;

        File contextTempDir = (File) config.getServletContext().getAttribute(ServletContext.TEMPDIR);
        // The upload directory always lies under the container's per-context temp directory.
        File dir = new File(contextTempDir, tempDir);
        // The result is ignored. An existing directory is fine.
        dir.mkdirs();

        m_fileItemFactory = new FileItemWrapperFactory(ram, dir);
    }

    public void destroy()
    {
        // After destroy the filter holds no factory.
        m_maxDiskSize = 0;
        m_fileItemFactory = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        // Requests pass on unchanged; this filter only prepares configuration in init.
        chain.doFilter(request, response);
    }
}
