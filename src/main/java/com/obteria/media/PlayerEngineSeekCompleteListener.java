/*
 * Tells the engine's callbacks that a seek has finished, and always reports the position as 0.
 */
package com.obteria.media;

class PlayerEngineSeekCompleteListener implements ObteriaAndroidPlayerAPI.OnSeekCompleteListener {

	final PlayerEngine_Obteria engine;
	
	PlayerEngineSeekCompleteListener(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public void onSeekComplete(ObteriaAndroidPlayerAPI mp) {
    	engine.callbacks.onPlayerEngineSeekCompleted(0);
	}
}
