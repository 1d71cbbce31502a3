/*
 * Stand-in for the uni-app host's UniSDKInstance (DCloud's SDK, served by no registry): the page
 * instance a module or component belongs to. Global events go to the JS side the host gives.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {
    private final Context context;
    private final BiConsumer<String, Map<String, Object>> jsSide;

    public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> jsSide) {
        this.context = context;
        this.jsSide = jsSide;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        jsSide.accept(eventName, params);
    }
}
