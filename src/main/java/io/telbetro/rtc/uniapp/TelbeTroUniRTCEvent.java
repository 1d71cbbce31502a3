package io.telbetro.rtc.uniapp;

/**
 * Names of the global events the plugin fires to JS.
 */
public enum TelbeTroUniRTCEvent {
    connectionLost,
    connectionRecovery,
    occurError,
    remoteCameraChanged,
    remoteMicChanged,
    receivedRemoteFlow
}
