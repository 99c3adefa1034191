/*
 * Exercises ElateSDK against a local TestBackend under Robolectric. It covers the settings init
 * seeds, the push registration, the five-event tracking batch, the offline case, unbinding when
 * the activity is destroyed, the config fetch on bind, the status-driven rating prompts and their
 * timing, the saved-config fallback and the crash handler. Each test starts from a fresh
 * singleton, reset by reflection, and runs AsyncTask work inline, so only the fetch's main-looper
 * result needs idling. Uploads do not run by themselves: tests start them through
 * backend.runNextTask and read the POST it recorded.
 */
package omz.elate.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import omz.elate.mobile.sdk.a.RatingConfig;

import omz.elate.mobile.sdk.gcm.RegistrationIntentService;
import omz.elate.mobile.sdk.helper.SettingsStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ElateSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All SDK settings these tests check live in the preferences file named by ElateSDK.TAG.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE);
    private ElateSDK sdk;
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts as a new process would: with no SDK instance yet.
        Field instance = ElateSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        sdk = ElateSDK.getInstance();
        // Opens the server on the elate.server port before any SDK call. tearDown closes it so the
        // next test can bind that port again.
        backend = new TestBackend();
        // Runs AsyncTask background work synchronously on the calling thread, so a fetch started
        // by bind has finished when bind returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void initSeedsSettingsAndRegistersOnlyWithPlayServicesAndNoTokenSent() {
        sdk.init(app);
        assertEquals(app.getPackageName(), prefs.getString("packageName", ""));
        // UUID.fromString throws on a malformed value, so this line asserts that init stored a
        // valid uuid.
        UUID.fromString(prefs.getString("uuid", ""));
        // With no Play services package installed, no registration service is started.
        assertNull(shadowOf(app).getNextStartedService());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        sdk.init(app);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Once the token is marked sent, a further init starts no registration, even with Play
        // services present.
        new SettingsStore(prefs).setGcmTokenSent(true);
        sdk.init(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void everyFifthQueuedEventSendsOneBatch() throws Exception {
        sdk.init(app);
        // Four events leave the batch one short, so no upload starts. The fifth, a power-action
        // share, starts one POST that holds all five as a JSON array.
        for (int i = 0; i < 4; i++) {
            sdk.pushTrackingEvent(Collections.singletonMap("n", String.valueOf(i)));
        }
        assertNull(shadowOf(app).getNextStartedService());

        sdk.pushPowerActionShare();
        String post = backend.runNextTask();
        // Before any config is fetched, the batch goes to /tracker/ on the base server.
        assertTrue(post, post.startsWith("/tracker/ "));
        assertEquals(5, new JSONArray(post.substring("/tracker/ ".length())).length());
    }

    @Test
    public void noBatchIsSentWhileOffline() {
        sdk.init(app);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. Five events, enough for a batch, still start no
        // upload.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (int i = 0; i < 5; i++) {
            sdk.pushPowerActionShare();
        }
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void destroyingTheBoundActivityUnbindsIt() {
        sdk.init(app);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        sdk.bind(controller.get());
        assertSame(controller.get(), sdk.getActivity());

        // Destroying the activity reaches ActivityTracker's callback, which unbinds it and clears
        // getActivity.
        controller.pause().stop().destroy();
        assertNull(sdk.getActivity());
    }

    /**
     * Inits the SDK with the backend answering this config, binds a new activity and runs the
     * fetch's result on the main looper.
     */
    private Activity bindWith(String config) {
        // Set before init and bind, so the GET that bind sends is answered with this body.
        backend.config = config;
        sdk.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.bind(activity);
        // Runs the fetch's posted result. Prompts that wait on timeDelay still need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void bindFetchesAndSavesTheConfigAndMovesTheBatcher() throws Exception {
        bindWith(TestBackend.config(0, 0, 1));
        // The config GET carries the locale, uuid, package name and v=1.0 as the query parameters
        // l, u, p and v.
        assertEquals("l=" + Locale.getDefault() + "&u=" + prefs.getString("uuid", "") + "&p=" + app.getPackageName()
                + "&v=1.0", backend.configQuery);
        // The fetched trackingHost is saved, and later batches go to /host/tracker/ instead of
        // /tracker/.
        assertEquals(TestBackend.TRACKING_HOST, prefs.getString("trackingHost", ""));

        for (int i = 0; i < 5; i++) {
            sdk.pushPowerActionShare();
        }
        String post = backend.runNextTask();
        assertTrue(post, post.startsWith("/host/tracker/ "));
    }

    @Test
    public void statusOneShowsTheInternalRatingOnceTimeDelayHasPassed() {
        Activity activity = bindWith(TestBackend.config(1, 500, 1));
        // With timeDelay 500, nothing shows after 499 ms, and one more millisecond shows the
        // snackbar with messageInternal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(activity.findViewById(R.id.sb_text));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("Rate us here", text(activity.findViewById(R.id.sb_text)));
    }

    @Test
    public void statusTwoShowsTheAppStoreDialogWithTheExternalMessage() {
        bindWith(TestBackend.config(2, 500, 1));
        // Status 2 shows the dialog with messageExternal once timeDelay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate us in the store", text(dialog.findViewById(R.id.tvText)));
    }

    @Test
    public void anotherStatusShowsNoPrompt() {
        // With status 3, neither prompt appears even after a full second.
        Activity activity = bindWith(TestBackend.config(3, 0, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(activity.findViewById(R.id.sb_text));
    }

    @Test
    public void noPromptIsShownAgainBeforeMinTimeHasPassed() {
        // minTime is 1 day, so after the first bind shows the snackbar, a second bind moments
        // later shows nothing.
        Activity first = bindWith(TestBackend.config(1, 0, 1));
        assertNotNull(first.findViewById(R.id.sb_text));

        Activity second = bindWith(TestBackend.config(1, 0, 1));
        assertNull(second.findViewById(R.id.sb_text));
    }

    @Test
    public void aFailedFetchFallsBackToTheSavedConfig() throws Exception {
        // Seeds a saved config with status 1. The backend then answers a body that is not JSON,
        // and the saved config's snackbar still appears.
        new SettingsStore(prefs).saveConfig(new RatingConfig(new JSONObject(TestBackend.config(1, 0, 1))));
        Activity activity = bindWith("unavailable");
        assertEquals("Rate us here", text(activity.findViewById(R.id.sb_text)));

        // This process has no fetched config, so the rating goes to the SDK's own server.
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5);
        assertTrue(backend.runNextTask().startsWith("/rating/ "));
    }

    @Test
    public void anUncaughtExceptionSendsACrashEventAndReachesThePreviousHandler() throws Exception {
        // The default handler is JVM-wide and the SDK replaces it, so the original is restored in
        // finally.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> reached = new AtomicReference<>();
        // Installed before bind, this handler records what reaches it, proving that the SDK's
        // handler passes the throwable on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> reached.set(throwable));
        try {
            bindWith("unavailable");
            // Calls the current default handler, the SDK's after bind. With no fetched config, the
            // crash event posts to the base path "/".
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Error());
            String early = backend.runNextTask();
            assertTrue(early, early.startsWith("/ ") && early.contains("crash"));

            // The second bind fetches a config with trackingHost, so the next crash event posts
            // under /host, and the same throwable still reaches the recording handler.
            bindWith(TestBackend.config(0, 0, 1));
            Throwable crash = new IllegalStateException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String post = backend.runNextTask();
            assertTrue(post, post.startsWith("/host ") && post.contains("crash"));
            assertSame(crash, reached.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
