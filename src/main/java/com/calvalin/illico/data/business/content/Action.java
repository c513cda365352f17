/*
 * One action offered on a content item: its type, whether it is allowed, a reason, a target URI or
 * link, a method and record options. Each is... predicate requires both a matching type and the
 * allowed flag, so a disallowed action never reports as any of them. Content.getOrderURI relies on
 * isOrderVodPlatform to find the order URI among a content item's actions.
 */
package com.calvalin.illico.data.business.content;

import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.enp.EnpRecordOption;

import java.io.Serializable;

public class Action implements Serializable {

    private ActionType type;
    private boolean allowed;
    private String reason;
    private String uri;
    private Link link;
    private EnpRecordingActionMethod method;
    private EnpRecordOption parameters;

    public boolean isAllowed() {
        return allowed;
    }

    public String getReason() {
        // A null reason becomes "", so callers can show or compare it without a null check; getUri
        // behaves the same way.
        if (reason == null) {
            return "";
        } else {
            return reason;
        }
    }

    public EnpRecordingActionMethod getMethod() {
        return method;
    }

    public ActionType getType() {
        return type;
    }

    public Link getLink() {
        return link;
    }

    public String getUri() {
        if (uri == null) {
            return "";
        } else {
            return uri;
        }
    }

    public boolean isOrderVodPlatform() {
        // Calling equals on the constant keeps a null type from throwing; a null type simply makes
        // this and every other predicate false.
        return ActionType.ORDER_VOD_PLATFORM.equals(type) && allowed;
    }

    public boolean isOrderPreviewPlatform() {
        return ActionType.ORDER_PREVIEW_PLATFORM.equals(type) && allowed;
    }

    public boolean isSendToTVPreview() {
        return ActionType.SEND_TO_TV_PREVIEW.equals(type) && allowed;
    }

    public boolean isSendToTVVod() {
        return ActionType.SEND_TO_TV_VOD.equals(type) && allowed;
    }

    public boolean isSendToTVChannel() {
        return ActionType.SEND_TO_TV_CHANNEL.equals(type) && allowed;
    }

    public boolean isPlayChannelPlatform() {
        return ActionType.PLAY_CHANNEL_PLATFORM.equals(type) && allowed;
    }

    public boolean isShowOnEpg() {
        return ActionType.SHOW_ON_EPG.equals(type) && allowed;
    }

    public EnpRecordOption getParameters() {
        return parameters;
    }

    /**
     * Only the first seven types have a dedicated predicate. The remaining types, such as the
     * recording and casting actions, are read only through getType.
     */
    public enum ActionType {
        ORDER_VOD_PLATFORM,
        ORDER_PREVIEW_PLATFORM,
        SEND_TO_TV_PREVIEW,
        SEND_TO_TV_VOD,
        SEND_TO_TV_CHANNEL,
        PLAY_CHANNEL_PLATFORM,
        SHOW_ON_EPG,
        SUBSCRIBE_CLUB_ILLICO,
        SEND_TO_CHROMECAST,
        SEND_RECORDING,
        MODIFY_RECORDING,
        MODIFY_MANUAL_RECORDING,
        DELETE_RECORDING,
        STOP_RECORDING,
        PLAY_RECORDING,
        LINK_VOD
    }

    /**
     * The values carry the names of HTTP verbs and are returned as stored by getMethod, alongside
     * the record options from getParameters.
     */
    public enum EnpRecordingActionMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
}
