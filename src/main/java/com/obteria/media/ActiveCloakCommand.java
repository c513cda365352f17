package com.obteria.media;

/**
 * A command that can also be invoked while ignoring its ActiveCloakException.
 */
abstract class ActiveCloakCommand
{
	abstract void invoke(PackageMarker m, String a, String b) throws ActiveCloakException;

	/**
	 * Any ActiveCloakException from invoke is discarded; other exceptions still propagate.
	 */
	void invokeSafe(PackageMarker m, String a, String b)
	{
		try
		{
			invoke(m,a,b);
		}
		catch(ActiveCloakException e)
		{
			//no-op
		}
	}
}
