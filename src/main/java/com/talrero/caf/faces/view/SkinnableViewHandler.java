/*
 * Redirects resource URLs under the /skin/ prefix to files found beneath a configurable web-app
 * directory, then lets the wrapped view handler build the final URL. getResourceURL asks
 * resolveSkinnedResources whether skinning is on, then getSkinnedResourcePath looks the remainder
 * up in a name-to-path map that getSkinnedResourcesPaths builds once by walking the directory with
 * fillNames. Both settings come from context init parameters, which are turned into EL value
 * expressions on first use and cached in fields.
 */
package com.talrero.caf.faces.view;

import com.talrero.caf.faces.convert.ConvertUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * The class SkinnableViewHandler enhances the wrapped view handler with resource
 * skinning capabilities.
 */
public class SkinnableViewHandler extends ViewHandlerWrapper
{ 
	public static final String INIT_PARAM_RESOLVE_SKINNED_RESOURCES =
		"com.talrero.caf.faces.view.SkinnableViewHandler.RESOLVE_SKINNED_RESOURCES";
	public static final String INIT_PARAM_SKINNED_RESOURCES_DIRECTORY =
		"com.talrero.caf.faces.view.SkinnableViewHandler.SKINNED_RESOURCES_DIRECTORY";

	public static final String SKIN_PREFIX = "/skin/";
	
	public static final String ALT_PREFIX = "alt/";
	
	
	protected ViewHandler m_parent;
	
	protected ValueExpression m_resolveSkinnedResources;

	protected ValueExpression m_skinnedResourcesDirectory;
	
	/**
	 * Maps a path relative to the skin directory to its full web-app path; it is filled on the
	 * first lookup and never refreshed afterwards.
	 */
	protected Map<String, String> m_skinnedResourcesPaths;


	public SkinnableViewHandler(ViewHandler parent)
	{
		m_parent = parent;
	}
	
	
	@Override
	public ViewHandler getWrapped()
	{
		return m_parent;
	}
	
	
	@Override
	public String getResourceURL(FacesContext ctx, String path)
	{
		if (path != null && path.startsWith(SKIN_PREFIX) && resolveSkinnedResources(ctx))
		{
			// For example "/skin/css/a.css" gives the key "css/a.css"; a key with no matching file
			// leaves the path unchanged.
			String property = path.substring(SKIN_PREFIX.length());			
			String resource = getSkinnedResourcePath(ctx, property); 			
			if (resource != null)
				path = resource;
		}

		return super.getResourceURL(ctx, path);
	}
	
	protected boolean resolveSkinnedResources(FacesContext ctx)
	{
		if (m_resolveSkinnedResources == null)
		{
			String value = ctx.getExternalContext().getInitParameter(
					INIT_PARAM_RESOLVE_SKINNED_RESOURCES);
			// A missing setting disables skinning, and a bare expression such as "bean.flag" is
			// wrapped to "#{bean.flag}".
			if (ConvertUtils.isEmpty(value))
				value = "#{false}";
			else if (!value.startsWith("#{"))
				value = "#{" + value + "}";

			ELContext elContext = ctx.getELContext();
			ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
			m_resolveSkinnedResources = expressionFactory.createValueExpression(
					elContext, value, Object.class);
		}
		
		// The cached expression is evaluated on every call, so its result can differ between
		// requests.
		return ConvertUtils.isTrue((m_resolveSkinnedResources).getValue(ctx.getELContext()));
	}
	
	protected String getSkinnedResourcesDirectory(FacesContext ctx)
	{
		if (m_skinnedResourcesDirectory == null)
		{
			String value = ctx.getExternalContext().getInitParameter(INIT_PARAM_SKINNED_RESOURCES_DIRECTORY);
			// An empty setting means the web-app root, and a setting without "#{" is quoted as a
			// literal string, e.g. skins becomes #{"skins"}.
			if (ConvertUtils.isEmpty(value))
			{
				value = "#{\"/\"}";
			}
			else if (value.indexOf("#{") == -1)
				value = "#{\"" + value + "\"}";					

			ELContext elContext = ctx.getELContext();
			ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
			m_skinnedResourcesDirectory = expressionFactory.createValueExpression(
					elContext, value, Object.class);
		}
		return ConvertUtils.toString(m_skinnedResourcesDirectory.getValue(ctx.getELContext()));
	}
	

	
	/**
	 * Synchronized so that concurrent first requests build the map only once.
	 */
	protected synchronized Map<String, String> getSkinnedResourcesPaths(FacesContext ctx)
	{
		if (m_skinnedResourcesPaths == null)
		{
			m_skinnedResourcesPaths = new HashMap<String, String>(64);
			String root = getSkinnedResourcesDirectory(ctx);
			// Normalizes the root to begin and end with a slash, e.g. "skins" becomes "/skins/",
			// so fillNames can recognise directories by their trailing slash and strip the root as
			// a prefix.
			if (ConvertUtils.isEmpty(root))
				root = "/";
			else
				if (root.endsWith("/")== false)
				    root = root + "/";
			
			if (root.startsWith("/") == false)
				root = "/" + root;
			
			fillNames(ctx.getExternalContext(), 
					m_skinnedResourcesPaths, 
					root, root);
		}
		return m_skinnedResourcesPaths;
	}

	protected String getSkinnedResourcePath(FacesContext ctx, String name)
	{
		return getSkinnedResourcesPaths(ctx).get(name);
	}
	
	private void fillNames(ExternalContext ext, Map<String, String> names, String root, String path)
	{
		if (path.endsWith("/"))
		{
			// a missing directory yields no resource paths
			Set<String> subpaths = ext.getResourcePaths(path);
			if (subpaths == null)
				return;
			for (String subpath : subpaths)
			{
				fillNames(ext, names, root, subpath);
			}
		}
		else
		{
			// Stores the path minus the root, e.g. "/skins/css/a.css" under the key "css/a.css".
			names.put(path.substring(root.length()), path);
		}
	}
}
