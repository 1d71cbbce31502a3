/*
 * Runtime permission helper. requestPermissions stores the caller's callback in a static field and
 * either reports success at once or asks the system. handlePermissionResult, which the host must
 * call with the system's answer, reads that field to report the outcome. On denial it shows a
 * dialog for the first permission still missing, with a button that opens the app's system
 * settings page. Because the callback is static, only one request is tracked at a time, and a
 * newer request replaces the older callback.
 */
package io.telbetro.rtc.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public  class PermissionUtils {

    public static final String TAG = "a";

    /**
     * Display names used in the denial dialog text; a permission missing from this map gives a
     * null name, which string concatenation writes as "null".
     */
    public static final Map<String, String> PERMISSION_NAMES = new HashMap<String, String>(){{
        put("android.permission.CAMERA", "相机");
        put("android.permission.RECORD_AUDIO", "录音");
    }};

    /**
     * Request code used by requestPermissions; handlePermissionResult ignores results carrying any
     * other code.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * Written by requestPermissions and read by handlePermissionResult without a null check, so
     * requestPermissions must run first.
     */
    public static PermissionUtils.PermissionCallback callback;

    public static String getTag() {
        return TAG;
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    /**
     * Always false, so requestPermissions asks the system only when at least one permission is
     * missing.
     */
    public static boolean isVivo() {
        return false;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goToAppSettings(Context context) {
            openAppSettings(context);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first denied permission; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static void handlePermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true and so reports onGranted.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }

            if (!allGranted) {
                // Rechecks the live state rather than grantResults, and the break limits the
                // dialog to the first permission still denied. For example, if camera and
                // microphone are both refused and camera comes first in the array, only the camera
                // dialog appears.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) ==
                            PackageManager.PERMISSION_DENIED) {
                        String permissionName = PERMISSION_NAMES.get(permission);
                        showPermissionDialog(
                                context,
                                permissionName + "权限未开启",
                                "请在手机设置中开启" + permissionName + "权限，否则无法正常使用"
                        );
                        break;
                    }
                }
                // onDenied is reported whether or not a dialog was shown, and without waiting for
                // the user's choice in it.
                callback.onDenied();
            } else {
                callback.onGranted();
            }
        }
    }

    public static void requestPermissions(Activity context, String[] permissions, PermissionUtils.PermissionCallback permissionCallback) {
        callback = permissionCallback;
        boolean isVivoDevice = isVivo();
        boolean hasAllPermissions = hasPermissions(context, permissions);
        if (isVivoDevice || !hasAllPermissions) {
            ActivityCompat.requestPermissions(context, permissions, REQUEST_CODE);
        } else {
            callback.onGranted();
        }
    }

    public static void showPermissionDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("打开设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToAppSettings(context);
            }
        });
        // The negative button only dismisses the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
