package omz.elate.mobile.sdk.gcm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmListenerService;

import omz.elate.mobile.sdk.R;

/**
 * Listens for messages from GCM and logs them.
 *
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = MyGcmListenerService.class.getSimpleName();

    /**
     * Messages with an empty bundle are ignored; a missing sender ID only raises a toast and the
     * message is still logged. Called on a background thread, so the toast is posted to the main
     * thread.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {


        if (!data.isEmpty()) {
            String senderId = getString(R.string.gcm_defaultSenderId);
            if (senderId.length() == 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyGcmListenerService.this, "SenderID string needs to be set", Toast.LENGTH_LONG).show();
                    }
                });
            }
            Log.i(TAG, "Received: " + data.toString());
        }

    }


}
