/* Stand-in for the portal server's IQueryAggregationInfo (the host the code runs inside): called members only. */
package com.talrero.portal.service.task;

/** A field of a task search and how to aggregate it. */
public interface IQueryAggregationInfo
{
	AggregationType getAggregationType();

	String getField();
}
