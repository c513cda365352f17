/*
 * Models a series: its seasons, returned as a read-only view or a fresh empty list when unset, and
 * its link URI, empty when no link exists.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Serie extends Media {
	private List<Season> seasons;

	public Serie() {
		super(Content.ObjectType.SERIE);
	}		
	
	public List<Season> getSeasons() {
		return seasons == null ? new ArrayList<Season>() : Collections.unmodifiableList(seasons);
	}
	
	public String getUri() {
		return (link == null ? "" : link.getUri());
	}
}
