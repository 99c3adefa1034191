/*
 * A bar that attaches itself to the bottom of an activity's content frame and detaches on a
 * sideways swipe, when its timer ends, or on a dismiss() call. The duration set before show
 * decides whether a delayed dismiss is posted. The swipe callback, the timer and outside callers
 * all end in dismiss, which cancels that post and detaches the view.
 */
package omz.elate.mobile.sdk.snackbar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import omz.elate.mobile.sdk.c.callback.SwipeDismissListener;
import omz.elate.mobile.sdk.c.layout.MaxSizeLayout;

/**
 * A bar shown at the bottom of an activity's content. A sideways swipe dismisses it, and unless it
 * is indefinite it dismisses itself once its duration ends.
 */
public class Snackbar extends MaxSizeLayout
{

    public enum Duration
    {
        /**
         * Values are in milliseconds. INDEFINITE's -1 only marks "no timer" and is never passed to
         * postDelayed.
         */
        LENGTH_SHORT(2000),
        LENGTH_LONG(3500),
        LENGTH_INDEFINITE(-1);

        private final long millis;

        Duration(long millis)
        {
            this.millis = millis;
        }
    }

    /**
     * LENGTH_LONG, 3500 ms, applies when setDuration is never called.
     */
    private Duration duration = Duration.LENGTH_LONG;

    /**
     * A single Runnable instance, so that removeCallbacks in dismiss cancels exactly the timer
     * that show posted.
     */
    private final Runnable dismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            dismiss();
        }
    };

    private Snackbar(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        // canDismiss returns true, so any swipe that the listener recognises dismisses the bar.
        // The listener gets this bar as its view and a null token.
        setOnTouchListener(new SwipeDismissListener(this, null, new SwipeDismissListener.SwipeCallbacks()
        {
            @Override
            public boolean canDismiss(Object token)
            {
                return true;
            }

            @Override
            public void onTouchStateChanged(boolean touching)
            {
            }

            @Override
            public void onDismiss(View view, Object token)
            {
                dismiss();
            }
        }));
    }

    public static Snackbar make(Context context)
    {
        return new Snackbar(context);
    }

    public Snackbar setDuration(Duration duration)
    {
        this.duration = duration;
        return this;
    }

    public void show(Activity activity)
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bar fills the content's width, wraps its height and sits at the bottom.
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != Duration.LENGTH_INDEFINITE)
        {
            // The timer is posted on this view; for example, LENGTH_SHORT dismisses after 2000 ms.
            postDelayed(dismissRunnable, duration.millis);
        }
    }

    public void dismiss()
    {
        // Cancels the pending timer first, so a swipe or an early dismiss leaves no delayed call
        // behind. The parent check makes a second dismiss do nothing.
        removeCallbacks(dismissRunnable);
        if (getParent() != null)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
