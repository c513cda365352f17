/*
 * Why the agent sends a URL request: licence or telemetry.
 */
package com.obteria.media;

public enum ActiveCloakSendUrlRequestReason {
    LicenseAcquisition, TelemetryRequest
}
