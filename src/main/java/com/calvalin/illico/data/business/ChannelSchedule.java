/*
 * Holds a channel id and its list of linear programs, with no setters. getPrograms returns the
 * stored list itself, or a new empty list when none is set.
 */
package com.calvalin.illico.data.business;

import com.calvalin.illico.data.business.content.media.LinearProgram;

import java.util.ArrayList;
import java.util.List;

public class ChannelSchedule
{
    private List<LinearProgram> programs;
    private int                 channelId;

    public int getChannelId()
    {
        return channelId;
    }

    public List<LinearProgram> getPrograms()
    {
        if (programs == null)
        {
            return new ArrayList<>();
        }

        return programs;
    }
}
