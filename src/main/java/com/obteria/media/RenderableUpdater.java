/*
 * Keeps the engine's displayed subtitle cues in step with the cues the bridge reports for the
 * current playback position, then reposts itself on the player's handler 500 ms later. Cues no
 * longer reported are removed from the engine and from player.renderables. Newly reported cues are
 * displayed and added.
 */
package com.obteria.media;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

class RenderableUpdater implements Runnable
{
    final ActiveCloakMediaPlayer player;

    RenderableUpdater(ActiveCloakMediaPlayer mediaPlayer)
    {
        player = mediaPlayer;
    }

    public void run()
    {
        try
        {
            // get current renderable list
            List cueSet = player.bridge.getRenderables(player.handle, player.getPosition());

            // check for which to remove
            List cueSetToRemove = new ArrayList();
            // Removals are collected first and applied afterwards, because removing from
            // renderables while iterating over it would throw ConcurrentModificationException.
            for (SubtitleCue cue : (List<SubtitleCue>)(player.renderables))
            {
                if (!cueSet.contains(cue))
                {
                    if(player.engine != null)
                         player.engine.removeRenderable(cue);
                    cueSetToRemove.add(cue);
                }
            }

            // remove them
            for (SubtitleCue cue : (List<SubtitleCue>)cueSetToRemove)
                player.renderables.remove(cue);

            // check for which to add
            for (SubtitleCue cue : (List<SubtitleCue>)cueSet)
            {
                // While there is no engine, new cues are not recorded either, so they are tried
                // again on the next run.
                if(!player.renderables.contains(cue) && player.engine != null)
                {
                    player.engine.displayRenderable(cue);
                    player.renderables.add(cue);
                }
            }
        }
        catch (ActiveCloakException e)
        {
            // ignore failed calls to renderables
        }
        // The repost also follows a failed bridge call, so a failure does not stop the cycle. An
        // exception other than ActiveCloakException escapes before this line and the cycle stops.
        player.handler.postAtTime(this, SystemClock.uptimeMillis() + 500);
    }
}
