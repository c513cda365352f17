package com.obteria.media;

/**
 * A command that can also be invoked while ignoring its ActiveCloakException.
 */
abstract class ActiveCloakCommand
{
	abstract void invoke(PackageMarker marker, String oldDeviceId, String newDeviceId) throws ActiveCloakException;

	/**
	 * Any ActiveCloakException from invoke is discarded; other exceptions still propagate.
	 */
	void invokeSafe(PackageMarker marker, String oldDeviceId, String newDeviceId)
	{
		try
		{
			invoke(marker,oldDeviceId,newDeviceId);
		}
		catch(ActiveCloakException e)
		{
			//no-op
		}
	}
}
