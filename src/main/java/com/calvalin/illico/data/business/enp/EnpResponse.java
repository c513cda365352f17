/*
 * Base response carrying a message string, extended by the conflict response.
 */
package com.calvalin.illico.data.business.enp;

public class EnpResponse {
    public String message;
}
