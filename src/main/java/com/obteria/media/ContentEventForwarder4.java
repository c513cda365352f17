/*
 * Passes content-manager media events straight to an ActiveCloakEventListener. It hands over the
 * type, the three result values and the string from the event data. The handle, the event context
 * and the kept manager reference go unused.
 */
package com.obteria.media;

class ContentEventForwarder4 extends MediaEventListener
{
    final ActiveCloakEventListener listener;
    final ActiveCloakContentManager manager;

    ContentEventForwarder4(ActiveCloakContentManager contentManager, ActiveCloakEventListener contentEventListener)
    {
        manager = contentManager;
        listener = contentEventListener;
    }

    void handleEvent(long l, ActiveCloakEventType eventType, EventContext eventContext, MediaEventData eventData)
    {
        listener.onEvent(eventType, eventData.getResult1(),eventData.getResult2(),eventData.getResult3(),eventData.getString());
    }
}
