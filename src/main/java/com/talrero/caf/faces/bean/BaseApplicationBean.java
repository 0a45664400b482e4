/*
 * Base for application-scope beans that exposes the application message bundle as a content
 * provider and builds a journal logger on first use. getJournalLogger calls setLogger, which
 * creates the factory context if needed, then the factory, then a logger tied to the message
 * bundle, the thread's context class loader, the category and the subcategory. reloadJournalLogger
 * drops the cached logger so that the next getJournalLogger rebuilds it.
 */
package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;
import com.talrero.sc.logging.log4j2.logger.LoggerFactoryContext;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;
import com.talrero.sc.logging.log4j2.logger.WmLoggerFactory;

/**
 * Base class for all application-scope beans.
 *
 */
public class BaseApplicationBean extends BaseFacesBean
{
	// helpful for jlog
	protected String m_sCategory = "CAF_Application";
	/**
	 * Category and subcategory are read only when the logger is built, so changing them later has
	 * no effect until reloadJournalLogger is called.
	 */
	protected String m_sSubCat = "Project";

	// JLogger related
	protected LoggerFactoryContext m_LoggerFactoryContext = null;
	protected WmLoggerFactory m_LoggerFactory = null;
	protected WmJournalLogger m_JournalLogger = null;

	/**
	 * Return the application resource bundle.
	 *
	 * @return the resource bundle.
	 * @deprecated Use {@link #getApplicationResourcesProvider()} instead.
	 */
	@Deprecated
	public IContentProvider getApplicationResources()
	{
		return getApplicationResourcesProvider();
	}

	public ResourceBundleContentProvider getApplicationResourcesProvider()
	{
		// The bundle name comes from the faces application's configured message bundle; a null or
		// empty name yields the empty provider.
		String baseName = getFacesContext().getApplication().getMessageBundle();

		return getResourcesProvider(baseName);
	}

	protected void setJLogFactoryContext()
	{
		// The context is built from fixed values, so every bean that calls this gets the same
		// identifiers.
		String inId = "localhost:8080";
		String inType = "wmPortal.CAF";
		String inLoggerName = "webm.caf";

		m_LoggerFactoryContext = LoggerFactoryContext.getInstance(inId, inType, inLoggerName);
	}

	protected void setLogger()
	{
		if (null == m_LoggerFactoryContext)
			setJLogFactoryContext();

		m_LoggerFactory = WmLoggerFactory.getInstance(m_LoggerFactoryContext);
		String baseName = getFacesContext().getApplication().getMessageBundle();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		m_JournalLogger = m_LoggerFactory.create(baseName, loader, m_sCategory, m_sSubCat);
		// This debug line is written only once, when the logger is first built or rebuilt.
		m_JournalLogger.debug("JournalLogger Loaded.  Resource bundle: " + baseName);
	}

	public void setCategoryName(String sValue)
	{
		m_sCategory = sValue;
	}

	public String getCategoryName()
	{
		return m_sCategory;
	}

	public void setSubCategoryName(String sValue)
	{
		m_sSubCat = sValue;
	}

	public String getSubCategoryName()
	{
		return m_sSubCat;
	}

	public WmJournalLogger getJournalLogger()
	{
		if (null == m_JournalLogger)
			setLogger();

		return m_JournalLogger;
	}

	public void reloadJournalLogger()
	{
		// Clearing the field rather than rebuilding the logger here defers the cost until
		// getJournalLogger is next called.
		if (null == m_JournalLogger)
			return;
		else
			m_JournalLogger = null;
	}
}
