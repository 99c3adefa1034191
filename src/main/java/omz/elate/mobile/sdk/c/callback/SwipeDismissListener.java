/*
 * Lets a view be dragged sideways and, on release, either slides it away and reports a dismissal
 * or snaps it back. A gesture runs from DOWN through MOVE to UP or CANCEL. DOWN records the start
 * point and obtains a VelocityTracker only if canDismiss(token) allows it. Without that tracker
 * the other branches do nothing. While swiping, the touched view is translated and faded, and the
 * view given to the constructor fades more gently. onTouchStateChanged gets true on DOWN and false
 * when the gesture ends. onDismiss fires after the constructor view's fade finishes.
 */
package omz.elate.mobile.sdk.c.callback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeDismissListener implements View.OnTouchListener
{

    private long animDuration;
    /**
     * Starts at 1 so the first event reads the real width. It is re-read while below 2, which
     * covers a view that is not yet measured and reports width 0.
     */
    private int viewWidth = 1;
    /**
     * Horizontal distance of the current swipe. It is applied to every event's location at the top
     * of onTouch and reset to 0 when a gesture ends.
     */
    private float deltaX;


    private float downX;
    private float downY;
    private boolean swiping;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Plus or minus touchSlop, subtracted from the translation so the view starts moving from 0 at
     * the moment the swipe is recognised instead of jumping by the slop.
     */
    private int swipeOffset;

    private SwipeCallbacks callbacks;
    private Object token;
    private View view;

    public SwipeDismissListener(final View view, final Object token, SwipeCallbacks callbacks)
    {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a much faster flick counts as a fling.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event)
    {
        // Shifts the event's local coordinates by the current swipe distance before any branch
        // reads them.
        event.offsetLocation(deltaX, 0);

        if (viewWidth < 2)
        {
            viewWidth = v.getWidth();
        }

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = event.getRawX();
                downY = event.getRawY();
                // Only a dismissible token gets a tracker. Otherwise the MOVE, UP and CANCEL
                // branches return early and the gesture is ignored.
                if (callbacks.canDismiss(token))
                {
                    callbacks.onTouchStateChanged(true);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false lets the view's own touch handling still receive the press.
                return false;
            }

            case MotionEvent.ACTION_UP:
            {
                if (velocityTracker == null)
                {
                    break;
                }

                // Paired with the true sent on DOWN. CANCEL sends false too.
                callbacks.onTouchStateChanged(false);
                // This local shadows the field and is measured from raw screen coordinates.
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // A unit of 1000 gives velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: the drag must exceed half the width while swiping. For example,
                // with width 400 and deltaX -250, the view is dismissed to the left. viewWidth / 2
                // is integer division.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping)
                {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }
                else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping)
                {
                    // The fling must point the same way as the drag. A drag right followed by a
                    // flick left gives false, so the view snaps back.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss)
                {
                    // The listener is cleared so that only the constructor view's fade reports the
                    // dismissal.
                    v.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animDuration)
                            .setListener(null);
                    // notifyDismissed runs in onAnimationEnd, so onDismiss fires only after this
                    // fade completes.
                    view.animate()
                            .alpha(0)
                            .setDuration(animDuration)
                            .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    notifyDismissed(v);
                                }
                            });
                }
                else if (swiping)
                {
                    // Released without dismissal after a swipe began: restore translation and full
                    // opacity.
                    v.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animDuration)
                            .setListener(null);
                    view.animate()
                            .alpha(1)
                            .setDuration(animDuration);
                }
                if (velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                // Clearing the field stops the offset applied at the top of onTouch from leaking
                // into the next gesture.
                this.deltaX = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                if (velocityTracker == null)
                {
                    break;
                }

                // CANCEL restores the views whether or not a swipe had started.
                callbacks.onTouchStateChanged(false);
                v.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(animDuration)
                        .setListener(null);
                view.animate()
                        .alpha(1)
                        .setDuration(animDuration);
                velocityTracker.recycle();
                velocityTracker = null;

                deltaX = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (velocityTracker == null)
                {
                    break;
                }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts once horizontal travel passes the slop and vertical travel stays
                // under half of it. With a slop of 16, dx 30 and dy 10 starts a swipe, while dy 20
                // does not.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
                {
                    swiping = true;
                    swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
                    if (v.getParent() != null)
                    {
                        // Stops a scrolling parent from intercepting the rest of the gesture.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    v.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping)
                {
                    this.deltaX = deltaX;
                    v.setTranslationX(deltaX - swipeOffset);
                    // The touched view reaches 0 alpha at half the width. With width 400 and dx
                    // 100, alpha is 0.5.
                    v.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // The constructor view fades linearly with distance but never below 0.2. With
                    // width 400 and dx 100, alpha is 0.75.
                    this.view.setAlpha(Math.max(0.2f, Math.min(1f,
                            1f - 1f * Math.abs(deltaX) / viewWidth)));
                    // Consumes moves while swiping so the view's own handling does not see them.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void notifyDismissed(View v)
    {
        callbacks.onDismiss(v, token);
    }

    /**
     * canDismiss is asked once per gesture on DOWN. onTouchStateChanged sends true, then false on
     * UP or CANCEL. onDismiss receives the touched view and token.
     */
    public interface SwipeCallbacks
    {
        boolean canDismiss(Object token);

        void onTouchStateChanged(boolean touching);

        void onDismiss(View view, Object token);
    }
}
