package omz.elate.mobile.sdk.helper;

import java.lang.ref.WeakReference;

public class NetworkUtils
{
    /**
     * True only when the reference exists and its referent is still held.
     */
    public static boolean isAlive(WeakReference<?> ref)
    {
        return ref != null && ref.get() != null;
    }
}
