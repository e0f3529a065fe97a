/*
 * Keeps a list of the app's live activities in the order they were created, and treats the newest
 * one as the activity on top. register adds the host by hand and hooks this object into the
 * application's lifecycle callbacks. From then on, each created activity is appended and each
 * destroyed one is dropped. Everyone shares one instance through getInstance.
 */
package com.ct.nhld;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ct.nhld.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in order, so SDK dialogs and screens open over the one on top.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    /** The game's community page, from the init data. */
    public static String facebookCommunityLink = "";
    /**
     * The one shared instance; the constructor is never called anywhere else.
     */
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    /**
     * Order of adding, not of resuming, decides which activity getActivity returns; entries stay
     * here until destroyed or removed.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Only stored and handed back by the getter; nothing in this class calls it.
     */
    private RegisterListener registerListener;

    /** Told when a login creates a new account. */
    public interface RegisterListener {
        void succeed(String uid, String userName);
    }

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /** Starts tracking from the host activity on. */
    public void register(Activity host) {
        // The host normally exists before tracking starts, so its creation callback never arrives;
        // the contains check keeps a second register from listing it twice.
        if (!activities.contains(host)) activities.add(host);
        // Unregistering first means repeated register calls leave exactly one registration, so
        // each lifecycle event is seen once.
        host.getApplication().unregisterActivityLifecycleCallbacks(this);
        host.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /** The activity on top. */
    public Activity getActivity() {
        // Null when nothing is tracked, for example before register.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public RegisterListener getRegisterListener() {
        return registerListener;
    }

    public void setRegisterListener(RegisterListener listener) {
        registerListener = listener;
    }

    /**
     * Only writes a debug log with the caller's class name.
     */
    public void openUserCenterPage(Activity from) {
        android.util.Log.d("ActivityStackManager", "user center opened from " + from.getClass().getSimpleName());
    }

    public void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The check skips activities already added by register.
        if (!activities.contains(activity)) activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping destroyed activities keeps getActivity from handing one back.
        remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
