/*
 * Unchecked exception for client-side RTC failures, carrying only a message.
 */
package io.telbetro.rtc.core.client;

public class RtcClientException extends RuntimeException {
    public RtcClientException(String message) {
        super(message);
    }
}
