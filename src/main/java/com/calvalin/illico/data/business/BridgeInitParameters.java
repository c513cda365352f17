/*
 * Holds a client model version, a device type and a list of extra labels, set through the
 * constructor or setters. The getters never return null: each string falls back to "" and the
 * label list falls back to a new empty list.
 */
package com.calvalin.illico.data.business;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BridgeInitParameters
{
    private String       clientModelVersion;
    private String       deviceType;
    private List<Label>  extraLabels;

    public BridgeInitParameters(String clientModelVersion, String deviceType, List<Label> extraLabels)
    {
        this.clientModelVersion = clientModelVersion;
        this.deviceType = deviceType;
        this.extraLabels = extraLabels;
    }

    public String getClientModelVersion()
    {
        // TextUtils.isEmpty treats both null and "" as empty, so either one yields "".
        if (TextUtils.isEmpty(clientModelVersion))
        {
            return "";
        }
        else
        {
            return clientModelVersion;
        }
    }

    public void setClientModelVersion(String clientModelVersion)
    {
        this.clientModelVersion = clientModelVersion;
    }

    public String getDeviceType()
    {
        if (TextUtils.isEmpty(deviceType))
        {
            return "";
        }
        else
        {
            return deviceType;
        }
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public List<Label> getExtraLabels()
    {
        // The empty list is a fresh object on each call, so anything added to it is not stored in
        // this instance.
        if (extraLabels == null)
        {
            return new ArrayList<>();
        }
        else
        {
            return extraLabels;
        }
    }

    /**
     * Accepts only an ArrayList, whereas the constructor accepts any List.
     */
    public void setExtraLabels(ArrayList<Label> extraLabels)
    {
        this.extraLabels = extraLabels;
    }

}
