/*
 * Models one episode of a series: season and episode numbers, parent series, season and bundle
 * titles, and two bundle flags. Marking the episode as a bundle retypes it as BUNDLE content.
 * After that, getOrderURI returns the episode's own orderURI field instead of the inherited
 * lookup.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Content;

public class Episode extends Media {
	private Integer episodeNo;
	private Integer seasonNo;
	private boolean bundle;
	private boolean isEpisodeBundled;
	
	private Serie serie;
	private String seasonTitle;
	private String bundleTitle;

	public Episode() {
		super(Content.ObjectType.EPISODE);
	}

	public Integer getEpisodeNo() {
		return episodeNo;
	}
	
	public void setEpisodeNo(Integer episodeNo) {
		this.episodeNo = episodeNo;
	}
	
	public Integer getSeasonNo() {
		return seasonNo;
	}
	
	public void setSeasonNo(Integer seasonNo) {
		this.seasonNo = seasonNo;
	}
	
	public boolean isBundle() {
		return bundle;
	}
	
	/**
	 * Only a true value changes the object type; passing false later leaves an earlier BUNDLE type
	 * in place.
	 */
	public void setBundle(boolean bundle) {
		this.bundle = bundle;
		if (bundle) {
			super.setObjectType(ObjectType.BUNDLE);
		}
	}
	
	public boolean isEpisodeBundled() {
		return isEpisodeBundled;
	}
	
	public void setEpisodeBundled(boolean isEpisodeBundled) {
		this.isEpisodeBundled = isEpisodeBundled;
	}	
	
	public String getOrderURI() {
		// Bundles read the field directly, with null mapped to an empty string.
		if (isBundle()) {
			return (orderURI == null ? "" : orderURI);
		} else {
			return super.getOrderURI();
		}
	}
	
	public String getExpires() {		
		return (expires == null ? "" : expires);
	}
	
	public Serie getSerie() {
		return serie;
	}	
	
	public String getSeasonTitle() {
		return (seasonTitle == null ? "" : seasonTitle);
	}
	
	public String getBundleTitle() {
		return bundleTitle;
	}
}
