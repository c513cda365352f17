/*
 * Pairs a Channel with its ChannelSchedule. Only the channel is given at construction, so
 * getChannelSchedule returns null until setChannelSchedule is called.
 */
package com.calvalin.illico.data.business;

import com.calvalin.illico.data.business.content.provider.Channel;

public class ChannelWithChannelSchedule
{
    private Channel         mChannel;
    /**
     * Stays null after construction, so callers must check it before use.
     */
    private ChannelSchedule mChannelSchedule;

    public ChannelWithChannelSchedule(Channel channel)
    {
        this.mChannel = channel;
    }

    public Channel getChannel()
    {
        return mChannel;
    }

    public void setChannel(Channel mChannel)
    {
        this.mChannel = mChannel;
    }

    public ChannelSchedule getChannelSchedule()
    {
        return mChannelSchedule;
    }

    public void setChannelSchedule(ChannelSchedule mChannelSchedule)
    {
        this.mChannelSchedule = mChannelSchedule;
    }
}
