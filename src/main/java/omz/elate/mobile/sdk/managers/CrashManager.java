/*
 * Installs a process-wide default uncaught-exception handler that reports a crash event through
 * the SDK, then passes the exception on to the handler that was installed before. The shared
 * instance's register call installs it, and a repeat call is caught by checking whether the
 * current default is already a CrashExceptionHandler.
 */
package omz.elate.mobile.sdk.managers;

import android.util.Log;

import omz.elate.mobile.sdk.ElateSDK;

/**
 * Manager to track fatal crashes due to Exceptions and report them.
 *
 */
public class CrashManager {

    protected static final String TAG = CrashManager.class.getSimpleName();

    protected static CrashManager instance = new CrashManager();

    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashManager getInstance() {
        return instance;
    }


    public void register() {
        installHandler();
    }


    private void installHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {

            // detect duplication in registration, log it and stop
            if (handler instanceof CrashExceptionHandler) {
                Log.d(TAG, "Alreay registered ExceptionHandler");
                return;
            }
            // Kept so the earlier handler still runs after the crash is reported.
            previousHandler = handler;
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler());
    }



    class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

            try {

                Log.d(TAG, "Crash noticed at" + thread.getStackTrace()[0]);
                ElateSDK.getInstance().pushPowerEventCrash();

            } catch (Throwable t) {
                Log.e(TAG, "Exception happened while trying to send: " + t.getMessage());

            } finally {
                // This is in finally, so a failed report still forwards the crash. With no earlier
                // handler, the exception stops here.
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, throwable);
            }
        }
    }


    /**
     * Calling length on a null string throws a NullPointerException, which exercises the installed
     * handler.
     */
    public static void devTestThrowUncaughtException() {
        String str = null;
        str.length();
    }




}
