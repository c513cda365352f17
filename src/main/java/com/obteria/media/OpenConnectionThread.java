/*
 * Runs one HttpDataSource.open off the caller's thread and publishes its outcome in the results
 * map under sourceId, holding the semaphore shared with HttpDataSourceHandler, whose open polls
 * that map. Any exception becomes a map whose only key is "exception", so a poller still receives
 * a non-null entry on failure.
 */
package com.obteria.media;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

class OpenConnectionThread extends Thread {
	private static final String TAG = "OpenConnectionThread";
	private int sourceId;
	private HttpDataSource dataSource;
	private String url;
	private HashMap requestHeaders;
	private String cookie;
	private String body;
	private int connectTimeoutMillis;
	private Semaphore connectionLock;
	private HashMap results;

	public OpenConnectionThread(int sourceId, HttpDataSource dataSource, String url, HashMap requestHeaders,
			String cookie, String body, int connectTimeoutMillis, Semaphore connectionLock, HashMap results) {
		this.sourceId = sourceId;
		this.dataSource = dataSource;
		this.url = url;
		this.requestHeaders = requestHeaders;
		this.cookie = cookie;
		this.body = body;
		this.connectTimeoutMillis = connectTimeoutMillis;
		this.connectionLock = connectionLock;
		this.results = results;

	}

	@Override
	public void run() {
		HashMap result;
		try {
			result = dataSource.open(this.url, this.requestHeaders, this.cookie, this.body, this.connectTimeoutMillis);

		} catch (Exception e) {
			e.printStackTrace();
			result = new HashMap();
         result.put("exception", "Exception: " + e.toString());
			
		}
		try {
			// If interrupted while waiting, no result is stored, and the poller ends only by
			// timeout or cancel.
			connectionLock.acquire();
			try {
				results.put(sourceId, result);
			} finally {
				connectionLock.release();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
