/*
 * Stand-in for the uni-app host's UniModule (DCloud's SDK): base of a JS-facing module. The host
 * sets mWXSDKInstance and forwards the activity's permission results.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mWXSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
