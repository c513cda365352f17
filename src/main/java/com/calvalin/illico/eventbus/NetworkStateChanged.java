package com.calvalin.illico.eventbus;

/**
 * indicates that the network state has changed
 */
public class NetworkStateChanged {
    /**
     * No payload, so subscribers must read the current network state themselves.
     */
    public NetworkStateChanged() {}
}
