/*
 * Forwards each player error, with its what and extra codes, to the engine's callbacks and always
 * returns true.
 */
package com.obteria.media;

class PlayerEngineErrorListener implements ObteriaAndroidPlayerAPI.OnErrorListener {

	final PlayerEngine_Obteria engine;
	
	PlayerEngineErrorListener(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public boolean onError(ObteriaAndroidPlayerAPI mp, int what, int extra) {
    	engine.callbacks.onPlayerEngineVideoError(what, extra);
        return true;
	}
}
