/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * a message from another user.
 */
package com.qiniu.droid.rtc;

public class QNCustomMessage {
    private final String content;

    public QNCustomMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
