/*
 * Stand-in for the Google Play services class of this name, which no registry here serves. It
 * holds only the members that the SDK calls.
 */
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a scheduled task's service at once, with the task's tag and extras.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    /**
     * No check, unlike Play services, that the manifest declares the task's service.
     */
    public void schedule(Task task) {
        Intent intent = new Intent()
                .setComponent(new ComponentName(context, task.serviceName))
                .putExtra(EXTRA_TAG, task.tag)
                .putExtra(EXTRA_EXTRAS, task.extras);
        context.startService(intent);
    }
}
