/*
 * Plain request body with two public fields, userId and password, which callers set directly.
 */
package com.calvalin.illico.http.business;

public class AuthenticateBody {

    public String userId;
    public String password;
}
