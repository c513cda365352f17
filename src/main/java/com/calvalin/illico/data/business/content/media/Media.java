/*
 * Shared base for all playable or orderable content: titles, people, languages, ratings, price,
 * rental data, channel and provider. Most string getters turn null into an empty string. List
 * getters return a read-only view, or a fresh empty list when unset, so callers never get null
 * lists. getPreviewURI and getSource derive display values from the inherited actions, the vsda
 * flag, the channel name and the provider.
 */
package com.calvalin.illico.data.business.content.media;

import android.content.Context;
import android.text.TextUtils;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.AlternateContents;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.data.business.content.provider.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Media extends Content {
	private Provider provider;
	/**
	 * Nullable; isThreePlatforms reports null as false.
	 */
	protected Boolean threePlatforms;
	protected String rating;
	private Integer lengthInMinutes;
	private String genre;
	private Float price;
	private String publication;
	private Integer released;
	protected String title;
	protected String titleOriginal;
	private String channelName;
	private String channelLogo;
	private boolean rented;
	private Integer rentalDuration;
	private String rentalExpiration;
	private boolean diffusionGrandPublic;
	private boolean vsda;
	
	private Imdb imdb;
	private Cinoche cinoche;
	private AlternateContents alternateContents;
	
	protected String expires;
	protected String langOriginal;
	/**
	 * Raw lists as set on the object; read them through the getters, which never return null.
	 */
	protected List<Person> actors;
	protected List<Person> directors;
	protected List<Person> externalLinks;
	protected List<String> langGroup;

	public Media(Content.ObjectType objectType) {
		super(objectType);
	}
	
	public String getTitle() {
		return (title == null ? "" : title);
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitleOriginal() {
		return (titleOriginal == null ? "" : titleOriginal);
	}

	public void setTitleOriginal(String titleOriginal) {
		this.titleOriginal = titleOriginal;
	}	

	/**
	 * Callers cannot modify the stored list through this view, but the empty fallback is a new
	 * mutable list each call.
	 */
	public List<Person> getActors() {
		return actors == null ? new ArrayList<Person>() : Collections.unmodifiableList(actors);
	}	
	
	public List<Person> getDirectors() {
		return directors == null ? new ArrayList<Person>() : Collections.unmodifiableList(directors);
	}	
	
	public List<Person> getExternalLinks() {
		return externalLinks == null ? new ArrayList<Person>() : Collections.unmodifiableList(externalLinks);
	}	
	
	public List<String> getLangGroup() {
		return langGroup == null ? new ArrayList<String>() : Collections.unmodifiableList(langGroup);
	}	
	
	public String getExpires() {
		return (expires == null ? "" : expires);
	}	
	
	public boolean isThreePlatforms() {
		return (threePlatforms == null ? false : threePlatforms);
	}
	
	public String getRating() {
		return (rating == null ? "" : rating);
	}
	
	public String getGenre() {
		return (genre == null ? "" : genre);
	}
	
	public Integer getLengthInMinutes() {
		return lengthInMinutes;
	}

	public Float getPrice() {
		return price;
	}
	
	public void setPrice(Float price) {
		this.price = price;
	}	
	
	public String getPublication() {
		return (publication == null ? "" : publication);
	}
	
	public Integer getReleased() {
		return released;
	}	

	public String getChannelName() {
		return (channelName == null ? "" : channelName);
	}
	
	public Integer getRentalDuration() {
		return rentalDuration;
	}
	
	public void setRentalDuration(Integer rentalDuration) {
		this.rentalDuration = rentalDuration;
	}
	
	public String getRentalExpiration() {
		return (rentalExpiration == null ? "" : rentalExpiration);
	}
	
	public void setRentalExpiration(String rentalExpiration) {
		this.rentalExpiration = rentalExpiration;
	}		
	
	public boolean getRented() {
		return rented;
	}

	/**
	 * Empty string both when no cinoche data exists and when it has no rating.
	 */
	public String getCinocheRating() {
		return cinoche == null ? "" : cinoche.getRating();
	}
	
	public Imdb getImdb() {
		return imdb;
	}

	public boolean isVsda() {
		return vsda;
	}
	
	/**
	 * Overridden only to pass through; Episode and Linear replace it with their own rules.
	 */
	public String getOrderURI() {
		return super.getOrderURI();
	}
	
	public Provider getProvider() {
		return provider;
	}
	
	public AlternateContents getAlternateContents() {
		return alternateContents;
	}
	
	/**
	 * Returns the URI of the first action flagged as order-preview platform. Unlike the string
	 * getters, this returns null, not an empty string, when nothing matches.
	 */
	public String getPreviewURI() {
		if (!getActions().isEmpty()) {
			for (Action action : getActions()) {
				if (action.isOrderPreviewPlatform()) {
					return action.getUri();
				}
			}
		}
		return null;
	}
	
	/**
	 * Picks the label in priority order: the club resource string when vsda is set, then a
	 * non-empty channel name, then a non-empty provider title, else an empty string. For example,
	 * a non-vsda item with an empty channel name and provider title "X" yields "X".
	 */
	public String getSource(Context context) {
		if (vsda) {
			return context.getResources().getString(R.string.source_club);
		} else if (!TextUtils.isEmpty(channelName)) {
			return channelName;
		} else if (provider != null && !TextUtils.isEmpty(provider.getTitle())) {
			return provider.getTitle();
		} else {
			return "";
		}
	}
	
	public boolean isDiffusionGrandPublic() {
		return diffusionGrandPublic;
	}
	
	/**
	 * A non-static inner class, so each instance belongs to an enclosing Media.
	 */
	public class Imdb {
		private String id;
		private Link link;
		
		public Link getLink() {
			return link;
		}
		
		public String getId() {
			return id == null ? "" : id;
		}
	}
	
	/**
	 * Holds only a rating string, read back as an empty string when unset.
	 */
	public class Cinoche {
		private String rating;
		
		public String getRating() {
			return rating == null ? "" : rating;
		}
	}
}
