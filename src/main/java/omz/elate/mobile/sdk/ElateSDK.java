/*
 * Singleton that collects app analytics, uploads push tokens and shows rating dialogs. init must
 * run first: it stores the application context, creates the settings store, may start push
 * registration and builds an event batcher. Each bind keeps a weak activity reference and starts a
 * background config fetch. When the fetch ends, the tracker may be re-pointed to the fetched
 * tracking host, and a delayed runnable may show an internal or store rating dialog. Tracking
 * events are enqueued on the batcher, while crash, rating and token reports are scheduled directly
 * through MyTaskService.
 */
package omz.elate.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import omz.elate.mobile.sdk.a.DialogTheme;
import omz.elate.mobile.sdk.a.RatingConfig;
import omz.elate.mobile.sdk.a.RequestParams;
import omz.elate.mobile.sdk.helper.DialogHelper;
import omz.elate.mobile.sdk.helper.HttpUtil;
import omz.elate.mobile.sdk.helper.NetworkUtils;
import omz.elate.mobile.sdk.helper.PlayServicesChecker;
import omz.elate.mobile.sdk.helper.SettingsStore;
import omz.elate.mobile.sdk.gcm.RegistrationIntentService;
import omz.elate.mobile.sdk.managers.ActivityTracker;
import omz.elate.mobile.sdk.managers.CrashManager;
import omz.elate.mobile.sdk.managers.EventBatcher;
import omz.elate.mobile.sdk.services.MyTaskService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK.
 *
 * <li>Application should call {@link omz.elate.mobile.sdk.ElateSDK#init(android.app.Application)} function first.
 * <li>Every time when Activity is created you need to add {@link omz.elate.mobile.sdk.ElateSDK#bind(android.app.Activity)} calls.
 * <li> You may want to track some actions made by user to send them to analytics. Use {@link omz.elate.mobile.sdk.ElateSDK#pushTrackingEvent(java.util.Map)} for that.
 *
 * <p>
 *
 * Manifest requirements.
 * <li>INTERNET Permission
 * <li>MyTaskService, RegistrationIntentService Services
 *
 */
public class ElateSDK {

    public static final String TAG = ElateSDK.class.getSimpleName();

    /**
     * Base URL is read from the elate.server system property, with the literal as fallback; the
     * three URLs below are fixed from it when the class loads.
     */
    private static final String SERVER = System.getProperty("elate.server", "http://203.0.113.10:8081");
    private static final String TRACKER_URL = SERVER + "/tracker/";
    private static final String TOKEN_URL = SERVER + "/push/config/";
    private static final String CONFIG_URL = SERVER + "/config/";

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance; the rating delay runs on that looper.
     */
    private Handler handler = new Handler();

    public static int HARD_CODED_STATUS = 0;

    //region Members

    private WeakReference<Activity> activityRef;

    /**
     * Holds the application context, not an activity, so it is unaffected by bind and unbind; init
     * must set it before any push or fetch method runs.
     */
    private WeakReference<Context> contextRef;

    private SettingsStore settings;
    private DialogTheme dialogTheme;
    private String locale;
    private RatingConfig ratingConfig;
    /**
     * Starts pointed at TRACKER_URL and is replaced by ConfigFetchTask with a batcher aimed at the
     * fetched tracking host.
     */
    private EventBatcher tracker;

    //endregion

    //region static

    private static ElateSDK sInstance;

    /**
     * Creates the one shared instance on the first call; later calls return that same object.
     */
    public static ElateSDK getInstance() {
        if (sInstance == null)
            sInstance = new ElateSDK();

        return sInstance;
    }

    //endregion

    public void init(Application application) {

        contextRef = new WeakReference<>(application.getApplicationContext());


        CrashManager.getInstance().register();


        // Must exist before initGcm, which reads the token-sent flag from it.
        settings = new SettingsStore(application.getSharedPreferences(TAG, Context.MODE_PRIVATE), application.getPackageName());

        initGcm(application);

        // Uses the default tracker URL until a config fetch succeeds.
        tracker = new EventBatcher(contextRef.get(), TRACKER_URL);
    }

    private void initGcm(Application application) {
        // Register for push messages when Play Services are available and no registration exists yet

        if (PlayServicesChecker.isAvailable(application)) {

            if (!settings.isGcmTokenSent()) {
                Intent intent = new Intent(application, RegistrationIntentService.class);
                application.startService(intent);
            }
        }
    }

    /**
     * Returns null once unbind has cleared the reference or the activity has been collected.
     */
    public Activity getActivity() {
        if (NetworkUtils.isAlive(activityRef))
            return activityRef.get();

        return null;
    }

    /**
     * Need to track lifecycle events and init
     *
     * @param activity activity
     */
    public void bind(Activity activity) {
        // Each bind replaces the held activity, so only the most recently bound one receives
        // dialogs.
        activityRef = new WeakReference<>(activity);

        // Get the locale
        locale = Locale.getDefault().toString();

        dialogTheme = new DialogTheme(Color.WHITE, Color.BLACK, Color.BLUE);

        // The locale must be set before this call because the config query string includes it;
        // every bind starts another fetch.
        fetchConfiguration();

        ActivityTracker.getInstance().track(activity.getApplication());
        ActivityTracker.getInstance().track(activity);
    }

    /**
     * Runs after each config fetch finishes. It reads the config through settings.loadConfig, not
     * the ratingConfig field, then posts a check delayed by timeDelay milliseconds. For example, a
     * timeDelay of 5000 runs the check five seconds later.
     */
    private void fireRatingDialogProcess() {

        final RatingConfig config = settings.loadConfig();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked only when the delay ends, so an unbind during the wait shows nothing.
                if (NetworkUtils.isAlive(activityRef))
                    switch (config.getStatus()) {
                        case 1: // internal rating dialog
                            // Both dialogs share one last-rating timestamp, so showing either one
                            // restarts the wait for both.
                            if (config.isMinTimePassed(settings.getTimeOfLastRating()))
                                activityRef.get().runOnUiThread(new InternalRatingTask(ElateSDK.getInstance(), dialogTheme, config.getMessageInternal(), settings));
                            break;
                        case 2: // app store rating dialog
                            if (config.isMinTimePassed(settings.getTimeOfLastRating()))
                                activityRef.get().runOnUiThread(new AppStoreRatingTask(ElateSDK.getInstance(), dialogTheme, config.getMessageExternal(), settings));
                            break;
                        // Any other status, such as the -1 default when no config was ever saved,
                        // shows nothing.
                        default:
                            break;
                    }
            }
        }, config.getTimeDelay());

    }

    /**
     * The argument is ignored; any call clears the reference, whichever activity is passed.
     */
    public void unbind(Activity activity) {
        activityRef = null;
    }

    /**
     * Queues a custom tracking event.
     */
    public void pushTrackingEvent(Map<String, String> payload) {
        Log.d(TAG, "pushTrackingEvent()");

        // A JSONException while building the params drops the event without notice.
        try {
            tracker.enqueue(createRequestParams(payload));
        } catch (JSONException e) {
            //ignored
        }
    }

    /**
     * @param eventType event type sent under the "a" key
     */
    public void pushPowerEvent(String eventType) {
        // The event type becomes the single "a" entry of the payload, which createRequestParams
        // serializes into the "g" field.
        Map<String, String> payload = new HashMap<>();

        payload.put("a", eventType);

        try {
            tracker.enqueue(createRequestParams(payload));
        } catch (JSONException e) {
            //ignored
        }
    }

    public void pushPowerActionShare() {
        Log.d(TAG, "pushPowerActionShare()");

        pushPowerEvent("share");
    }

    /**
     * Crash events skip the batcher: one params object is wrapped in a JSON array and scheduled at
     * once, and only while the application context is alive.
     */
    public void pushPowerEventCrash() {
        Log.d(TAG, "pushPowerEventCrash()");

        Map<String, String> payload = new HashMap<>();

        payload.put("a", "crash");

        if (NetworkUtils.isAlive(contextRef)) {
            try {
                RequestParams params = createRequestParams(payload);

                JSONArray array = new JSONArray();
                array.put(params);

                // Uses the fetched tracking host when a config was loaded in this process,
                // otherwise the SERVER base.
                MyTaskService.scheduleRequest(contextRef.get(), ratingConfig != null ? ratingConfig.getTrackingHost() : SERVER, array.toString());
            } catch (JSONException e) {
                //ignored
            }
        }
    }

    public void pushNoToExternalRating() {
        Log.d(TAG, "pushNoToExternalRating()");

        pushPowerEvent("noExternal");
    }

    public void pushNoToInternalRating() {
        Log.d(TAG, "pushNoToInternalRating()");

        pushPowerEvent("noInternal");
    }

    public void pushYesToExternalRating() {
        Log.d(TAG, "pushYesToExternalRating()");

        pushPowerEvent("yesExternal");
    }

    /**
     * Takes an object from the tracker's nextEvent and writes u, p, t and g onto it. The payload
     * is stored as a JSON string, not a nested object: {"a":"share"} becomes the string
     * "{\"a\":\"share\"}" under g.
     */
    private RequestParams createRequestParams(Map<String, String> payload) throws JSONException {
        RequestParams globalParams = tracker.nextEvent();

        globalParams.put("u", settings.getUuid());
        globalParams.put("p", settings.getPackageName());
        globalParams.put("t", System.currentTimeMillis());

        globalParams.put("g", new JSONObject(payload).toString());

        return globalParams;
    }

    /**
     * Builds a fresh JSONObject outside the batcher, adds the app version and the rating, and
     * schedules it to the tracking host plus /rating/. JSONObject.put throws JSONException for a
     * NaN or infinite rating, and that exception reaches the caller.
     */
    public void pushInternalRatingResult(float rating) throws JSONException {
        Log.d(TAG, "pushInternalRatingResult()");

        JSONObject globalParams = new JSONObject();

        globalParams.put("u", settings.getUuid());
        globalParams.put("p", settings.getPackageName());
        globalParams.put("t", System.currentTimeMillis());
        globalParams.put("v", getAppVersionName());

        globalParams.put("r", rating);

        if (NetworkUtils.isAlive(contextRef))
            MyTaskService.scheduleRequest(contextRef.get(), (ratingConfig != null ? ratingConfig.getTrackingHost() : SERVER) + "/rating/", globalParams.toString());
    }


    /**
     * The token always goes to TOKEN_URL on the base server, never to the fetched tracking host,
     * and the upload is skipped when the context is gone.
     */
    public void pushPushDeviceToken(String token) throws JSONException {
        Log.d(TAG, "pushPushDeviceToken()");

        JSONObject globalParams = new JSONObject();

        globalParams.put("u", settings.getUuid());
        globalParams.put("p", settings.getPackageName());

        globalParams.put("tk", token);

        if (NetworkUtils.isAlive(contextRef))
            MyTaskService.scheduleRequest(contextRef.get(), TOKEN_URL, globalParams.toString());
    }

    private void fetchConfiguration() {
        if (NetworkUtils.isAlive(contextRef)) {
            String version = getAppVersionName();

            String params = String.format("?l=%s&u=%s&p=%s&v=%s", locale, settings.getUuid(), settings.getPackageName(), version);

            // URL and query are passed as two task arguments, which doInBackground reads as
            // params[0] and params[1] for HttpUtil.sendGet.
            ConfigFetchTask task = new ConfigFetchTask();
            task.execute(CONFIG_URL, params);
        }
    }

    /**
     * Asks the package manager for this app's versionName; if the lookup throws, it returns an
     * empty string.
     */
    private String getAppVersionName() {
        PackageInfo pInfo = null;
        Context context = contextRef.get();
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = "";
        if (pInfo != null)
            version = pInfo.versionName;

        return version;
    }

    /**
     * Holds the four values both dialog runnables need. It is static, so the outer instance is
     * reached only through the sdk field passed in.
     */
    private static class DialogTaskBase {
        protected ElateSDK sdk;
        protected DialogTheme theme;
        protected String text;
        protected SettingsStore settings;

        public DialogTaskBase(ElateSDK elateSDK, DialogTheme theme, String text, SettingsStore settings) {
            this.sdk = elateSDK;
            this.theme = theme;
            this.settings = settings;
            this.text = text;
        }
    }

    private static class InternalRatingTask extends DialogTaskBase implements Runnable {

        public InternalRatingTask(ElateSDK elateSDK, DialogTheme theme, String text, SettingsStore settings) {
            super(elateSDK, theme, text, settings);
        }

        @Override
        public void run() {
            Log.d(TAG, "Internal Rating dialog shown");

            DialogHelper.showInternalRating(sdk, theme, text);
            // Saving the time after the dialog is shown starts the minTime wait again.
            settings.saveTimeOfLastRating();
        }
    }


    private static class AppStoreRatingTask extends DialogTaskBase implements Runnable {
        public AppStoreRatingTask(ElateSDK elateSDK, DialogTheme theme, String text, SettingsStore settings) {
            super(elateSDK, theme, text, settings);
        }

        @Override
        public void run() {
            Log.d(TAG, "App Store Rating dialog shown");

            // Shows the dialog on whichever activity is bound when the runnable runs, using the
            // bundled dialog_layout.
            DialogHelper.showRatingDialog(sdk.getActivity(), R.layout.dialog_layout, text);
            settings.saveTimeOfLastRating();
        }
    }

    /**
     * A non-static inner class, so doInBackground can assign the outer ratingConfig and tracker
     * fields from the worker thread.
     */
    private class ConfigFetchTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Any exception from the request, parse or save lands in the catch and yields
                // false; the tracker is swapped only after the config has been parsed and saved.
                ratingConfig = new RatingConfig(new JSONObject(HttpUtil.sendGet(params[0], params[1])));
                settings.saveConfig(ratingConfig);

                tracker = new EventBatcher(contextRef.get(), ratingConfig.getTrackingHost() + "/tracker/");

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onConfigLoaded(success);
        }

        /**
         * The success flag is not checked, so the rating process also starts after a failed fetch,
         * using whatever config settings holds.
         */
        protected void onConfigLoaded(Boolean success) {
            fireRatingDialogProcess();
        }
    }
}
