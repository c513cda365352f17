/*
 * Relays each media event to the stored listener, unpacking the event data into its three result
 * values and its string and passing them with the event type; the handle and user context are not
 * forwarded.
 */
package com.obteria.media;

class ContentEventForwarder extends MediaEventListener {
    final ActiveCloakContentManager manager;
    final ActiveCloakEventListener listener;

    ContentEventForwarder(ActiveCloakContentManager manager, ActiveCloakEventListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    void handleEvent(long handle, ActiveCloakEventType evt_type, EventContext user_ctx, MediaEventData evt_data) {
        this.listener.onEvent(evt_type, evt_data.getResult1(), evt_data.getResult2(), evt_data.getResult3(), evt_data.getString());
    }
}
