/*
 * Login hooks: started runs first, then either success or failure.
 */
package com.calvalin.illico.utils;

public abstract class AuthentificationCallback {

    protected abstract void onAuthenticationStarted();

    protected abstract void onAuthentificationSuccess();

    protected abstract void onAuthentificationFailure();

}
