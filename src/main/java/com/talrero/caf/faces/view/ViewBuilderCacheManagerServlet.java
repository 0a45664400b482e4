package com.talrero.caf.faces.view;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;
import javax.faces.application.ViewHandler;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the ViewBuilder cache manager servlet which resets last modified files in ViewBuilder cache. 
 * <p>
 * To use this servlet, please define a context param named "com.talrero.caf.faces.view.CacheManager.ROOT_PATH"
 * as the root path for the BaseViewHandler and define the servlet in your web.xml. Please also define a sleep period 
 * in milliseconds to reduce the CPU load to your web.xml. Use the context param
 * "com.talrero.caf.faces.view.CacheManager.SLEEP" to do that. Example web.xml:
 * <p><pre>
 * ...
 * &lt;context-param&gt;
 *     &lt;param-name&gt;com.talrero.caf.faces.view.CacheManager.SLEEP&lt;/param-name&gt;&lt;param-value&gt;1000&lt;/param-value&gt;
 * &lt;/context-param&gt;
 * &lt;context-param&gt;
 *     &lt;param-name&gt;com.talrero.caf.faces.view.CacheManager.ROOT_PATH&lt;/param-name&gt;&lt;param-value&gt;/WEB-INF/pages/&lt;/param-value&gt;
 * &lt;/context-param&gt;
 * ...
 * &lt;servlet&gt;
 *  &lt;servlet-name&gt;ViewBuilderCacheManager&lt;/servlet-name&gt;
 *  &lt;servlet-class&gt;com.talrero.caf.faces.view.ViewBuilderCacheManagerServlet&lt;/servlet-class&gt;&lt;load-on-startup&gt;10&lt;/load-on-startup&gt;
 * &lt;/servlet&gt; 
 * ...
 * </pre>
 */
public class ViewBuilderCacheManagerServlet
    extends HttpServlet
{
    private static final long serialVersionUID = 8760911289019590043L;


    public static final String INIT_PARAM_SLEEP = 
        "com.talrero.caf.faces.view.CacheManager.SLEEP";  
    
    public static final String INIT_PARAM_ROOT= 
        "com.talrero.caf.faces.view.CacheManager.ROOT_PATH";
    
    
    protected long m_sleep = 1000;
    
    protected File m_root = null;
    
    protected InvalidationThread m_invalidationThread = null;

    
    @Override
    public void init(ServletConfig config) throws ServletException
    {        
        super.init(config);

        String sleep = getServletContext().getInitParameter(INIT_PARAM_SLEEP);
        try
        {
            // A missing or non-numeric parameter leaves the default of 1000 ms in place.
            m_sleep = Long.parseLong(sleep);
        }
        catch(Exception e)
        {
        }
        
        String root = getServletContext().getInitParameter(INIT_PARAM_ROOT);
        // Without a root path no thread is started and cache invalidation stays off.
        if (root != null && root.length() > 0)
        {
            char pathSeparator = System.getProperty(
                    "path.separator").charAt(0);
            
            // The platform path separator is replaced by '/', and one trailing '/' is removed, so
            // "/WEB-INF/pages/" becomes "/WEB-INF/pages".
            root = root.replace(pathSeparator, '/');
            if (root.endsWith("/"))
                root = root.substring(0, root.length() - 1);
            
            m_root = new File(root);
            // A path that is no directory of the file system is taken as one of the web app.
            String realRoot = m_root.isDirectory() ? null : getServletContext().getRealPath(root);
            if (realRoot != null)
                m_root = new File(realRoot);
            m_invalidationThread = new InvalidationThread();
            m_invalidationThread.start();        
        }
    }
    
    @Override
    public void destroy()
    {
        // Clearing this field is what ends the polling loop in run, after its current sleep
        // finishes.
        m_invalidationThread = null;
        super.destroy();
    }


    
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
       // This servlet exists only to run the invalidation thread, so every request is refused.
       response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
    
    
    
    protected class InvalidationThread
        extends Thread
    {
        protected BaseViewHandler m_viewHandler = null;
             
        protected Map<String, Long> m_timestamps = null;

        @Override
        public void run()
        {
            m_timestamps = new HashMap<String, Long>(256);
            
            // Each pass scans the whole tree and then sleeps for m_sleep ms; scanning waits until
            // a BaseViewHandler is available.
            while(m_invalidationThread != null)
            {
                BaseViewHandler bvh = getViewHandler();
                if (bvh != null)
                {
                    checkPaths(m_root);
                }
                    
                try
                {
                    Thread.sleep(m_sleep);
                }
                catch(InterruptedException ie) {}                
            }
        }
        protected void checkPaths(File directory)
        {
            File[] files = directory.listFiles();
            // a missing or unreadable directory has nothing to check
            if (files == null)
                return;
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    checkPaths(files[i]);
                }
                else
                {
                    String path = files[i].getPath();

                    Long newdate = new Long(files[i].lastModified());
                    Long olddate = m_timestamps.get(path);                    
                                        
                    // The first pass only records timestamps, so existing files are never
                    // invalidated; only a later change to a file's modification time is.
                    if (olddate == null)
                        m_timestamps.put(path, newdate);
                    
                    else if (newdate.longValue() != olddate.longValue())
                    {
                            // The view id is the file path minus the root's parent, e.g. root
                            // ".../WEB-INF/pages" and file ".../WEB-INF/pages/a.xml" give
                            // "/pages/a.xml".
                            String viewId = path.substring(m_root.getParent().length());
                            getViewHandler().clearBuilderFromCache(viewId);
                            
                            // The new timestamp is stored so each change clears the cache once.
                            m_timestamps.put(path, newdate);                        
                    }
                }
            }
        }   
        

        protected BaseViewHandler getViewHandler()
        {
            // The handler is looked up lazily and kept once found; it stays null while the
            // application is not ready or its view handler is not a BaseViewHandler.
            if (m_viewHandler == null)
            {
                ApplicationFactory appf = (ApplicationFactory) FactoryFinder.getFactory(
                        FactoryFinder.APPLICATION_FACTORY);
                if (appf != null)
                {
                    Application app = appf.getApplication();
                    if (app != null)
                    {
                        ViewHandler vh = app.getViewHandler();
                        if (vh instanceof BaseViewHandler)
                        {
                            m_viewHandler = (BaseViewHandler) vh;
                        }
                    }
                }
            }
            return m_viewHandler;
        }
    }    
}
