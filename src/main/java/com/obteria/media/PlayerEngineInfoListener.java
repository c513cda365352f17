/*
 * Maps the player's numeric info codes onto the engine's callbacks, one branch per code, and
 * always returns false. Audio and subtitle choices stored on the engine wait there until the
 * player reports the matching tracks. They are then applied once and cleared. For an unavailable
 * segment, two numbers are pulled out of the description string and posted with the event.
 */
package com.obteria.media;

/**
 * This class forwards the player's info events to the engine callbacks and
 * applies a pending audio or subtitle selection once the tracks are known.
 */
class PlayerEngineInfoListener implements ObteriaAndroidPlayerAPI.OnInfoListener {
    final PlayerEngine_Obteria engine;

    PlayerEngineInfoListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public boolean onInfo(ObteriaAndroidPlayerAPI mp, int what, int extra, Object other) {
        if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_BUFFERING_START) {
            engine.callbacks.onPlayerEngineBufferingStart();
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_BUFFERING_END) {
            engine.callbacks.onPlayerEngineBufferingEnd();
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_DURATION_CHANGED) {
            engine.callbacks.onPlayerEngineDurationChanged(extra);
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_SECURITY_WARNING) {
            engine.callbacks.onPlayerSecurityWarning();
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_MULTIPLE_AUDIO_DETECTED) {
            engine.callbacks.onPlayerEngineMultipleAudioStreams();
            // The stored choice is used at most once, because it is set to null below, so later
            // detections leave the user's track alone.
            if (engine.audioOption != null) {
                // A choice whose language name is "None" is selected by its language ID alone. Any
                // other choice is passed whole as an option object.
                if (engine.audioOption.getLanguageName().equals("None")) {
                    engine.player.setSelectedAudioLocale(engine.audioOption.getLanguageId());
                } else {
                    engine.player.setSelectedAudioLocaleOption(engine.audioOption);
                }
                engine.audioOption = null;
            }
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_SUBTITLE_DETECTED) {
            engine.callbacks.onPlayerEngineMultipleSubtitleStreams();
            if (engine.subtitleOption != null) {
                if (engine.subtitleOption.getLanguageName().equals("None")) {
                    engine.player.setSelectedSubtitlesLocale(engine.subtitleOption.getLanguageId());
                } else {
                    engine.player.setSelectedSubtitlesLocaleOption(engine.subtitleOption);
                }
                engine.subtitleOption = null;
            }
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_NEW_BITRATE) {
            engine.onBitRateChanged(extra);
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_OPL_CHANGED) {
            // do nothing
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_INVALID_SUBTITLE_DETECTED) {
            // Here the player's extra object is cast to String and sent as the event text.
            engine.callbacks.onPlayerEventPosted(ActiveCloakEventType.INVALID_SUBTITLE_STREAM_DETECTED, extra, 0, 0, (String)other);
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_IFRAME_AVALIABLE) {
            engine.callbacks.onPlayerEventPosted(ActiveCloakEventType.SCRUBBING_PREVIEW_AVAILABLE, extra, 0, 0, "");
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_SCRUBBING_STATUS) {
            engine.callbacks.onPlayerEventPosted(ActiveCloakEventType.SCRUBBING_PREVIEW_STATUS, extra, 0, 0, "");
        } else if (what==ObteriaAndroidPlayerAPI.MEDIA_INFO_SEGMENT_UNAVAILABLE) {
            // The description carries "QualityLevels(N)" and "Fragments(video=N)" or
            // "Fragments(audio=N)". Given ".../QualityLevels(300000)/Fragments(video=20000)", the
            // event gets qualityLevels 300000 and fragments 20000.
            String str = (String)other;
            long time = extra;
            long qualityLevels = 0;
            long fragments = 0;
            try
            {
            // qualityLevels
              String token = "QualityLevels(";
              // indexOf plus the token length points just past the "(" or "=". The number then
              // runs up to the next ")".
              int start = str.indexOf(token) + token.length();
              String temp = str.substring(start);
              int end = temp.indexOf(")");
              qualityLevels = Long.parseLong(temp.substring(0,end)); // quality level

            // fragments
              if(str.indexOf("Fragments(video=")!=-1)
              {
                token = "Fragments(video=";
                start = str.indexOf(token) + token.length();
              }
              else
              {
                token = "Fragments(audio=";
                start = str.indexOf(token) + token.length();
              }
              temp = str.substring(start);
              end = temp.indexOf(")");
              fragments = Long.parseLong(temp.substring(0,end)); // fragment number
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            engine.callbacks.onPlayerEventPosted(ActiveCloakEventType.SEGMENT_UNAVAILABLE, time, qualityLevels, fragments, str);
        }

        return false;
    }
}
