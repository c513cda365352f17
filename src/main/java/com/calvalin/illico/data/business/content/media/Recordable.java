/*
 * Base for recordable media; each subclass must report a current start time string.
 */
package com.calvalin.illico.data.business.content.media;

import com.calvalin.illico.data.business.content.Content;

public abstract class Recordable extends Media {

	public Recordable(Content.ObjectType objectType) {
		super(objectType);
	}

	public abstract String getCurrentStartTime();
}
