/*
 * Looks up the ITaskSystem component from PortalSystem on each call and returns its voting
 * service; nothing is cached between calls.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingService;
import com.talrero.portal.system.PortalSystem;

public class TaskVotingServiceFactory {

    public static ITaskVotingService getVotingService() {

        ITaskSystem taskSystem = (ITaskSystem) PortalSystem.getComponentProvider(ITaskSystem.class);
        return taskSystem.getTaskVotingService();

    }

}
