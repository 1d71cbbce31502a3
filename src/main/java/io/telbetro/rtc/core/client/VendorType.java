package io.telbetro.rtc.core.client;

/**
 * The vendor SDKs a call can run on. The names are the values JS passes as vendor.
 */
public enum VendorType {
    ALI, QN, TX
}
