/*
 * Reports whether Google Play services return SUCCESS on this device. Any other result returns
 * false. An error is logged only when the result is not user-recoverable.
 */
package omz.elate.mobile.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesChecker
{

    /**
     * The tag is taken from the GooglePlayServicesUtil class name, not this class.
     */
    private static final String TAG = GooglePlayServicesUtil.class.getSimpleName();

    public static boolean isAvailable(Context context)
    {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS)
        {

            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                Log.e(TAG, "Google play services are not available on this device");
            }
            return false;
        }
        return true;
    }

}
