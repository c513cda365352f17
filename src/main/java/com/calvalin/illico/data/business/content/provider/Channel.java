/*
 * Holds one channel's data as a CHANNEL-typed Provider, adding a code, a Vantrix id, a broadcast
 * region and its id, and a parent channel id. The String getters return "" instead of null, but
 * the two Integer getters can return null. Network relies on hasValidBroadcastRegionInfos to
 * filter its channels.
 */
package com.calvalin.illico.data.business.content.provider;

import android.text.TextUtils;

import com.calvalin.illico.data.business.content.Content;

public class Channel extends Provider {
    private String code;
    private String vantrixId;
    private String broadcastRegion;
    /**
     * Boxed, so a missing value stays null rather than 0; hasValidBroadcastRegionInfos depends on
     * that null.
     */
    private Integer broadcastRegionId;
    private Integer parentChannelId;

    public Channel() {
        super(Content.ObjectType.CHANNEL);
    }

    public String getCode() {
        if (code == null) {
            return "";
        }
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return the VantrixID
     */
    public String getVantrixId() {
        if (vantrixId == null) {
            return "";
        }
        return vantrixId;
    }

    /**
     * @param vantrixId
     *            the VantrixId to set
     */
    public void setVantrixId(String vantrixId) {
        this.vantrixId = vantrixId;
    }

    /**
     * @return the broadcastRegion
     */
    public String getBroadcastRegion() {
        if (broadcastRegion == null) {
            return "";
        }
        return broadcastRegion;
    }

    /**
     * @return the broadcastRegionId
     */
    public Integer getBroadcastRegionId() {
        return broadcastRegionId;
    }

    public boolean hasValidBroadcastRegionInfos() {
        // Both parts are needed: a non-empty region with a null id gives false, and so does a set
        // id with a null or "" region.
        return !TextUtils.isEmpty(getBroadcastRegion()) && getBroadcastRegionId() != null;
    }

    public Integer getParentChannelId() {
        return parentChannelId;
    }
}
