/*
 * Runs on the UI thread to show embedded artwork: it reads the image bytes stored under one tag of
 * a metadata map, decodes them and puts the Bitmap into the engine's logo view.
 */
package com.obteria.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

class PlayerEngineArtworkRunnable implements Runnable {

	final PlayerEngineTimedMetaDataListener owner;
	final HashMap metaData;
	final String tagName;
	
	PlayerEngineArtworkRunnable(PlayerEngineTimedMetaDataListener owner, HashMap metaData, String tagName) {
		super();
		this.owner = owner;
		this.metaData = metaData;
		this.tagName = tagName;
	}

	@Override
	public void run() {
    		// Convert back to a Bitmap and assign it to the imageView
			byte[] imageBytes = (byte[]) metaData.get(tagName);
			// BitmapFactory returns null for bytes it cannot decode, which clears the view.
			Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			
			owner.engine.logoView.setImageBitmap(image);
	}
}
