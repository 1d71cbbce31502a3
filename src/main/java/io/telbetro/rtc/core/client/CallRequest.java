package io.telbetro.rtc.core.client;

/**
 * One call to join: the channel (the call id), the vendor, the local user, whether it is a video
 * call, and the vendor's credentials.
 */
public class CallRequest {
    private final String channelId;
    private final VendorType vendor;
    private final String userId;
    private final boolean video;
    private final JoinAuth auth;

    public CallRequest(String channelId, VendorType vendor, String userId, boolean video, JoinAuth auth) {
        this.channelId = channelId;
        this.vendor = vendor;
        this.userId = userId;
        this.video = video;
        this.auth = auth;
    }

    public String getChannelId() {
        return channelId;
    }

    public VendorType getVendor() {
        return vendor;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isVideo() {
        return video;
    }

    public JoinAuth getAuth() {
        return auth;
    }
}
