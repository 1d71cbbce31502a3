package io.telbetro.rtc.core.client;

/**
 * Marker for the vendor-specific credentials a CallRequest carries into RtcClient.join.
 */
public interface JoinAuth {
}
