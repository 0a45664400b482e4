/*
 * Hands this servlet's lifecycle to another Servlet whose class is named by the "servlet.class"
 * init parameter. init loads that class and creates it with its no-argument constructor, service
 * passes each request to it, and destroy passes the call on and clears the reference. If no name
 * is given, the class can't be found, or the object isn't a Servlet, there is no delegate and
 * every request gets a 404.
 */
package com.talrero.caf.faces.servlet;

import com.talrero.caf.common.StringTools;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides delayed servlet instantiation based on an init-param named "servlet.class" naming a class that
 * implements javax.servlet.Servlet with a default constructor.
 * 
 * This is for cases where optional servlets are desired but the optional classes and libs may not exist.
 */
public class OptionalServlet extends HttpServlet
{
    private static final long serialVersionUID = -2312880776443481553L;

    private Servlet targetServlet = null;

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#destroy()
     */
    @Override
    public void destroy()
    {
        if (targetServlet!=null)
        {
            targetServlet.destroy();
        }
        targetServlet = null;
    }

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        String clazzName = config.getInitParameter("servlet.class");
        if (StringTools.notEmpty(clazzName))
        {
            try
            {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                Class<?> clazz;
                // The thread context class loader is preferred so that classes from the web
                // application's libraries can be found. When it is null, Class.forName uses the
                // loader of this class.
                if (cl != null)
                {
                    clazz = cl.loadClass(clazzName);
                }
                else
                {
                    clazz = Class.forName(clazzName);
                }
                
                Object newInstance = clazz.newInstance();
                // An object of a class that isn't a Servlet is dropped without an error, which
                // leaves the same state as a missing class.
                if (newInstance instanceof Servlet) 
                {
                    targetServlet = (Servlet)newInstance;
                }
            }
            catch (ClassNotFoundException e)
            {
                // OK, nothing to do
            }
            catch (InstantiationException e)
            {
                throw new ServletException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new ServletException(e);
            }
        }
        
        if (targetServlet != null)
        {
            // The delegate gets this servlet's own config, so it sees the same init parameters,
            // including "servlet.class".
            targetServlet.init(config);
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void service(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        if (targetServlet != null)
        {
            targetServlet.service(req,resp);
        }
        else
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
