/*
 * Turns a search query into a text search state string and back by Java-serializing it,
 * Base64-encoding the bytes and putting MARKER in front. toSearchStateString first strips a clone
 * of fields that the given options say are absent. populateFromSearchStateString decodes marked
 * strings through a class-restricting object stream and copies the query fields over, and it hands
 * unmarked strings to the superclass format. The nested stream's top_level flag ties its two
 * overrides together: the first class it resolves must be this query class, and every later class
 * must pass isFieldType.
 */
package com.talrero.caf.faces.search.query;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.render.util.Base64;
import com.talrero.caf.faces.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class SerializableSearchQuery extends WmCommonSearch65xSearchQuery implements Serializable
{
	private static final long	serialVersionUID	= -6791948157957737971L;
	/**
	 * Prefix that tells the serialized form apart from the superclass's string format; it is
	 * stripped before Base64 decoding.
	 */
	protected static final String MARKER = "__b64__:";
	
	protected boolean m_activeVoting = false;
	
	public SerializableSearchQuery()
	{
	}
	
	public boolean isActiveVoting()
    {
		return m_activeVoting;
    }

	public void setActiveVoting(boolean activeVoting)
    {
	    this.m_activeVoting = activeVoting;
    }

	/**
	 * clear() runs first, so an empty string, or a stream whose class is rejected, leaves the
	 * query empty.
	 */
	@Override
	public void populateFromSearchStateString(String searchStateString)
	{
		// Clear whatever is in here first...
		clear();
	
		if (StringTools.isEmpty(searchStateString))
			return;
	
		if (searchStateString.startsWith(MARKER)) {
			ObjectInputStream objInStream = null;
			try {
                objInStream = new ThreadContextClassLoaderObjectInputStream(
                		new ByteArrayInputStream(
                				Base64.decode(
                						searchStateString.substring(MARKER.length()).getBytes())));
                // deserialize the object
                ISearchQuery searchQuery = (ISearchQuery) objInStream.readObject();
                // Only these fields are copied from the decoded object; any other state it holds
                // is dropped.
                this.setInvocationID(searchQuery.getInvocationID());
                this.setMaxResults(searchQuery.getMaxResults());
                this.setKeywordsField(searchQuery.getKeywordsField());
                this.setRefineFields(searchQuery.getRefineFields());
                this.setUseOrCondition(searchQuery.getUseOrCondition());
                // m_activeVoting is not part of ISearchQuery, so it can only be read from a
                // decoded object of this class.
                if (searchQuery instanceof SerializableSearchQuery)
                {
                	SerializableSearchQuery serializableSearchQuery = (SerializableSearchQuery) searchQuery;
                	this.m_activeVoting = serializableSearchQuery.m_activeVoting;
                }
            }
			catch (final ClassNotFoundException cne)
			{
				// resolveClass signals a rejected class with ClassNotFoundException, so such
				// strings are logged and ignored. Every other decoding or cast failure is rethrown
				// unchecked below.
				LogUtils.log(LogUtils.LEVEL_WARN, "not supported DynamicSearchQueryTerm", cne);
			}
			catch (final Exception ioe)
			{
				throw new RuntimeException(ioe);
			}
			finally
			{
				if (objInStream != null)
					try
					{
						objInStream.close();
					}
					catch (final IOException e1)
					{
						LogUtils.log(LogUtils.LEVEL_DEBUG, e1.getMessage(), e1);
					}
			}
		}
		else
		{
			super.populateFromSearchStateString(searchStateString);
		}
	}

	@Override
	public String toSearchStateString(final ISearchStateOptions searchStateOptions)
	{
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ObjectOutputStream objOutStream = null;
		try {
			// Works on a clone so that removing fields for the output never changes this query.
			final SerializableSearchQuery copy = (SerializableSearchQuery) clone();

			if (!searchStateOptions.isKeywordsFieldAvailable())
				copy.setKeywordsField(null);

			// maxResults is kept only when the field is available and a limit is wanted. In that
			// case the options' value replaces the query's own.
			if (!searchStateOptions.isMaxResultsFieldAvailable() || searchStateOptions.isNoMaxResults())
				copy.setMaxResults(null);
			else
				copy.setMaxResults(searchStateOptions.getMaxResults());
			
			// The OR flag is kept only when its field is available and the search is refined or
			// advanced; a plain search always writes null.
			if (!searchStateOptions.isUseOrConditionFieldAvailable() ||
			    !(searchStateOptions.isRefinedSearch() || searchStateOptions.isAdvancedSearch()))
			{
				copy.setUseOrCondition(null);
			}

			objOutStream = new ObjectOutputStream(outStream);
			objOutStream.writeObject(copy);
			objOutStream.flush();
		}
		catch (final Exception cnse)
		{
			throw new RuntimeException(cnse);
		}
		finally
		{
			if (objOutStream != null)
				try
				{
					objOutStream.close();
				}
				catch (final IOException e)
				{
					LogUtils.log(LogUtils.LEVEL_DEBUG, e.getMessage(), e);
				}
		}

		// Gives MARKER plus Base64 of the serialized clone, the exact form
		// populateFromSearchStateString checks for with startsWith.
		final StringBuffer buffer = new StringBuffer(MARKER);
		buffer.append(new String(Base64.encode(outStream.toByteArray())));
		return buffer.toString();
	}
	
	/**
	 * One-shot stream: top_level changes after the first resolved class, so an instance decodes
	 * only one query.
	 */
	protected static class ThreadContextClassLoaderObjectInputStream extends ObjectInputStream
	{
		protected ClassLoader m_classLoader;
	
		@SuppressWarnings("hiding")
		private boolean top_level = true;

	    public ThreadContextClassLoaderObjectInputStream(InputStream in) throws IOException, StreamCorruptedException
	    {
	        super(in);
	        // With no context loader, m_classLoader stays null, and both overrides fall back to
	        // this class's loader.
	        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
	        if (cl != null)
	            m_classLoader = cl;
	    }
	
	    /**
	     * Fix up the Class descriptor for the input stream.
	     * We use the Class object from the class loader to determine the serial version id
	     * in case the class has been updated.
	     */
	    @Override
		protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
	    {
	    	final ObjectStreamClass classDesc = super.readClassDescriptor();
	    	// A foreign first class is passed through unchanged, so resolveClass can reject it by
	    	// name.
	    	if (top_level && !classDesc.getName().equals(SerializableSearchQuery.class.getName()))
	    		return classDesc;
	    	try {
	    		final ObjectStreamClass currClassDesc = ObjectStreamClass.lookup(Class.forName(classDesc.getName()));
	    		
	    		// If the stream's serialVersionUID differs from the local class's, the local
	    		// descriptor is returned. The UID check then compares the local class with itself,
	    		// so data written by an older build still loads.
	    		if (currClassDesc != null && classDesc.getSerialVersionUID() != currClassDesc.getSerialVersionUID())
	    		{
	    			return currClassDesc;
	    		}
	    	}
	    	catch (ClassNotFoundException e)
	    	{
	    	}
	    	return classDesc;
	    }

	    /**
	     * readClassDescriptor runs before this for each class, so top_level is still true while
	     * the outermost descriptor is read and resolved.
	     */
	    @Override
		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {

	    	// Only allow deserializing class SerializableSearchQuery, and inside it only the types its fields hold
	    	if (top_level && !desc.getName().equals(SerializableSearchQuery.class.getName())
	    			|| !top_level && !isFieldType(Class.forName(desc.getName(), false, m_classLoader != null ? m_classLoader : SerializableSearchQuery.class.getClassLoader())))
	    	{
        		throw new ClassNotFoundException("Unsupported Class: " + desc.getName());
	    	}
	    	// Any class resolved after the first belongs to the query's field values.
	    	top_level = false;
			
	        try {
	        	// The context loader is tried first. If it cannot find the class, the default
	        	// resolution below is used.
	        	if (m_classLoader != null)
	        	{
	                String name = desc.getName();
	                return Class.forName(name, true, m_classLoader);
	        	}
	        }
	        catch (ClassNotFoundException e)
	        {
	        }


	        return super.resolveClass(desc);
	    }

	    /**
	     * The query's own classes, and what its fields and refine field values hold: numbers, strings,
	     * booleans, dates, arrays, java.util collections and maps, and search terms.
	     */
	    private static boolean isFieldType(Class<?> type)
	    {
	    	// Arrays are judged by their innermost element type, so String[][] is checked as
	    	// String.
	    	while (type.isArray())
	    		type = type.getComponentType();
	    	// Accepts primitives, types the query class is assignable to, and search term types.
	    	// It also accepts java.* numbers, String, Boolean, Character and Date types, and
	    	// java.util collections and maps.
	    	return type.isPrimitive() || type.isAssignableFrom(SerializableSearchQuery.class) || IDynamicSearchQueryTerm.class.isAssignableFrom(type)
	    			|| type.getName().startsWith("java.") && (Number.class.isAssignableFrom(type) || type == String.class || type == Boolean.class
	    			|| type == Character.class || Date.class.isAssignableFrom(type))
	    			|| type.getName().startsWith("java.util.") && (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type));
	    }
	}
}
