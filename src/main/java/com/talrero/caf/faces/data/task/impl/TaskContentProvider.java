/*
 * Binds the abstract task content provider to the shared task service provider from
 * TaskServiceProviderFactory and leaves the rest to subclasses.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.task.ITaskServiceProvider;

public abstract class TaskContentProvider extends AbstractTaskContentProvider {

    private static final long   serialVersionUID = 1L;

    @Override
    protected ITaskServiceProvider getTaskServiceProvider() {
        return TaskServiceProviderFactory.getTaskServiceProvider();
    }


}
