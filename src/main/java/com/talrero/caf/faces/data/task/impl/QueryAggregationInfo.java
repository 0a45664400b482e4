package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.task.AggregationType;
import com.talrero.portal.service.task.IQueryAggregationInfo;

/**
 * 
 * Provide info for a Query in formation. Aggregated info concern the fields who is aggregated and the aggregation type (SUM, COUNT, etc...)
 *
 */
public class QueryAggregationInfo implements IQueryAggregationInfo {

    private final AggregationType aggregationType;
    private final String field;

    /**
     * Both arguments are required: a null or empty field or a null type fails at once with
     * IllegalArgumentException.
     */
    public QueryAggregationInfo(final String field, final AggregationType aggregationType) {
        if (!StringTools.notEmpty(field) || aggregationType == null) {
            throw new IllegalArgumentException("Arguments cannot be null or empty");
        }
        this.field = field;
        this.aggregationType = aggregationType;
    }

    @Override
    public AggregationType getAggregationType() {
        return aggregationType;
    }

    @Override
    public String getField() {
        return field;
    }

    @Override
    public String toString() {
        return String.format("QueryAggregationInfo [field=%s, aggregationType=%s]", field, aggregationType);
    }
}
