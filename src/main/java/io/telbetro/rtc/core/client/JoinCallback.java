/*
 * Outcome of a join: success, or failure with an integer reason.
 */
package io.telbetro.rtc.core.client;

public interface JoinCallback {
    void onSuccess();

    void onFailed(int reason);
}
