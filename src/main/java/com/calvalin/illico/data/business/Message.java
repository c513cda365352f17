/*
 * Holds one public, mutable message string and no other member.
 */
package com.calvalin.illico.data.business;

public class Message<T>
{
    public String message;
}
