package com.talrero.caf.faces.servlet;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.export.ExportActionHelper;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves export content left in the session, once only. Request parameters give binary mode (b),
 * content type (c), forced download (f), locale (l) and file name (n).
 */
public class ExportServlet extends HttpServlet
{
	private static final long serialVersionUID = 4106007983042429375L;

	protected ServletConfig m_servletConfig = null;
	
	@Override
	public void destroy() 
	{
		m_servletConfig = null;
	}
	
	@Override
	public void init(ServletConfig servletConfig) throws ServletException 
	{
		m_servletConfig = servletConfig;
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{		
		// The export data is stored in the session, keyed on the servlet path plus the path info.
		
		StringBuffer exportId = new StringBuffer(32);
		
		if (request.getServletPath() != null)
		{
			exportId.append(request.getServletPath());
		}
		if (request.getPathInfo() != null)
		{
			exportId.append(request.getPathInfo());
		}
		
		String id = exportId.toString();
		
		// getSession() creates a session when none exists; that session has no attribute, so the
		// request gets the 410 reply.
		Object content = request.getSession().getAttribute(id);
		if (content == null)
		{
			response.sendError(HttpServletResponse.SC_GONE); // 410: the export data is gone.
			return;
		}
		else
		{
			// The attribute is removed before anything is written, so a failed or repeated
			// download also gets 410.
			request.getSession().removeAttribute(id); // The export data is only served once.
		}
				
		boolean binary = ConvertUtils.isTrue(request.getParameter("b"));
		String contentType = request.getParameter("c");
		boolean forceDownload = ConvertUtils.isTrue(request.getParameter("f"));
		String locale = request.getParameter("l");
		String fileName = request.getParameter("n");
		
		StringBuffer disposition = new StringBuffer(256);

		disposition.append(forceDownload ? "attachment" : "inline");
		
		String userAgent = request.getHeader("User-Agent");
		
		// Internet Explorer gets a plain filename parameter, other browsers get the RFC 5987 filename* form.
		
		boolean isInternetExplorer = userAgent != null && userAgent.indexOf("MSIE") != -1;
		// A User-Agent containing "MSIE" selects the plain form. Without the header, the filename*
		// form is used.
		if (isInternetExplorer)
		{
			disposition.append("; filename=");
			disposition.append(URLUtils.encodeURIComponent(fileName));
		}
		else
		{
			disposition.append("; filename*=utf-8'");
			disposition.append(locale != null ? URLUtils.encodeURIComponent(locale) : locale);
			disposition.append('\'');
			disposition.append(URLUtils.encodeURIComponent(fileName));
		}
		
		response.setHeader("Content-Disposition", disposition.toString());
		if (binary)
		{
			// If we were passed a string rather than a byte array, the cast here fails at runtime.
			response.setContentLength(((byte[])content).length);
		}
		response.setContentType(contentType);
		// Committing here fixes all headers. A binary body's length is declared; a text body's is
		// not, since its byte count depends on the response encoding.
		response.flushBuffer(); // push out all the headers immediately

		if (binary)
		{
			// If we were passed a string rather than a byte array, the cast here fails at runtime.
			OutputStream out = response.getOutputStream();
	
			out.write((byte[])content);
			out.flush();
		}
		else
		{
			// If we were passed a byte array rather than a string, the cast here fails at runtime.
			PrintWriter out = response.getWriter();
			
			// Write a BOM when the response encoding matches ExportActionHelper.RE_ADD_BOM.
			boolean containsBom = ExportActionHelper.RE_ADD_BOM.matcher(response.getCharacterEncoding()).matches();
			
			// The BOM is written before the content so it comes first in the body.
			if (containsBom)
			{
				// This is encoded in the response encoding by the PrintWriter
				out.write("\ufeff");
			}
			out.write((String)content);
			out.flush();
		}
	}
}
