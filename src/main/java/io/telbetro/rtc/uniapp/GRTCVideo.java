/*
 * uni-app component that shows one user's video. Its host is a FrameLayout, and setting the userId
 * property asks TelbeTroRtc for that user's remote view and moves it into the host, replacing
 * whatever was shown.
 */
package io.telbetro.rtc.uniapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.telbetro.rtc.core.TelbeTroRtc;

public class GRTCVideo extends UniComponent<FrameLayout> {

    public static final String TAG = "GRTCVideo";
    /**
     * Last id applied; stays null until the first non-empty id arrives.
     */
    private String userId;


    @Override
    public FrameLayout initComponentHostView(Context ctx) {
        return new FrameLayout(ctx);
    }

    public GRTCVideo(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    private void updateView(View view) {
        // A View can have only one parent, so it is detached from any earlier container first;
        // addView would otherwise throw IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null) {
            parent.removeView(view);
        }
        FrameLayout hostView = getHostView();
        hostView.removeAllViews();
        hostView.addView(view);
    }

    @UniComponentProp(name = "userId")
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId) && !userId.equals(this.userId)) {
            Context context = getContext();
            // The first argument is true only for the first id on this component, while
            // this.userId is still empty, and false when switching ids. Empty or unchanged ids are
            // ignored.
            updateView(TelbeTroRtc.getOrCreateRemoteView(TextUtils.isEmpty(this.userId), userId, context));
            this.userId = userId;
        }
    }
}
