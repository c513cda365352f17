/*
 * Relays each media event to the stored listener, unpacking the event data into three result
 * values and a string passed with the event type; handleEvent does nothing else.
 */
package com.obteria.media;

class ContentEventRelay extends MediaEventListener {
    final ActiveCloakContentManager manager;
    final ActiveCloakEventListener listener;

    ContentEventRelay(ActiveCloakContentManager manager, ActiveCloakEventListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    void handleEvent(long handle, ActiveCloakEventType evt_type, EventContext user_ctx, MediaEventData evt_data) {
        this.listener.onEvent(evt_type, evt_data.getResult1(), evt_data.getResult2(), evt_data.getResult3(), evt_data.getString());
    }
}
