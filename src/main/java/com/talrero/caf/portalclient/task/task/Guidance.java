package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;

/**
 * One entry of the expert list getTaskExpertList returns: a user and the weight of the advice.
 */
public class Guidance implements Serializable {
	private static final long serialVersionUID = 5032775906219531442L;

	public String userID;
	/**
	 * The score is carried as received, and this class enforces no range or ordering on it.
	 */
	public double score;

	public String getUserID() {
		return userID;
	}
	public void setUserID(String value) {
		this.userID = value;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double value) {
		this.score = value;
	}
}
