/*
 * Holds a single requiresLogin flag, which is false until set; Link reads it through
 * isRequiresLogin and sets it when unparcelled.
 */
package com.calvalin.illico.data.business;

public class Parameters
{
    private boolean requiresLogin;

    public boolean isRequiresLogin()
    {
        return requiresLogin;
    }

    public void setRequiresLogin(boolean requiresLogin)
    {
        this.requiresLogin = requiresLogin;
    }
}
