/*
 * Stand-in for the Aliyun, Qiniu and Tencent RTC clouds, which cannot be reached here: one
 * in-process cloud with rooms by channel name and a member per joined user, holding what that user
 * publishes and mutes. Every change reaches the other members of the room, on the main looper, as
 * the vendors' engines deliver their callbacks. The network can be set down and up.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Cloud {

    /** Code a join is refused with when its token does not hold. */
    public static final int ERR_TOKEN = 401;

    /** A joined party as the cloud sees it: the stand-in engines and the peer. */
    public interface Endpoint {
        /** Another member joined, or changed what it publishes or mutes. */
        void onMemberChanged(Member member);

        void onMemberLeft(Member member);

        void onNetwork(boolean up);
    }

    public static final class Member {
        public final String room;
        public final String userId;
        public boolean audio;
        public boolean video;
        public boolean micMuted;
        public boolean cameraMuted;
        final Endpoint endpoint;

        Member(String room, String userId, Endpoint endpoint) {
            this.room = room;
            this.userId = userId;
            this.endpoint = endpoint;
        }

        /** Sets what this member publishes and mutes; a change reaches the others. */
        public void set(boolean audio, boolean video, boolean micMuted, boolean cameraMuted) {
            if (this.audio == audio && this.video == video && this.micMuted == micMuted && this.cameraMuted == cameraMuted) {
                return;
            }
            this.audio = audio;
            this.video = video;
            this.micMuted = micMuted;
            this.cameraMuted = cameraMuted;
            tellOthers(this, false);
        }

        Member snapshot() {
            Member copy = new Member(room, userId, endpoint);
            copy.audio = audio;
            copy.video = video;
            copy.micMuted = micMuted;
            copy.cameraMuted = cameraMuted;
            return copy;
        }
    }

    private static final Map<String, Map<String, Member>> rooms = new LinkedHashMap<>();
    private static boolean networkUp = true;

    private Cloud() {
    }

    /** Joins a user to a room (made on first use); a second join of the same user replaces it. */
    public static Member join(String room, String userId, Endpoint endpoint) {
        Map<String, Member> members = rooms.computeIfAbsent(room, r -> new LinkedHashMap<>());
        Member old = members.get(userId);
        if (old != null) {
            leave(old);
        }
        Member member = new Member(room, userId, endpoint);
        for (Member other : members.values()) {
            Member seen = other.snapshot();
            post(() -> endpoint.onMemberChanged(seen));
        }
        members.put(userId, member);
        tellOthers(member, false);
        return member;
    }

    public static void leave(Member member) {
        Map<String, Member> members = rooms.get(member.room);
        if (members != null && members.get(member.userId) == member) {
            members.remove(member.userId);
            tellOthers(member, true);
        }
    }

    /** The member of that user in that room, or null. */
    public static Member member(String room, String userId) {
        Map<String, Member> members = rooms.get(room);
        return members == null ? null : members.get(userId);
    }

    public static void setNetwork(boolean up) {
        if (networkUp == up) {
            return;
        }
        networkUp = up;
        List<Endpoint> endpoints = new ArrayList<>();
        for (Map<String, Member> members : rooms.values()) {
            for (Member member : members.values()) {
                endpoints.add(member.endpoint);
            }
        }
        for (Endpoint endpoint : endpoints) {
            post(() -> endpoint.onNetwork(up));
        }
    }

    private static void tellOthers(Member member, boolean left) {
        Map<String, Member> members = rooms.get(member.room);
        if (members == null) {
            return;
        }
        Member seen = member.snapshot();
        for (Member other : members.values()) {
            if (other != member) {
                Endpoint endpoint = other.endpoint;
                post(() -> {
                    if (left) {
                        endpoint.onMemberLeft(seen);
                    } else {
                        endpoint.onMemberChanged(seen);
                    }
                });
            }
        }
    }

    /** Runs a callback on the main looper, after the call that caused it has returned. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
