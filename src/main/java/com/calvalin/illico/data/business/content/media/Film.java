/*
 * An EPISODE-free media item created with the FILM object type.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Content;

public class Film extends Media {
	
	public Film() {
		super(Content.ObjectType.FILM);
	}
}
