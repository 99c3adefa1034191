package omz.elate.mobile.sdk.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.helper.SettingsStore;

import org.json.JSONException;

/**
 * This service registers the GCM token and marks the tokenSent boolean accordingly
 *
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";


    public RegistrationIntentService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences settings = getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE);
        SettingsStore store = new SettingsStore(settings);

        try {
            // Locks on the shared TAG string so concurrent registrations fetch and send one token
            // at a time.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                // new device token received
                sendTokenToServer(token);
                // Set only after the token was fetched and passed on; any exception leaves the
                // flag false so a later run retries.
                store.setGcmTokenSent(true);
            }

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            store.setGcmTokenSent(false);
        }

    }


    /**
     * Passes the registration token on to the SDK.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) throws JSONException {

        Log.i(TAG, "GCM Registration Token: " + token);

        // A JSON failure is printed and passed on, so the token does not count as sent.
        try {
            ElateSDK.getInstance().pushPushDeviceToken(token);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }


}
