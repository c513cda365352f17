/*
 * Receives timed metadata as a map from tag names to byte arrays. Each artwork tag (APIC or PIC)
 * is handed to the UI thread for display, a text line is built for every tag, and the metadata
 * object is then passed unchanged to the engine's callbacks.
 */
package com.obteria.media;

import android.app.Activity;

import java.util.HashMap;
import java.util.Set;

class PlayerEngineTimedMetaDataListener implements ObteriaAndroidPlayerAPI.OnTimedMetaDataListener {

	final PlayerEngine_Obteria engine;
	
	PlayerEngineTimedMetaDataListener(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public void OnTimedMetaData(ObteriaAndroidPlayerAPI mp, Object metaData) {
    	// The activity comes from the logo view's context and is needed for runOnUiThread, so the
    	// view must belong to an Activity.
    	final Activity activity = (Activity) engine.logoView.getContext();

		// Parse meta data
		HashMap mData = (HashMap)metaData;
		String logString = new String("");

		if (mData != null) {
			Set<String> keys = mData.keySet();
			for (String s : keys) {
				
				boolean isArtworkTag = false;
				
				// If we just got an image, then we need to run sync'd w/ the UI thread
				if (s.contentEquals("APIC") || s.contentEquals("PIC")) {
					isArtworkTag = true;
					activity.runOnUiThread(new PlayerEngineArtworkRunnable(this, mData, s));
				}
				
				if (isArtworkTag) {
					logString = logString + "\tTAG = " + s + ", \tVAL = [image]\n";
				}
				else {
					// Values that are not artwork are turned into text with the platform default
					// charset.
					logString = logString + "\tTAG = " + s + ", \tVAL = " + new String((byte[]) mData.get(s)) + "\n";
				}
			}
		}

		// This call is made even when the map is null.
		engine.callbacks.onPlayerEngineTimedMetaDataUpdated(metaData);
	}
}
