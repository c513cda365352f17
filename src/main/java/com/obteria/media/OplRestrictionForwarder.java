/*
 * Reacts to external display restriction events for a player before passing them to its listener.
 * ENFORCED marks the player restricted, sets the engine's enforce flag and pauses the engine.
 * CHANGED asks OplDisplayManager whether a restriction now applies; if it does, it takes the same
 * steps, forwards the CHANGED event and then reports ENFORCED. An exception in either branch
 * releases the engine and turns the event into EXTERNAL_DISPLAY_RESTRICTION_FAILURE carrying the
 * exception text. Other event types pass through unchanged.
 */
package com.obteria.media;

class OplRestrictionForwarder extends MediaEventListener
{
    final ActiveCloakMediaPlayer player;
    final ActiveCloakEventListener listener;

    OplRestrictionForwarder(ActiveCloakMediaPlayer activeCloakMediaPlayer, ActiveCloakEventListener eventListener)
    {
        player = activeCloakMediaPlayer;
        listener = eventListener;
    }

    public void handleEvent(long handle, ActiveCloakEventType eventType, EventContext eventContext, MediaEventData eventData)
    {
        ActiveCloakEventType aceType = eventType;
        MediaEventData oplEventData = eventData;
        if(eventType == ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED)
        {
            try
            {
                player.displayRestricted = true;
                player.oplEnforced = true;
                if (null != player.engine)
                {
                    // Without an engine, only the player's two flags change and nothing is paused.
                    PlayerEngine.setOplEnforceFlag(player.oplEnforced);
                    player.engine.pause();
                }
            }
            catch(Exception e)
            {
                // After any failure the engine is stopped, unloaded and dropped, so later
                // restriction events skip the pause.
                player.releaseEngine();
                aceType = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_FAILURE;
                oplEventData = new MediaEventData(0, 0, 0, 0, e.toString());
            }
        }
        else if(eventType == ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED)
        {
            try
            {
                boolean oplEnforced = OplDisplayManager.getInstance().checkOplRestriction();
                // When no restriction applies, nothing changes and the final call forwards the
                // CHANGED event as received.
                if (oplEnforced) {
                    player.displayRestricted = true;
                    player.oplEnforced = true;
                    if (null != player.engine) {
                        PlayerEngine.setOplEnforceFlag(player.oplEnforced);
                        player.engine.pause();
                    }
                    // The listener thus receives two events: CHANGED first, then ENFORCED, both
                    // with the original event data.
                    if (listener != null)
                        listener.onEvent(eventType, eventData.getResult1(), eventData.getResult2(), eventData.getResult3(), eventData.getString());
                    aceType = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED;
                }
            }
            catch(Exception e)
            {
                player.releaseEngine();
                aceType = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_FAILURE;
                oplEventData = new MediaEventData(0, 0, 0, 0, e.toString());
            }
        }
        // With no listener, the state changes above still happen but no event is sent.
        if (listener != null)
            listener.onEvent(aceType, oplEventData.getResult1(),oplEventData.getResult2(),oplEventData.getResult3(),oplEventData.getString());
    }
}
