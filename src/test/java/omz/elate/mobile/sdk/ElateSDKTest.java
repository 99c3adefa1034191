package omz.elate.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import java.util.Collections;
import java.util.UUID;

import omz.elate.mobile.sdk.gcm.RegistrationIntentService;
import omz.elate.mobile.sdk.helper.SettingsStore;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ElateSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ElateSDK sdk = ElateSDK.getInstance();
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void initSeedsSettingsAndRegistersOnlyWithPlayServicesAndNoTokenSent() {
        sdk.init(app);
        SharedPreferences prefs = app.getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE);
        assertEquals(app.getPackageName(), prefs.getString("packageName", ""));
        UUID.fromString(prefs.getString("uuid", ""));
        assertNull(shadowOf(app).getNextStartedService());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        sdk.init(app);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        new SettingsStore(prefs).setGcmTokenSent(true);
        sdk.init(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void everyFifthQueuedEventSendsOneBatch() throws Exception {
        sdk.init(app);
        for (int i = 0; i < 4; i++) {
            sdk.pushTrackingEvent(Collections.singletonMap("n", String.valueOf(i)));
        }
        assertNull(shadowOf(app).getNextStartedService());

        sdk.pushPowerActionShare();
        String post = backend.runNextTask();
        assertTrue(post, post.startsWith("/tracker/ "));
        assertEquals(5, new JSONArray(post.substring("/tracker/ ".length())).length());
    }

    @Test
    public void noBatchIsSentWhileOffline() {
        sdk.init(app);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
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

        controller.pause().stop().destroy();
        assertNull(sdk.getActivity());
    }
}
