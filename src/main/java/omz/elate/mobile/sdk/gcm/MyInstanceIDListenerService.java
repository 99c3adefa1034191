package omz.elate.mobile.sdk.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts a new registration whenever the instance ID token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Each refresh starts a full registration, which fetches a new token and resends it.
     */
    public void onTokenRefresh() {

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
