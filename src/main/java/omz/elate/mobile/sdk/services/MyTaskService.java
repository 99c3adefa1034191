package omz.elate.mobile.sdk.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import omz.elate.mobile.sdk.helper.HttpUtil;

/**
 * Scheduler implementation of Google's Play Service
 *
 */
public class MyTaskService extends GcmTaskService {

    private static final String TAG = MyTaskService.class.getSimpleName();

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        int result = GcmNetworkManager.RESULT_FAILURE;

        Bundle extras = taskParams.getExtras();

        // Only "post" tasks (tag "post" and a unique suffix) do work; any other tag returns failure.
        if (taskParams.getTag().startsWith("post")) {
            boolean sent = HttpUtil.sendPost(
                    extras.getString("path"),
                    extras.getString("data")
            );

            // A failed send returns RESULT_RESCHEDULE, so the network manager retries it later.
            if(sent){
                result = GcmNetworkManager.RESULT_SUCCESS;
            } else {
                result = GcmNetworkManager.RESULT_RESCHEDULE;
            }
        }
        return result;
    }



    /**
     * Schedules a one-off "post" task for the given path and body
     */
    public static Bundle scheduleRequest(Context context, String path, String body) {

        Bundle extras = createBundle(path, body);
        scheduleTask(context, "post" + UUID.randomUUID(), extras);

        return extras;
    }


    public static Bundle createBundle(String path, String body) {

        Bundle extras = new Bundle();
        extras.putString("path", path);
        extras.putString("data", body);
        return extras;
    }


    private static void scheduleTask(Context context, String tag, Bundle extras) {

        try {
            // Runs 5 to 10 seconds after scheduling on any network; each request has its own tag, so
            // setUpdateCurrent never replaces a pending batch with a newer one.
            OneoffTask task = new OneoffTask.Builder()
                    .setService(MyTaskService.class)
                    .setTag(tag)
                    .setExecutionWindow(5, 10)
                    .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                    .setRequiresCharging(false)
                    .setExtras(extras)
                    .setUpdateCurrent(true)
                    .build();

            GcmNetworkManager.getInstance(context).schedule(task);
            Log.v(TAG, "oneoff task scheduled");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
