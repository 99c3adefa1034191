/*
 * Keeps one shared tracker that listens to an application's activity lifecycle and weakly holds
 * the activity last passed to track(Activity). When that same activity is destroyed, it clears the
 * reference and calls ElateSDK's unbind so the SDK lets go of it. The other lifecycle callbacks do
 * nothing.
 */
package omz.elate.mobile.sdk.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import omz.elate.mobile.sdk.ElateSDK;

/**
 * Follows the lifecycle of the bound activity and unbinds the SDK once that activity is destroyed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance = new ActivityTracker();

    private Application application;
    /**
     * A weak reference, so the tracker does not keep the activity alive. Each track(Activity) call
     * replaces it, so only the latest activity is watched.
     */
    private WeakReference<Activity> activityRef;

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Registers for the application's lifecycle callbacks once, however often it is called.
     */
    public void track(Application application) {
        // The identity check skips a repeat registration for the same application. A different
        // application is registered as well, and the earlier one is not unregistered.
        if (this.application != application) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void track(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check means that destroying any other activity, or one whose reference was
        // already cleared, does nothing. The field is cleared before unbind.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
            ElateSDK.getInstance().unbind(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
