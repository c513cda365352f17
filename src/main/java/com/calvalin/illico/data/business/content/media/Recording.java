/*
 * Models a saved or in-progress recording: series and episode identity, start and end times,
 * definition, recording status, the terminal that holds it, and whether it was viewed. Its current
 * start time, required by Recordable, is simply the recording's start time.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Content;

public class Recording extends Recordable {
	public Recording() {
		super(Content.ObjectType.RECORDING);
	}

	/**
	 * Whether the user has watched the recording; null when the data does not say.
	 */
	public enum ViewStatus {
		NOT_VIEWED, VIEWED
	}

	/**
	 * Lifecycle of a recording, from capture in progress to saved, or failed.
	 */
	public enum StatusType {
		IN_PROGRESS, SAVED, RECORD_ERROR
	}

	private String recordingId;
	private String seriesId;
	private String seriesTitle;
	private Integer seasonNo;
	private Integer episodeNo;
	private String startTime;
	private String endTime;
	private String definition;
	private StatusType status;
	/**
	 * Terminal ID and name identify the device holding the recording; both read back as empty
	 * strings when unset.
	 */
	private String terminalId;
	private String terminalName;
	private ViewStatus viewStatus;
	private boolean platformAvailable;

	/**
	 * Goes through getStartTime, so an unset start time yields an empty string here too.
	 */
	public String getCurrentStartTime() {
		return getStartTime();
	}
	
	public boolean isPlatformAvailable() {
		return platformAvailable;
	}

	public String getRecordingId() {
		return (recordingId == null ? "" : recordingId);
	}

	public String getSeriesId() {
		return (seriesId == null ? "" : seriesId);
	}

	public String getSeriesTitle() {
		return (seriesTitle == null ? "" : seriesTitle);
	}

	public Integer getSeasonNo() {
		return seasonNo;
	}

	public Integer getEpisodeNo() {
		return episodeNo;
	}

	public String getStartTime() {
		return (startTime == null ? "" : startTime);
	}

	public String getEndTime() {
		return (endTime == null ? "" : endTime);
	}

	public String getDefinition() {
		return (definition == null ? "" : definition);
	}

	public StatusType getStatus() {
		return status;
	}

	public String getTerminalId() {
		return (terminalId == null ? "" : terminalId);
	}

	public String getTerminalName() {
		return (terminalName == null ? "" : terminalName);
	}

	public ViewStatus getViewStatus() {
		return viewStatus;
	}
}
