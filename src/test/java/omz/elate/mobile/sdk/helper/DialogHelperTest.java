/*
 * Exercises DialogHelper's two rating prompts against a TestBackend. One is the app-store dialog
 * with its yes and no buttons; the other is the internal rating snackbar with its stars, action
 * button and swipe. Each test starts with the SDK initialised and bound to a new activity whose
 * config fetch has run, so uploads go under /host. A button press queues one tracking event, so
 * tests first queue four events; the press then makes the fifth, which starts a batch upload they
 * read through runNextTask.
 */
package omz.elate.mobile.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Unlike ElateSDKTest, the singleton is not reset here, so init and bind run again on whatever
     * instance exists.
     */
    private final ElateSDK sdk = ElateSDK.getInstance();
    private TestBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        // AsyncTask work runs inline, so the fetch started by bind is done before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sdk.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.bind(activity);
        // Runs the fetch's result, leaving the SDK with TestBackend's default config, status 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Four events leave the batch one short, so the event from the next button press starts the
     * upload service.
     */
    private void queueFourEvents() {
        for (int i = 0; i < 4; i++) {
            sdk.pushPowerActionShare();
        }
    }

    @Test
    public void appStoreDialogYesOpensTheStoreAndBothButtonsCloseIt() throws Exception {
        DialogHelper.showRatingDialog(activity, R.layout.dialog_layout, "Rate?");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate?", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());

        queueFourEvents();
        dialog.findViewById(R.id.bYes).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(backend.runNextTask().contains("yesExternal"));

        DialogHelper.showRatingDialog(activity, R.layout.dialog_layout, "Rate?");
        dialog = ShadowDialog.getLatestDialog();
        queueFourEvents();
        // No only closes the dialog and queues "noExternal".
        dialog.findViewById(R.id.bNo).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(backend.runNextTask().contains("noExternal"));
    }

    @Test
    public void yesFallsBackToTheWebPageWhenNoStoreAppIsInstalled() {
        // With checkActivities on, starting an activity fails when no activity resolves the
        // intent. The market URI has none, so yes falls back to the web URL, the only one given a
        // browser.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        DialogHelper.showRatingDialog(activity, R.layout.dialog_layout, "Rate?");
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void internalRatingStarsPostTheRating() throws Exception {
        // The snackbar goes onto the activity bound to sdk.
        DialogHelper.showInternalRating(sdk, null, "Like it?");
        assertEquals("Like it?", ((TextView) activity.findViewById(R.id.sb_text)).getText().toString());

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        assertNull(activity.findViewById(R.id.ratingBar));
        String post = backend.runNextTask();
        assertTrue(post, post.startsWith("/host/rating/ "));
        assertEquals(4.0, new JSONObject(post.substring("/host/rating/ ".length())).getDouble("r"), 0);
    }

    @Test
    public void internalRatingActionDismissesAndQueuesNo() throws Exception {
        DialogHelper.showInternalRating(sdk, null, "Like it?");
        queueFourEvents();
        // The action button removes the bar and queues "noInternal" as the fifth event.
        activity.findViewById(R.id.sb_action).performClick();
        assertNull(activity.findViewById(R.id.sb_action));
        assertTrue(backend.runNextTask().contains("noInternal"));
    }

    @Test
    public void aSidewaysSwipeDismissesTheSnackbar() {
        DialogHelper.showInternalRating(sdk, null, "Like it?");
        shadowOf(Looper.getMainLooper()).idle();
        // The text view's grandparent is taken to be the bar, the view that carries the swipe
        // listener.
        View bar = (View) activity.findViewById(R.id.sb_text).getParent().getParent();

        long t = SystemClock.uptimeMillis();
        // Down at x=10, a move to x=260 after 50 ms, then up: a 250-pixel sideways drag with y
        // fixed at 2. The second of idling lets any posted dismissal run.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 260, 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 260, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(bar.getParent());
    }
}
