/*
 * Small reference and connectivity helpers. isAlive reports whether a weak reference still holds
 * an object. isConnected uses it to check that the context is still held before asking
 * ConnectivityManager for the active network.
 */
package omz.elate.mobile.sdk.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

public class NetworkUtils
{
    /**
     * A null reference and a cleared reference both give false.
     */
    public static boolean isAlive(WeakReference<?> ref)
    {
        return ref != null && ref.get() != null;
    }

    /**
     * True when the context is still held and the device has a connected network.
     */
    public static boolean isConnected(WeakReference<Context> contextRef)
    {
        if (!isAlive(contextRef))
        {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) contextRef.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network, meaning none is available, gives false.
        return info != null && info.isConnected();
    }
}
