/*
 * Holds one snapshot of a recalculation, returned by getRecalculationStatus: the task type,
 * whether it is running or has failed, when it started, three task counts, a progress value and
 * two time values. Each value is a plain field with its own getter and setter, and the second
 * constructor sets all ten at once.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

public class RecalculationStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	
	/**
	 * Leaves both flags false, the counts and times zero, and the task type and start time null,
	 * so they can be filled in through the setters.
	 */
	public RecalculationStatus()
	{
		super();
	}	
	
	/**
	 * Arguments are stored in the order declared; the first one, taskType, goes into the
	 * taskTypeID field.
	 */
	public RecalculationStatus(String taskType, boolean isRecalculating,
			boolean isFailed, Date startTime, long totalTaskCount,
			long votableTaskCount, long processedTaskCount,
			int recalculationProgress, int elapsedTime, int remainingTime) 
	{
		super();
		this.taskTypeID = taskType;
		this.isRecalculating = isRecalculating;
		this.isFailed = isFailed;
		this.startTime = startTime;
		this.totalTaskCount = totalTaskCount;
		this.votableTaskCount = votableTaskCount;
		this.processedTaskCount = processedTaskCount;
		this.recalculationProgress = recalculationProgress;
		this.elapsedTime = elapsedTime;
		this.remainingTime = remainingTime;
	}
	
	private String taskTypeID; 
	public String getTaskTypeID() 
	{
		return taskTypeID;
	}
	public void setTaskTypeID(String taskTypeID) 
	{
		this.taskTypeID = taskTypeID;
	}
	
	private boolean isRecalculating;
	public boolean isRecalculating() 
	{
		return isRecalculating;
	}
	public void setRecalculating(boolean isRecalculating) 
	{
		this.isRecalculating = isRecalculating;
	}
	
	private boolean isFailed;
	public boolean isFailed() 
	{
		return isFailed;
	}
	public void setFailed(boolean isFailed) 
	{
		this.isFailed = isFailed;
	}
	
	/**
	 * The getter and setter share the caller's Date object, so changing that Date later also
	 * changes this status.
	 */
	private Date startTime;
	public Date getStartTime() 
	{
		return startTime;
	}
	public void setStartTime(Date startTime) 
	{
		this.startTime = startTime;
	}
	
	/**
	 * The three counts are independent longs; nothing here checks that the votable or processed
	 * counts stay within the total.
	 */
	private long totalTaskCount;
	
	public long getTotalTaskCount() 
	{
		return totalTaskCount;
	}
	public void setTotalTaskCount(long totalTaskCount) 
	{
		this.totalTaskCount = totalTaskCount;
	}
	
	private long votableTaskCount;
	
	public long getVotableTaskCount() 
	{
		return votableTaskCount;
	}
	public void setVotableTaskCount(long votableTaskCount) 
	{
		this.votableTaskCount = votableTaskCount;
	}
	
	private long processedTaskCount;
	
	public long getProcessedTaskCount() 
	{
		return processedTaskCount;
	}
	public void setProcessedTaskCount(long processedTaskCount) 
	{
		this.processedTaskCount = processedTaskCount;
	}

	/**
	 * An int stored as given; the class neither computes it from the counts nor bounds it.
	 */
	private int recalculationProgress;	 
	
	public int getRecalculationProgress() 
	{
		return recalculationProgress;
	}
	
	public void setRecalculationProgress(int recalculationProgress) 
	{
		this.recalculationProgress = recalculationProgress;
	}
	
	private int elapsedTime;
	
	public int getЕlapsedTime() 
	{
		return elapsedTime;
	}
	public void setЕlapsedTime(int elapsedTime) 
	{
		this.elapsedTime = elapsedTime;
	}
	
	private int remainingTime;
	public int getRemainingTime() 
	{
		return remainingTime;
	}
	public void setRemainingTime(int remainingTime) 
	{
		this.remainingTime = remainingTime;
	}	
}
