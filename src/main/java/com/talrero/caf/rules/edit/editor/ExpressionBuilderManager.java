/*
 * Keeps a registry of expression builders grouped by category, each category holding builders
 * keyed by id in the order they were added, plus one default builder. A single shared instance
 * must be installed with setInstance before getInstance is called. Lookups on an unknown category
 * give an empty collection or null instead of failing.
 */
package com.talrero.caf.rules.edit.editor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExpressionBuilderManager {
    /**
     * Builders of one category, in registration order, plus the default one.
     */
    private static class BuilderInfo {
        Map<String, IExpressionBuilder> builders = new LinkedHashMap<String, IExpressionBuilder>();
        IExpressionBuilder defaultBuilder;
    }

    /**
     * Maps each category to its builders; an entry is created on the first addBuilder for that
     * category and is never removed.
     */
    private Map<String, BuilderInfo> buildersInfo = new HashMap<String, BuilderInfo>();

    /**
     * Application-scoped instance
     */
    private static ExpressionBuilderManager instance;

    public static ExpressionBuilderManager getInstance(){
        if(instance == null){
            // No manager is created on demand, so setInstance must have run first.
            throw new IllegalStateException("implementation was not set");
        }
        return instance;
    }

    public static void setInstance(ExpressionBuilderManager managerImpl){
        instance = managerImpl;
    }

    /**
     * 
     * @param category 
     * @return unmodifiable list of builders for requested category, empty list for unknown
     */
    public Collection<IExpressionBuilder> getBuilders(String category) {
        BuilderInfo builderInfo = buildersInfo.get(category);
        if(builderInfo != null){
            return Collections.unmodifiableCollection(builderInfo.builders.values());
        }

        // An unknown category yields an empty collection, which callers cannot add to.
        return Collections.checkedCollection(Collections.EMPTY_LIST, IExpressionBuilder.class);
    }

    public IExpressionBuilder getBuilder(String category, String id) {
        BuilderInfo builderInfo = buildersInfo.get(category);
        if(builderInfo != null){
            return builderInfo.builders.get(id);
        }
        return null;
    }

    public IExpressionBuilder getDefaultBuilder(String category) {
        BuilderInfo builderInfo = buildersInfo.get(category);
        if(builderInfo != null){
            return builderInfo.defaultBuilder;
        }
        return null;
    }

    public void addBuilder(IExpressionBuilder builder, boolean isDefault) {
        BuilderInfo builderInfo = buildersInfo.get(builder.getCategory());
        if(builderInfo == null){
            builderInfo = new BuilderInfo();
            buildersInfo.put(builder.getCategory(), builderInfo);
        }
        // A builder whose id is already present replaces the earlier one but keeps that builder's
        // original position in the LinkedHashMap.
        builderInfo.builders.put(builder.getId(), builder);
        // Passing false leaves any existing default in place, and the last builder added as
        // default wins.
        if(isDefault){
            builderInfo.defaultBuilder = builder;
        }
    }

}
