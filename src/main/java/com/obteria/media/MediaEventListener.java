package com.obteria.media;

/**
 * Receives media events, converting the raw event type before handling them.
 */
abstract class MediaEventListener
{
	abstract void handleEvent(long time, ActiveCloakEventType aceType, EventContext context, MediaEventData eventData);
	
	/**
	 * Any exception from fromValue or handleEvent is swallowed, so that event is silently dropped.
	 */
	void dispatchEvent(long time, int eventType, EventContext context, MediaEventData eventData)
	{
		try
		{
			ActiveCloakEventType aceType = ActiveCloakEventType.fromValue(eventType);
			handleEvent(time, aceType, context, eventData);
		} 
		catch (Exception e) 
		{
			//no-op
		}
	}
	
}
