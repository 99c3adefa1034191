/*
 * Checks MyTaskService.onRunTask's three results. A "post" task sends its body to the URL in its
 * bundle and succeeds, another tag fails, and a post to a port with no server asks to be
 * rescheduled.
 */
package omz.elate.mobile.sdk.services;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import java.util.concurrent.TimeUnit;

import omz.elate.mobile.sdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTaskServiceTest {

    @Test
    public void postsAPostTaskFailsOtherTagsAndReschedulesUnreachablePaths() throws Exception {
        MyTaskService service = Robolectric.buildService(MyTaskService.class).create().get();
        try (TestBackend backend = new TestBackend()) {
            // createBundle takes the URL, then the body, so the server records "/tracker/ [1]".
            Bundle extras = MyTaskService.createBundle(TestBackend.URL + "/tracker/", "[1]");
            assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("post", extras)));
            assertEquals("/tracker/ [1]", backend.posts.poll(5, TimeUnit.SECONDS));

            assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("get", extras)));
        }
        // Built after the try block has closed the server, so nothing listens on that port.
        Bundle unreachable = MyTaskService.createBundle(TestBackend.URL + "/tracker/", "[1]");
        assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, service.onRunTask(new TaskParams("post", unreachable)));
    }
}
