/*
 * Checks the push pieces under Robolectric. RegistrationIntentService sends a non-empty token to
 * /push/config/ and marks it sent in SettingsStore, and starting MyInstanceIDListenerService leads
 * to a RegistrationIntentService start. MyGcmListenerService logs an incoming message off the test
 * thread, then shows a toast through the main looper.
 */
package omz.elate.mobile.sdk.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.TestBackend;
import omz.elate.mobile.sdk.helper.SettingsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationSendsTheTokenAndMarksItSent() throws Exception {
        // try-with-resources closes the server and frees its port even when an assertion fails.
        try (TestBackend backend = new TestBackend()) {
            ElateSDK.getInstance().init(app);
            // onHandleIntent is called directly on the test thread, so the upload is queued before
            // runNextTask runs it.
            Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());

            String post = backend.runNextTask();
            assertTrue(post, post.startsWith("/push/config/ "));
            // The body is JSON whose tk field holds the token, which must not be empty.
            assertFalse(new JSONObject(post.substring("/push/config/ ".length())).getString("tk").isEmpty());
            assertTrue(new SettingsStore(app.getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE)).isGcmTokenSent());
        }
    }

    @Test
    public void tokenRefreshStartsARegistration() {
        // The only check is that a RegistrationIntentService start follows the listener's start
        // command.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aMessageOnTheServiceThreadIsLoggedAndRaisesTheSenderIdToast() throws Exception {
        Intent message = new Intent().putExtra("from", "42").putExtra("message", "hello");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        // The message is handled off the test thread, so the log is polled up to 500 times at 10
        // ms, about five seconds.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("MyGcmListenerService").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag("MyGcmListenerService").get(0).msg.contains("hello"));
        // The toast goes through the main looper, which is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SenderID string needs to be set", ShadowToast.getTextOfLatestToast());
    }
}
