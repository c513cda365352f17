/*
 * When playback completes, the engine's callbacks are told that the video completed, and only
 * after that is the engine stopped.
 */
package com.obteria.media;

class PlayerEngineCompletionListener implements ObteriaAndroidPlayerAPI.OnCompletionListener {
	
	final PlayerEngine_Obteria engine;

	PlayerEngineCompletionListener(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public void onCompletion(ObteriaAndroidPlayerAPI mp) {
    	engine.callbacks.onPlayerEngineVideoCompleted();
        engine.stop();
	}
}
