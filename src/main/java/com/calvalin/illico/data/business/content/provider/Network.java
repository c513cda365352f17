/*
 * Groups the channels of a network, which is a NETWORK-typed Provider. getChannels exposes the
 * list read-only. getFilteredChannels keeps only channels with a linear feed and complete
 * broadcast-region info. getDefaultChannelObject finds the channel whose id equals the inherited
 * default-channel value.
 */
package com.calvalin.illico.data.business.content.provider;

import com.calvalin.illico.data.business.content.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Network extends Provider {
    private List<Channel> channels;

    public Network() {
        super(Content.ObjectType.NETWORK);
        channels = new ArrayList<Channel>();
    }

    public List<Channel> getChannels() {
        // Covers a null field by handing back a fresh empty list, so callers can iterate without a
        // null check.
        if (channels == null) {
            return new ArrayList<Channel>();
        }
        return Collections.unmodifiableList(channels);
    }

    public List<Channel> getFilteredChannels() {
        List<Channel> filteredChannels = new ArrayList<Channel>();
        for (Channel channel : getChannels()) {
            if (channel.hasLinearFeed() && channel.hasValidBroadcastRegionInfos()) {
                filteredChannels.add(channel);
            }
        }
        return Collections.unmodifiableList(filteredChannels);
    }

    public Channel getDefaultChannelObject() {
        for (Channel channel : getChannels()) {
            // Returns the first match in list order, or null when no channel id equals the
            // default.
            if (channel.getId() == getDefaultChannel()) {
                return channel;
            }
        }
        return null;
    }
}
