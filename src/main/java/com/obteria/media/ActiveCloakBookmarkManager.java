/*
 * Opens a native bookmark store for a package name in the constructor and keeps its handle in
 * bookmarkId, where 0 means the open failed or close was called. Bookmarks come back as text and
 * are parsed by plain substring searches for the ContentId, Duration and Position keys.
 */
package com.obteria.media;

import java.io.IOException;
import java.util.ArrayList;

public class ActiveCloakBookmarkManager {
	private ActiveCloakAgent agent = null;
	private NativeCore store;		
	/**
	 * Becomes 0 after a failed open or after close; the delete methods and getBookmark then do
	 * nothing.
	 */
	private int bookmarkId = 0;
	public class ActiveCloakBookmark {
		public String contentId;
		public long position;
		public long duration;
	}
	
	public ActiveCloakBookmarkManager(ActiveCloakAgent agent, String callerPackageName) {
		
		this.agent = agent;
		store = new NativeCore();
		try {
			// An exception here is only printed, which leaves the handle at 0.
			bookmarkId = store.openBookmarkStore(callerPackageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text between key and the first endtag after it: key "Position": with endtag } on
	 * {"Duration":90,"Position":12} gives "12". A missing key makes indexOf return -1, and
	 * substring then throws.
	 */
	private String extractValue(String input, String key, String endtag) {
		String value = input.substring(input.indexOf(key));
		int posEndTag = value.indexOf(endtag);
		value = value.substring(key.length(), posEndTag);
		return value;
	}

	public void close() throws ActiveCloakException {
		if(bookmarkId != 0)
			store.closeBookmarkStore(bookmarkId);
		bookmarkId = 0;
	}

	public void deleteAllBookmarks() throws ActiveCloakException, IOException {
		if(bookmarkId != 0)
			store.deleteAllBookmarks(bookmarkId);
	}

	public void deleteBookmark(String contentId) throws ActiveCloakException, IOException {
		if(bookmarkId != 0)
			store.deleteBookmark(contentId, bookmarkId);
	}

	/**
	 * return all the bookmarks.return null if not exist.
	 */
	public ActiveCloakBookmark[] getAllBookmarks() throws ActiveCloakException, IOException {
		ArrayList<ActiveCloakBookmark> arrBookmarkList = new ArrayList<ActiveCloakBookmark>();
		String input = null;
		ActiveCloakBookmark[] bookmarks = null;
		
		input = store.getAllBookmarks(bookmarkId);
		if(input != null)
		{
			while(input != null) {
				ActiveCloakBookmark bookmark = new ActiveCloakBookmark();
	
				// Values are parsed as int and then widened to long, so a number outside int range
				// throws.
				long position = Integer.parseInt(extractValue(input, "\"Position\":", "}"));
				long duration = Integer.parseInt(extractValue(input, "\"Duration\":", ","));
				// Surrounding quotes are removed: "\"ContentId\":\"abc\"," gives "abc".
				String contentId = extractValue(input, "\"ContentId\":", ",");
				if(contentId.length() >= 2 && contentId.startsWith("\"") && contentId.endsWith("\""))
					contentId = contentId.substring(1, contentId.length() - 1);
				if(duration != 0 && contentId != null){
					bookmark.contentId = contentId;
					bookmark.duration = duration;
					bookmark.position = position;
					arrBookmarkList.add(bookmark);
				}
				// The +2 skips the closing brace and its separator: in
				// [{"ContentId":"a",...},{"ContentId":"b",...}] the remainder starts at the second
				// brace, where the key sits at index 1, so the loop continues.
				int ind = input.indexOf("}");
				if(ind > 0) {
					input = input.substring(ind + 2);
					if (input.indexOf("\"ContentId\":") <= 0)
						input = null;
				}
			}
			bookmarks = new ActiveCloakBookmark[arrBookmarkList.size()];
			arrBookmarkList.toArray(bookmarks);
		}
		return bookmarks;
	}

	public ActiveCloakBookmark getBookmark(String contentId) throws ActiveCloakException, IOException {
		ActiveCloakBookmark bookmark = new ActiveCloakBookmark();
		String item = null;
		
		if(contentId != null && bookmarkId != 0){
			bookmark.contentId = contentId;
			item = store.getBookmark(contentId, bookmarkId);
			if(item != null)
			{
				long position = Integer.parseInt(extractValue(item, "\"Position\":", "}"));
				long duration = Integer.parseInt(extractValue(item, "\"Duration\":", ","));
				// A zero duration leaves position and duration at 0; the returned object is never
				// null.
				if(duration != 0){
					bookmark.position = position;
					bookmark.duration = duration;
				}
			}
		}
		return bookmark;
	}

	public void setBookmark(String contentId, long playheadPosition, long capacityMB) throws ActiveCloakException, IOException {
		store.setBookmark(contentId, playheadPosition, capacityMB, bookmarkId);
	}

}
