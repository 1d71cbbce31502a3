/*
 * Part of the stand-in cloud: the other party of a call, driven by hand. It joins, publishes,
 * mutes and leaves, and logs (tag "Peer") what it sees of the others in its room.
 */
package standin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Peer implements Cloud.Endpoint {

    public static final String TAG = "Peer";
    private static final Map<String, Peer> peers = new HashMap<>();

    private final String room;
    private final String userId;
    private Cloud.Member member;
    private final Map<String, Cloud.Member> seen = new HashMap<>();

    private Peer(String room, String userId) {
        this.room = room;
        this.userId = userId;
    }

    /**
     * Drives the peer userId in room: join, leave, publish &lt;audio&gt; &lt;video&gt;, or
     * mute mic|camera &lt;muted&gt;.
     */
    public static void command(String room, String userId, String... args) {
        Peer peer = peers.computeIfAbsent(room + "/" + userId, k -> new Peer(room, userId));
        Cloud.Member m = peer.member;
        switch (args[0]) {
            case "join":
                peer.member = Cloud.join(room, userId, peer);
                break;
            case "leave":
                Cloud.leave(m);
                peer.member = null;
                peer.seen.clear();
                break;
            case "publish":
                m.set(Boolean.parseBoolean(args[1]), Boolean.parseBoolean(args[2]), m.micMuted, m.cameraMuted);
                break;
            case "mute":
                boolean muted = Boolean.parseBoolean(args[2]);
                boolean mic = "mic".equals(args[1]);
                m.set(m.audio, m.video, mic ? muted : m.micMuted, mic ? m.cameraMuted : muted);
                break;
            default:
                throw new IllegalArgumentException("peer: unknown action " + args[0]);
        }
    }

    @Override
    public void onMemberChanged(Cloud.Member other) {
        Cloud.Member before = seen.put(other.userId, other);
        String who = userId + " sees " + other.userId;
        if (before == null) {
            Log.i(TAG, who + " joined " + room);
            before = new Cloud.Member(room, other.userId, null);
        }
        if (before.audio != other.audio || before.video != other.video) {
            Log.i(TAG, who + " published audio=" + other.audio + " video=" + other.video);
        }
        if (before.micMuted != other.micMuted || before.cameraMuted != other.cameraMuted) {
            Log.i(TAG, who + " muted mic=" + other.micMuted + " camera=" + other.cameraMuted);
        }
    }

    @Override
    public void onMemberLeft(Cloud.Member other) {
        seen.remove(other.userId);
        Log.i(TAG, userId + " sees " + other.userId + " left " + room);
    }

    @Override
    public void onNetwork(boolean up) {
    }
}
