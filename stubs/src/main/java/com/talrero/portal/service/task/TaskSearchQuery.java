/* Stand-in for the portal server's task search query: the terms added to it plus every term its bean properties hold. */
package com.talrero.portal.service.task;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskSearchQuery implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<TaskSearchQueryTerm> m_terms = new ArrayList<TaskSearchQueryTerm>();
	protected String m_principalID;
	protected long m_invocationID;
	protected int m_maxResults = -1;
	protected boolean m_checkPermissions = true;

	public TaskSearchQuery()
	{
	}

	public TaskSearchQuery(TaskSearchQuery query)
	{
		if (query != null) {
			m_terms.addAll(query.m_terms);
			for (TaskSearchQueryTerm term : query.getPropertyTerms()) {
				if (!m_terms.contains(term)) {
					m_terms.add(term);
				}
			}
			m_principalID = query.m_principalID;
			m_invocationID = query.m_invocationID;
			m_maxResults = query.m_maxResults;
			m_checkPermissions = query.m_checkPermissions;
		}
	}

	public void addQueryTerm(String[] fields, String operator, Object value)
	{
		m_terms.add(new TaskSearchQueryTerm(fields, operator, value));
	}

	/**
	 * The added terms and the terms held in bean properties, leaving out terms with a null value.
	 */
	public TaskSearchQueryTerm[] getTerms()
	{
		List<TaskSearchQueryTerm> terms = new ArrayList<TaskSearchQueryTerm>();
		for (TaskSearchQueryTerm term : m_terms) {
			if (term.getValue() != null) {
				terms.add(term);
			}
		}
		for (TaskSearchQueryTerm term : getPropertyTerms()) {
			if (term.getValue() != null && !terms.contains(term)) {
				terms.add(term);
			}
		}
		return terms.toArray(new TaskSearchQueryTerm[terms.size()]);
	}

	private List<TaskSearchQueryTerm> getPropertyTerms()
	{
		List<TaskSearchQueryTerm> terms = new ArrayList<TaskSearchQueryTerm>();
		try {
			BeanInfo info = Introspector.getBeanInfo(getClass());
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (pd.getReadMethod() != null && TaskSearchQueryTerm.class.isAssignableFrom(pd.getPropertyType())) {
					TaskSearchQueryTerm term = (TaskSearchQueryTerm) pd.getReadMethod().invoke(this);
					if (term != null) {
						terms.add(term);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return terms;
	}

	public String getPrincipalID()
	{
		return m_principalID;
	}

	public void setPrincipalID(String principalID)
	{
		m_principalID = principalID;
	}

	public long getInvocationID()
	{
		return m_invocationID;
	}

	public void setInvocationID(long invocationID)
	{
		m_invocationID = invocationID;
	}

	public int getMaxResults()
	{
		return m_maxResults;
	}

	public void setMaxResults(int maxResults)
	{
		m_maxResults = maxResults;
	}

	public boolean getCheckPermissions()
	{
		return m_checkPermissions;
	}

	public void setCheckPermissions(boolean checkPermissions)
	{
		m_checkPermissions = checkPermissions;
	}
}
