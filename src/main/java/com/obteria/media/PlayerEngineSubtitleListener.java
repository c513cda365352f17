/*
 * Routes subtitle data to an overlay by type: 1 goes to the caption overlay, 3 to the renderer
 * overlay and 2 to the info overlay. Other types are ignored, and false is always returned.
 */
package com.obteria.media;

class PlayerEngineSubtitleListener implements ObteriaAndroidPlayerAPI.OnSubtitleListener {

	final PlayerEngine_Obteria engine;
	
	PlayerEngineSubtitleListener(PlayerEngine_Obteria engine) {
		super();
		this.engine = engine;
	}

	@Override
	public boolean onSubtitle(int type, Object[] data) {

		if(type == 1) {
			
			engine.sendToCaptionOverlay(data);
		}
		else if(type == 3) {
			
			engine.sendToRendererOverlay(data);
		}
		else if(type == 2) {
			
			engine.sendToInfoOverlay(data);
		}
		
		return false;
	}
}
