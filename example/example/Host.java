/*
 * The start: an example uni-app host, run under Robolectric. It does the host's part and no more:
 * it makes an Activity, a UniSDKInstance on it, the module RTCClientPlugin and the component
 * GRTCVideo, then runs the commands it reads from stdin and prints what comes back (see README).
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.utils.RtcLogger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import io.telbetro.rtc.core.client.qn.QiniuRtcClient;
import io.telbetro.rtc.uniapp.GRTCVideo;
import io.telbetro.rtc.uniapp.RTCClientPlugin;
import kotlin.jvm.functions.Function1;
import standin.Cloud;
import standin.Peer;
import uts.sdk.modules.iechengPermission.IndexKt;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a Robolectric test, so the Android classes below are Robolectric's simulated ones. The
 * single test method is the whole session: it reads commands from stdin until input ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /** The stand-ins' log tags, and the Qiniu client's. */
    private static final List<String> LOG_TAGS = List.of(Peer.TAG, RtcLogger.TAG, QNRTCNative.TAG, QiniuRtcClient.TAG);

    private Activity activity;
    private RTCClientPlugin module;
    private GRTCVideo video;
    /**
     * Number of ShadowLog entries already handled. settle only looks at entries from this index
     * onward, so each log line is printed at most once.
     */
    private int logsSeen;
    /**
     * The last dialog that settle printed. It keeps the same dialog from being printed twice and
     * is the target of the "dialog" command. If no dialog has been printed yet, that command
     * throws, and run reports the exception as an error line.
     */
    private AlertDialog dialogSeen;
    /**
     * The permission request answered last, so that a second grant or deny on the same request is
     * refused.
     */
    private ShadowActivity.PermissionsRequest answered;

    /**
     * Runs the test through JUnitCore, prints each failure's trace, and exits with 0 on success
     * and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Every output line goes through here to stdout, including QiniuAudio's, so all answers arrive
     * in one ordered stream.
     */
    static void out(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume. UTSAndroid, the instance
        // and the component all need it first.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setUniActivity(activity);
        UniSDKInstance instance = new UniSDKInstance(activity,
                (name, payload) -> out("event " + name + " " + JSON.toJSONString(payload)));
        module = new RTCClientPlugin();
        // The module gets its instance through this field rather than a constructor, so the field
        // must be set before any module method is called.
        module.mWXSDKInstance = instance;
        video = new GRTCVideo(instance, new AbsVContainer(), new AbsComponentData());
        // Takes the current log count as the baseline, so log lines written while building the
        // objects above are never printed.
        logsSeen = ShadowLog.getLogs().size();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // The input is trimmed before comparing, so " quit " also ends the loop. Blank lines and
        // lines starting with # are skipped.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                command(line);
            } catch (InvocationTargetException e) {
                out("error " + e.getCause());
            } catch (Exception e) {
                out("error " + e);
            }
            // Runs after every command, including one that failed, so callbacks and dialogs that
            // the command caused are printed before the next line is read.
            settle();
        }
    }

    /** Runs what the main looper holds, then prints the new log lines, dialog and activities. */
    void settle() {
        // Runs every task posted to the main looper first. Callbacks posted by the module
        // therefore run, and log, before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsSeen, logs.size())) {
            // Lines under other tags are skipped, but they are still counted by the update just
            // below.
            if (LOG_TAGS.contains(item.tag)) {
                out("log " + item.tag + ": " + item.msg);
            }
        }
        logsSeen = logs.size();
        // Only the newest dialog is looked at. It is printed once, and only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            ShadowAlertDialog shadow = shadowOf(dialog);
            out("dialog " + shadow.getTitle() + " / " + shadow.getMessage());
        }
        ShadowActivity shadowActivity = shadowOf(activity);
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // every started intent is printed once.
        for (Intent started; (started = shadowActivity.getNextStartedActivity()) != null; ) {
            out("started " + started.getAction() + " " + started.getData());
        }
    }

    void command(String line) throws Exception {
        // The first word picks the command and the remaining words are its arguments. For example,
        // "peer r1 bob join" calls Peer.command("r1", "bob", ["join"]). A missing argument throws
        // ArrayIndexOutOfBoundsException, which run prints as an error.
        String[] words = line.split("\\s+");
        String[] rest = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "view":
                // Finds the setter whose prop name is userId by its annotation and calls it with
                // the first argument, then prints how many children the host view has and the
                // class of the first one.
                for (Method setter : GRTCVideo.class.getMethods()) {
                    UniComponentProp prop = setter.getAnnotation(UniComponentProp.class);
                    if (prop != null && prop.name().equals("userId")) {
                        setter.invoke(video, rest[0]);
                    }
                }
                out("view -> " + video.getHostView().getChildCount() + " "
                        + video.getHostView().getChildAt(0).getClass().getSimpleName());
                break;
            case "uts":
                uts(rest[0]);
                break;
            case "grant":
            case "deny":
                answerPermissions(words[0].equals("grant"), rest);
                break;
            case "dialog":
                // "ok" clicks the positive button; any other word clicks the negative one.
                dialogSeen.getButton(rest[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "peer":
                Peer.command(rest[0], rest[1], Arrays.copyOfRange(rest, 2, rest.length));
                break;
            case "network":
                // "up" turns the network on; any other word turns it off.
                Cloud.setNetwork(rest[0].equals("up"));
                break;
            case "qiniu-audio":
                // settle is passed in so QiniuAudio can flush callbacks and logs between its
                // steps.
                QiniuAudio.run(activity, rest[0], this::settle);
                break;
            default:
                // The JSON is taken from the raw line rather than the split words, so spaces
                // inside it are kept. For example, `foo {"a": 1}` gives the name foo and the text
                // `{"a": 1}`.
                callModule(words[0], line.substring(words[0].length()).trim());
        }
    }

    /**
     * Calls the first public method with this name that carries UniJSMethod, building one argument
     * per parameter. A JSONObject parameter gets the parsed text, or an empty object when there is
     * none. Any other parameter gets a callback that prints "name -> data". A return value is
     * printed only for non-void methods. If nothing matches, an error line is printed.
     */
    void callModule(String name, String json) throws Exception {
        for (Method method : RTCClientPlugin.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                List<Object> args = new ArrayList<>();
                for (Class<?> type : method.getParameterTypes()) {
                    if (type == JSONObject.class) {
                        args.add(json.isEmpty() ? new JSONObject() : JSON.parseObject(json));
                    } else {
                        args.add((UniJSCallback) data -> out(name + " -> " + JSON.toJSONString(data)));
                    }
                }
                Object returned = method.invoke(module, args.toArray());
                if (method.getReturnType() != void.class) {
                    out(name + " -> " + JSON.toJSONString(returned));
                }
                return;
            }
        }
        out("error no module method " + name);
    }

    @SuppressWarnings("unchecked")
    void uts(String name) throws Exception {
        // Only the first public function with a matching name is called, and it is invoked with a
        // null receiver, so it must be static.
        for (Method function : IndexKt.class.getMethods()) {
            if (function.getName().equals(name)) {
                Class<?>[] types = function.getParameterTypes();
                Object[] args = new Object[types.length];
                // A single UTSCallback parameter gets a callback that prints its first argument.
                // Any other single parameter gets a Function1 that prints its argument. With more
                // parameters, each one stays null.
                if (types.length == 1 && types[0] == UTSCallback.class) {
                    args[0] = new UTSCallback() {
                        @Override
                        public Object invoke(Object... data) {
                            out("uts " + name + " -> " + JSON.toJSONString(data[0]));
                            return null;
                        }
                    };
                } else if (types.length == 1) {
                    args[0] = (Function1<Object, Object>) data -> {
                        out("uts " + name + " -> " + JSON.toJSONString(data));
                        return null;
                    };
                }
                Object returned = function.invoke(null, args);
                if (function.getReturnType() != void.class) {
                    // The return value is printed through toString, not as JSON.
                    out("uts " + name + " -> " + returned);
                }
                return;
            }
        }
        out("error no uts function " + name);
    }

    /** grant: the listed permissions are granted, the rest asked for denied; deny: the reverse. */
    void answerPermissions(boolean grant, String[] listed) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Refuses when nothing has been asked for, or when the last request has already been
        // answered.
        if (request == null || request == answered) {
            out("error no permission request");
            return;
        }
        List<String> names = new ArrayList<>();
        for (String permission : listed) {
            // Short names get the platform prefix, so "CAMERA" becomes
            // "android.permission.CAMERA". Names that contain a dot are used as given.
            names.add(permission.contains(".") ? permission : "android.permission." + permission);
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // The permission is granted when "is listed" matches the command. For example, "grant
            // CAMERA" against a request for CAMERA and RECORD_AUDIO grants CAMERA (true == true)
            // and denies RECORD_AUDIO (false == true). "deny CAMERA" gives the reverse.
            boolean granted = names.contains(permissions[i]) == grant;
            if (granted) {
                // Updating the application's shadow makes later permission checks agree with the
                // answer delivered below.
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(permissions[i]);
            }
            // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
            results[i] = granted ? 0 : -1;
        }
        // The module and the UTS side both receive the same result, under the request's own code.
        module.onRequestPermissionsResult(request.requestCode, permissions, results);
        UTSAndroid.onRequestPermissionsResult(request.requestCode, permissions, results);
        answered = request;
        // the system ends the request, so the activity may ask again
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
    }
}
