package com.obteria.media;

/**
 * This class handles the callback that notifies the player
 * about changes in the video resolution.
 */
class PlayerEngineVideoSizeListener implements ObteriaAndroidPlayerAPI.OnVideoSizeChangedListener {
    final PlayerEngine_Obteria engine;

    PlayerEngineVideoSizeListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void onVideoSizeChanged(ObteriaAndroidPlayerAPI mp, int width, int height) {
        // The size is stored before the relayout so that the layout pass and layoutOverlays see
        // the new dimensions.
        engine.videoWidth = width;
        engine.videoHeight = height;
        engine.surfaceView.requestLayout();
        engine.surfaceView.invalidate();
        engine.layoutOverlays();
    }
}
