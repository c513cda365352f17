/*
 * Refreshes the Obteria engine's artwork view from the engine's current content info.
 */
package com.obteria.media;

import android.view.View;
import android.widget.ImageView;

import java.util.Map;

class PlayerEngineArtworkUpdater implements Runnable {

	final PlayerEngine_Obteria engine;
	
	PlayerEngineArtworkUpdater(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public void run() {
	    // Any exception, such as a codec value that is not a String, is swallowed and leaves the
	    // view unchanged.
	    try {
	    	// A null map or a missing codec entry is handled like any codec other than "0": the
	    	// bitmap is cleared and the view is hidden.
	    	Map contentInfo = engine.getContentInfo();
	    	// show the artwork view only when the video codec is "0"; otherwise clear and hide it
	    	if ((contentInfo != null) &&
        			(contentInfo.get(PlayerEngine.videoCodecKey) != null)) {
	    		if (((String) contentInfo.get(PlayerEngine.videoCodecKey)).equals("0")) {
	    			engine.logoView.setVisibility(View.VISIBLE);
	    		}
	    		else {
	    			engine.logoView.setImageBitmap(null);
	    			engine.logoView.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    	else {
	    		engine.logoView.setImageBitmap(null);
	    		engine.logoView.setVisibility(View.INVISIBLE);
	    	}
	    }
	    catch (Exception e) {
	    }
	}
}
