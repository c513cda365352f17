/*
 * Passes only the secure-store-restored, secure-assets-reset and agent-initialized events on to
 * the agent's listener, with the event data's three results and its string; every other event type
 * is dropped.
 */
package com.obteria.media;

class AgentEventForwarder extends MediaEventListener {
	final ActiveCloakAgent agent;
	
	AgentEventForwarder(ActiveCloakAgent agent) {
		this.agent = agent;
	}

	@Override
	public void handleEvent(long contentId, ActiveCloakEventType type,
			EventContext context, MediaEventData data) {
		if (type == ActiveCloakEventType.SECURE_STORE_RESTORED ||
				type == ActiveCloakEventType.SECURE_ASSETS_RESET ||
				type == ActiveCloakEventType.AGENT_INITIALIZED) {
			// With no listener set on the agent, even these three events are discarded.
			if (agent.eventListener != null) {
				agent.eventListener.onEvent(type, data.getResult1(), data.getResult2(), data.getResult3(),  data.getString());
			}
		}
	}
	
}
