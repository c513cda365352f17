/*
 * Relays the player's started notification to the engine's callbacks as a video-start event.
 */
package com.obteria.media;

class PlayerEngineStartedListener implements ObteriaAndroidPlayerAPI.OnStartedListener {

	final PlayerEngine_Obteria engine;
	
	PlayerEngineStartedListener(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public void onStarted(ObteriaAndroidPlayerAPI mp) {
    	engine.callbacks.onPlayerEngineVideoStart();
	}
}
