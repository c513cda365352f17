/*
 * Lays out the Obteria engine's overlays again each time the sensor reports an orientation change;
 * the rotation angle itself is not used.
 */
package com.obteria.media;

import android.content.Context;
import android.view.OrientationEventListener;

class PlayerEngineOrientationListener extends OrientationEventListener {
	
	final PlayerEngine_Obteria engine;
	
	PlayerEngineOrientationListener(PlayerEngine_Obteria engine, Context context) {
		super(context);
		this.engine = engine;
	}

	@Override
	public void onOrientationChanged(int rotation) {
		engine.layoutOverlays();
	}
}
