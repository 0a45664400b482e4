/*
 * Wraps a partial view context so that its partial response writer is a CafPartialResponseWriter.
 * That writer forwards every call to the writer of the wrapped context and records the target id
 * between startUpdate and endUpdate. Renderers running inside an update can fetch the writer from
 * this context and ask getCurrentUpdateId which update their output lands in. The wrapper writer
 * is cached here and rebuilt whenever the wrapped context hands out a different writer.
 */
package com.talrero.caf.faces.context;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialResponseWriter;
import javax.faces.context.PartialViewContext;
import javax.faces.context.PartialViewContextWrapper;

/**
 * Partial view context whose partial response writer remembers the id of the
 * update it is writing, so renderers can tell which partial update their
 * markup goes into.
 */
public class CafPartialViewContextWrapper extends PartialViewContextWrapper
{
	protected final PartialViewContext m_wrapped;
	/**
	 * Cached wrapper, built lazily by getPartialResponseWriter and null until the first call.
	 */
	protected CafPartialResponseWriter m_writer;

	public CafPartialViewContextWrapper(final FacesContext context, final PartialViewContext wrapped)
	{
		m_wrapped = wrapped;
	}

	@Override
	public PartialViewContext getWrapped()
	{
		return m_wrapped;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PartialResponseWriter getPartialResponseWriter()
	{
		PartialResponseWriter writer = m_wrapped.getPartialResponseWriter();
		// Reuse holds only while the wrapped context returns the same writer instance; if it
		// returns a new one, a fresh wrapper replaces the old and the current update id starts
		// again as null.
		if (m_writer == null || m_writer.getWrapped() != writer)
		{
			m_writer = new CafPartialResponseWriter(writer);
		}
		return m_writer;
	}

	/**
	 * Partial response writer that keeps the id of the update being written.
	 */
	public static class CafPartialResponseWriter extends PartialResponseWriter
	{
		private final PartialResponseWriter m_wrappedWriter;
		private String m_currentUpdateId;

		public CafPartialResponseWriter(PartialResponseWriter wrapped)
		{
			// Handing the writer to the superclass lets the element and text methods not
			// overridden here reach it too; the field below keeps the same writer, typed as a
			// PartialResponseWriter, for the partial calls.
			super(wrapped);
			m_wrappedWriter = wrapped;
		}

		@Override
		public PartialResponseWriter getWrapped()
		{
			return m_wrappedWriter;
		}

		/**
		 * @return the id of the update being written, or null outside an update
		 */
		public String getCurrentUpdateId()
		{
			return m_currentUpdateId;
		}

		@Override
		public void startUpdate(String targetId) throws IOException
		{
			// Set before delegating, so the id is already visible even if the wrapped writer fails
			// in startUpdate.
			m_currentUpdateId = targetId;
			m_wrappedWriter.startUpdate(targetId);
		}

		@Override
		public void endUpdate() throws IOException
		{
			m_wrappedWriter.endUpdate();
			// Cleared only after the wrapped endUpdate returns; if it throws, the old id stays
			// set.
			m_currentUpdateId = null;
		}

		@Override
		public void startDocument() throws IOException
		{
			m_wrappedWriter.startDocument();
		}

		@Override
		public void endDocument() throws IOException
		{
			m_wrappedWriter.endDocument();
		}

		@Override
		public void startInsertBefore(String targetId) throws IOException
		{
			m_wrappedWriter.startInsertBefore(targetId);
		}

		@Override
		public void startInsertAfter(String targetId) throws IOException
		{
			m_wrappedWriter.startInsertAfter(targetId);
		}

		@Override
		public void endInsert() throws IOException
		{
			m_wrappedWriter.endInsert();
		}

		@Override
		public void updateAttributes(String targetId, java.util.Map<String, String> attributes) throws IOException
		{
			m_wrappedWriter.updateAttributes(targetId, attributes);
		}

		@Override
		public void delete(String targetId) throws IOException
		{
			m_wrappedWriter.delete(targetId);
		}

		@Override
		public void redirect(String url) throws IOException
		{
			m_wrappedWriter.redirect(url);
		}

		@Override
		public void startEval() throws IOException
		{
			m_wrappedWriter.startEval();
		}

		@Override
		public void endEval() throws IOException
		{
			m_wrappedWriter.endEval();
		}

		@Override
		public void startExtension(java.util.Map<String, String> attributes) throws IOException
		{
			m_wrappedWriter.startExtension(attributes);
		}

		@Override
		public void endExtension() throws IOException
		{
			m_wrappedWriter.endExtension();
		}

		@Override
		public void startError(String errorName) throws IOException
		{
			m_wrappedWriter.startError(errorName);
		}

		@Override
		public void endError() throws IOException
		{
			m_wrappedWriter.endError();
		}
	}
}
