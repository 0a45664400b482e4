/* Stand-in for the portal server's AggregationType (the host the code runs inside): called members only. */
package com.talrero.portal.service.task;

/** How a paged task search aggregates a field. */
public enum AggregationType
{
}
