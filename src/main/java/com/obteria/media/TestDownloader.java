/*
 * Wraps an ActiveCloakContentManager built from the given agent. Only queueDownload takes the
 * remote url. Every other per-download method scans the manager's active downloads, matches its
 * argument against each entry's local file, and reads that entry or acts on it through the entry's
 * remote url. Manager failures reach the caller as ActiveCloakException.
 */
package com.obteria.media;

import java.util.Collection;
import java.util.Iterator;

public class TestDownloader {
	
	private ActiveCloakAgent agent;
	private ActiveCloakContentManager contentManager;
	
	public TestDownloader(ActiveCloakAgent agent) {
		// If the content manager cannot be created, the trace is printed and construction fails
		// with an unchecked exception.
		try {
			this.agent = agent;
			contentManager = new ActiveCloakContentManager(this.agent);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Content manager could not be created", e);
		}
	}
	
	/**
	 * Delegates directly to the manager, with no lookup.
	 */
	public void cancelAllDownloads() throws ActiveCloakException {
		contentManager.cancelAllDownloads();
	}
	
	/**
	 * The argument is compared with each active download's local file. Every match is cancelled by
	 * its remote url, so duplicate matches are all cancelled, and no match does nothing.
	 */
	public void cancelDownload(String url) throws ActiveCloakException {
		Collection<ActiveCloakContentInfo> downloads = (Collection<ActiveCloakContentInfo>) contentManager.getActiveDownloads();
		Iterator<ActiveCloakContentInfo> it = downloads.iterator();
		while (it.hasNext()) {
			ActiveCloakContentInfo c = it.next();
			if (c.getLocalFile().equals(url)) {
				contentManager.cancelDownload(c.getUrl());
			}
		}
	}
	
	/**
	 * Returns the percentage of the first matching active download, or 0 when none matches, so a
	 * file that is no longer active also reads as 0.
	 */
	public float getPercentComplete(String url) {
		Collection<ActiveCloakContentInfo> downloads = (Collection<ActiveCloakContentInfo>) contentManager.getActiveDownloads();
		Iterator<ActiveCloakContentInfo> it = downloads.iterator();
		while (it.hasNext()) {
			ActiveCloakContentInfo c = it.next();
			if (c.getLocalFile().equals(url)) {
				return c.getPercentComplete();
			}
		}
		return 0;
	}
	
	/**
	 * The loop does not stop at a match: with several matches, the size of the last one is
	 * returned, and 0 is returned when none matches.
	 */
	public long getTotalFileSize(String url) {
		Collection<ActiveCloakContentInfo> downloads = (Collection<ActiveCloakContentInfo>) contentManager.getActiveDownloads();
		Iterator<ActiveCloakContentInfo> it = downloads.iterator();
		long totalFileSize = 0;
		while (it.hasNext()) {
			ActiveCloakContentInfo c = it.next();
			if (c.getLocalFile().equals(url)) {
				totalFileSize = c.getTotalSize();
			}
		}
		return totalFileSize;
	}

	// A file that is no longer among the active downloads counts as completed
	public boolean isCompleted(String url) {
		Collection<ActiveCloakContentInfo> downloads = (Collection<ActiveCloakContentInfo>) contentManager.getActiveDownloads();
		Iterator<ActiveCloakContentInfo> it = downloads.iterator();
		while (it.hasNext()) {
			ActiveCloakContentInfo c = it.next();
			if (c.getLocalFile().equals(url)) {
				return c.getDownloadState() == ActiveCloakContentInfo.ActiveCloakDownloadState.COMPLETED;
			}
		}
		return true;
	}

	/**
	 * True only for a matching active download in the PAUSED state; an unknown file gives false.
	 */
	public boolean isPaused(String url) {
		Collection<ActiveCloakContentInfo> downloads = (Collection<ActiveCloakContentInfo>) contentManager.getActiveDownloads();
		Iterator<ActiveCloakContentInfo> it = downloads.iterator();
		while (it.hasNext()) {
			ActiveCloakContentInfo c = it.next();
			if (c.getLocalFile().equals(url)) {
				return c.getDownloadState() == ActiveCloakContentInfo.ActiveCloakDownloadState.PAUSED;
			}
		}
		return false;
	}

	/**
	 * Pauses every matching download through its remote url; with no match, nothing changes.
	 */
	public void pauseDownload(String url) throws ActiveCloakException {
		Collection<ActiveCloakContentInfo> downloads = (Collection<ActiveCloakContentInfo>) contentManager.getActiveDownloads();
		Iterator<ActiveCloakContentInfo> it = downloads.iterator();
		while (it.hasNext()) {
			ActiveCloakContentInfo c = it.next();
			if (c.getLocalFile().equals(url)) {
				contentManager.pauseDownload(c.getUrl());
			}
		}
	}
	
	/**
	 * Passes every argument straight to the manager and returns its result.
	 */
	public boolean queueDownload(String url, ActiveCloakUrlType urlType, String localFile, long routingId, String drmToken) throws ActiveCloakException {
		return contentManager.queueDownload(url, urlType, localFile, routingId, drmToken);
	}
	
	/**
	 * Resumes each matching download by its remote url, using the same lookup as pause and cancel.
	 */
	public void resumeDownload(String url) throws ActiveCloakException {
		Collection<ActiveCloakContentInfo> downloads = (Collection<ActiveCloakContentInfo>) contentManager.getActiveDownloads();
		Iterator<ActiveCloakContentInfo> it = downloads.iterator();
		while (it.hasNext()) {
			ActiveCloakContentInfo c = it.next();
			if (c.getLocalFile().equals(url)) {
				contentManager.resumeDownload(c.getUrl());
			}
		}
	}

	public void startDownloader(String routingId) throws ActiveCloakException {
		contentManager.startDownloader(routingId);
	}
	
	/**
	 * Stops the manager's downloader; any ActiveCloakException goes to the caller.
	 */
	public void stopDownloader() throws ActiveCloakException {
		contentManager.stopDownloader();
	}
}
