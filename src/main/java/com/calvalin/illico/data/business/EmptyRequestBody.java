/*
 * Declares no fields or methods, so every instance holds no data.
 */
package com.calvalin.illico.data.business;

public class EmptyRequestBody
{
}
