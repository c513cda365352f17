/*
 * One scheduled program on a live channel, with start time, end time and program ID, each read
 * back as an empty string when unset.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Content;

public class LinearProgram extends Media {
	private String startTime;
	private String endTime;
	private String programId;

	public LinearProgram() {
		super(Content.ObjectType.LINEAR_PROGRAM);
	}
	
	public String getStartTime() {
		return (startTime == null ? "" : startTime);
	}
	
	public String getEndTime() {
		return (endTime == null ? "" : endTime);
	}
	
	public String getProgramId() {
		return (programId == null ? "" : programId);
	}
}
