/*
 * Ends the user's session and sends the browser to a follow-up page taken from the optional
 * "redirectURL" parameter. If the server info starts with "IBM WebSphere", the request is
 * forwarded to that container's "/ibm_security_logout" path with the target as logoutExitPage.
 * Otherwise the session is invalidated here and a redirect is sent, with isLocalRedirect deciding
 * whether the target is kept or replaced by the context root.
 */
package com.talrero.caf.faces.servlet;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides proper logout handling based on the current servlet container.
 * 
 */
public class LogoutServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String redirectUrl = req.getParameter("redirectURL");

        String serverInfo = req.getSession().getServletContext().getServerInfo();
        if (serverInfo.startsWith("IBM WebSphere"))
        {
            if (redirectUrl == null)
                redirectUrl = "/";

            String websphereLogout = MessageFormat.format("/ibm_security_logout?logoutExitPage={0}", redirectUrl);

            RequestDispatcher requestDispatcher = req.getSession().getServletContext().getRequestDispatcher(websphereLogout);
            requestDispatcher.forward(req, resp);
        }
        else
        {
            req.getSession().invalidate();

            StringBuilder builder = new StringBuilder();
            if (redirectUrl == null || !isLocalRedirect(req, redirectUrl))
            {
                builder.append(req.getContextPath());
            }
            else
            {
                // Paths with a leading slash get the context path in front ("/home" under "/app"
                // becomes "/app/home"); other local targets are sent as given.
                if (redirectUrl.startsWith("/"))
                    builder.append(req.getContextPath());
                builder.append(redirectUrl);
            }
            resp.sendRedirect(resp.encodeRedirectURL(builder.toString()));
        }
    }

    /**
     * Returns true if the URL is relative or points to the host that received the request.
     */
    private static boolean isLocalRedirect(HttpServletRequest req, String url)
    {
        // Backslashes become slashes first, so "\\other.host/x" parses with an authority and goes
        // through the host check instead of counting as relative.
        String normalized = url.replace('\\', '/');
        try
        {
            URI uri = new URI(normalized);
            if (uri.getScheme() == null && uri.getRawAuthority() == null)
                return true;
            String host = uri.getHost();
            return host != null && host.equalsIgnoreCase(req.getServerName());
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }
}
