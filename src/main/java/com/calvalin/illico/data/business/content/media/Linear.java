/*
 * Models a live channel: the program now airing, its start time, the seconds left in it, and its
 * program schedule. getOrderURI scans the inherited actions for a play-channel action.
 * getEndTimeInMillis turns the remaining seconds into an absolute end time on the device clock.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Linear extends Recordable {
	private String currentProgramId;
	private String currentStartTime;
	private Integer remainingSeconds;
	private boolean onAir;
	private List<LinearProgram> programs;
	private Integer seasonNo;

	public Linear() {
		super(Content.ObjectType.LINEAR);
	}
	
	public String getCurrentProgramId() {
		return (currentProgramId == null ? "" : currentProgramId);
	}
	
	public String getCurrentStartTime() {
		return (currentStartTime == null ? "" : currentStartTime);
	}
	
	public Integer getRemainingSeconds() {
		return remainingSeconds;
	}
	
	public boolean isOnAir() {
		return onAir;
	}
	
	/**
	 * When no schedule is set this returns a fresh mutable empty list; otherwise it returns a
	 * read-only view.
	 */
	public List<LinearProgram> getLinearPrograms() {
		return programs == null ? new ArrayList<LinearProgram>() : Collections.unmodifiableList(programs);		
	}	
	
	/**
	 * Returns the URI of the first action flagged as play-channel platform, or an empty string
	 * when actions are null or none match.
	 */
	public String getOrderURI() {
		if (getActions() != null) {
			for (Action action : getActions()) {
				if (action.isPlayChannelPlatform()) {
					return action.getUri();
				}
			}
		}
		return "";		
	}
	
	/**
	 * For example, 90 remaining seconds become 90000 ms added to System.currentTimeMillis(); null
	 * when the remaining time is unknown.
	 */
	public Long getEndTimeInMillis() {
		Integer remainingSeconds = getRemainingSecondsInMillis();
		if (remainingSeconds != null) {
			return remainingSeconds.longValue() + System.currentTimeMillis();
		} else {
			return null;
		}
	}
	
	private Integer getRemainingSecondsInMillis() {
		return (remainingSeconds == null ? null : (remainingSeconds*1000));
	}

	public Integer getSeasonNo() {
		return seasonNo;
	}	
}
