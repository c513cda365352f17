/*
 * Marks the engine as prepared and then applies the play or pause request recorded before
 * preparation, unless the engine is waiting for ads.
 */
package com.obteria.media;

class PlayerEnginePreparedListener implements ObteriaAndroidPlayerAPI.OnPreparedListener {
	
	final PlayerEngine_Obteria engine;
	
	PlayerEnginePreparedListener(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public void onPrepared(ObteriaAndroidPlayerAPI mp) {
	 	engine.prepared = true;

		if (!engine.waitAdvertisementEnabled) {
			if (engine.playbackState == 2) {
				engine.play();
			} else if (engine.playbackState == 1) {
				engine.pause();
			}
			
			// The request is cleared, so a later prepare does not replay it.
			engine.playbackState = 0; // 0 = do nothing, 1 = pause player, 2 = play player.

			// Make sure player is paused upon opl enforcement
			if (PlayerEngine.getOplEnforceFlag() == true) {
				engine.resume();
				engine.pause();
			}
		} else {
			// While waiting for ads the player is paused and playbackState is left untouched, so
			// the recorded request stays pending.
			engine.pause();
		}
	}
}
