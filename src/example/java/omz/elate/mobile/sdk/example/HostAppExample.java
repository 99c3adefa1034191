/*
 * Drives the SDK end to end the way a host app would, inside Robolectric, and prints which rating
 * prompt appeared. It installs a fake Play services package so that init asks for a push
 * registration, and runs that registration service. It then binds an activity, waits for the
 * background config fetch, and advances the main looper by the saved timeDelay so that any delayed
 * prompt fires. Finally it queues five tracking events and runs each service the SDK started as
 * MyTaskService, as a task scheduler would. The waits poll rather than block, because the
 * AsyncTask and service work runs off the paused main looper.
 */
package omz.elate.mobile.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.gcm.RegistrationIntentService;
import omz.elate.mobile.sdk.services.MyTaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host app's part under Robolectric, against the backend that elate.server names.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package named com.google.android.gms makes the Play services check succeed.
        // Without it init starts no registration, and getNextStartedService below returns null.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        ElateSDK sdk = ElateSDK.getInstance();
        sdk.init(app);

        // The SDK asked for a push registration: run that service.
        Intent registration = shadowOf(app).getNextStartedService();
        ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Polls until the service has stopped itself. waitFor gives up silently after 200 polls of
        // 50 ms, about ten seconds.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Bind an activity, wait for the config, then let timeDelay pass.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast assumes AsyncTask's shared pool is a ThreadPoolExecutor. Its completed count is
        // read before bind, so a later rise means at least one background task, the fetch, has
        // finished.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long fetched = background.getCompletedTaskCount();
        sdk.bind(activity);
        waitFor(() -> background.getCompletedTaskCount() > fetched);
        // Runs the fetch's result, which was posted to the main looper, before timeDelay is read
        // from the preferences.
        shadowOf(Looper.getMainLooper()).idle();
        long timeDelay = app.getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE).getLong("timeDelay", 0);
        // timeDelay defaults to 0 when unsaved, and Math.max keeps the advance at zero or more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(timeDelay, 0)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView snackbarText = (TextView) activity.findViewById(R.id.sb_text);
        // A showing dialog is checked first, then the snackbar's text view, which findViewById
        // finds only if a snackbar was added to the content.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Rating prompt: app-store dialog: "
                    + ((TextView) dialog.findViewById(R.id.tvText)).getText());
        } else if (snackbarText != null) {
            System.out.println("Rating prompt: internal rating snackbar: " + snackbarText.getText());
        } else {
            System.out.println("Rating prompt: none");
        }

        // Queues five events carrying screen "main" and step 1 to 5. ElateSDKTest shows that the
        // fifth queued event starts one batch upload.
        for (int i = 1; i <= 5; i++) {
            Map<String, String> event = new HashMap<>();
            event.put("screen", "main");
            event.put("step", String.valueOf(i));
            sdk.pushTrackingEvent(event);
        }

        // Run the upload tasks that the SDK scheduled, as the host's scheduler would.
        for (Intent task; (task = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<MyTaskService> upload =
                    Robolectric.buildService(MyTaskService.class, task).create().startCommand(0, 1);
            waitFor(() -> shadowOf(upload.get()).isStoppedBySelf());
        }
    }

    /**
     * Checks done up to 200 times with 50 ms sleeps and returns either way, so a caller is never
     * told that the wait timed out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
