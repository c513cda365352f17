/*
 * Models a season, whose episodes come either from its own list or, when that list is empty, from
 * the episodes inside its bundles. getEpisodes and getEpisodeCount apply the same fallback, so the
 * count matches the returned list. getEpisodes also writes sort order and the bundled flag onto
 * the episode objects it returns.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Bundle;
import com.calvalin.illico.data.business.content.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Season extends Media {
	private Integer seasonNo;
	private List<Episode> episodes;
	/**
	 * Starts as an empty list, so the loops below iterate without a null check.
	 */
	private List<Bundle> bundles = new ArrayList<Bundle>();
	
	private Serie serie;

	public Season() {
		super(Content.ObjectType.SEASON);
	}
	
	
	/**
	 * Copies the season's own episodes. If there are none, it gathers every bundle's episodes,
	 * marks each as bundled, and numbers them across bundles. For example, bundles of 3 and 2
	 * episodes get sort orders 0 to 4. Each call rewrites sortOrder on the shared episode objects.
	 */
	public List<Episode> getEpisodes() {	
		List<Episode> episodes = new ArrayList<Episode>();
		if (this.episodes != null)
			episodes.addAll(this.episodes);
		
		int i = 0;
		if (episodes.size() == 0) {
			for (Bundle b : bundles) {
				for (Episode ep : b.getContents()) {
					ep.setEpisodeBundled(true);
					ep.setSortOrder(i++);					
				}
			}
			
			for (Bundle b : bundles)
			episodes.addAll(b.getContents());
		} else {
			for (Episode ep : episodes) {
				ep.setSortOrder(i++);	
			}
		}
		return Collections.unmodifiableList(episodes);
	}
	
	@SuppressWarnings("unused")
	private Episode createEpisodeFromBundle(Bundle b) {
		Episode e = new Episode();		
		e.setBundle(true);
		e.setTitle(b.getTitle());
		e.setPrice(b.getPrice());
		e.setSeasonNo(this.seasonNo);
		e.setOrderURI(b.getOrderURI());
		e.setAccessInfo(b.getAccessInfo());
		e.setRentalDuration(b.getRentalDuration());
		e.setLink(b.getLink());
		if (b.getContents().size() > 0) {
			Episode ep = b.getContents().get(0);
			e.setEpisodeNo(ep.getEpisodeNo());
			e.setRentalExpiration(ep.getRentalExpiration());
			e.setActions(ep.getActions());
		}
		return e;
	}	
	
	public Integer getSeasonNo() {
		return seasonNo;
	}
	
	public void setSeasonNo(Integer seasonNo) {
		this.seasonNo = seasonNo;
	}
	
	public String getUri() {
		return (link == null ? "" : link.getUri());
	}	
	
	/**
	 * Counts direct episodes, or, when there are none, the total episode count across all bundles.
	 */
	public int getEpisodeCount() {
		int size = episodes != null ? episodes.size() : 0;
		if (size == 0) {
			for (Bundle b : bundles) {
				size += b.getContents().size();
			}
		}
		
		return size;
	}	
	
	public Serie getSerie() {
		return serie;
	}
}
