/*
 * Turns an agent command into a device-ID change notification, passing only the user IDs to the
 * listener when one is set.
 */
package com.obteria.media;

class DeviceIdChangedAdapter extends ActiveCloakCommand
{
    final ActiveCloakAgent agent;
    final ActiveCloakDeviceIdChangedListener listener;

    DeviceIdChangedAdapter(ActiveCloakAgent agent, ActiveCloakDeviceIdChangedListener listener)
    {
        this.agent = agent;
        this.listener = listener;
    }

    @Override
    void invoke(PackageMarker packageMarker, String oldUserID, String newUserID) throws ActiveCloakException
    {
        if (listener != null)
        {
            // The new ID goes first and the old ID second, the reverse of invoke's parameter
            // order.
            listener.deviceIdChanged(newUserID, oldUserID);
        }
    }
}
