/*
 * Shows two rating prompts and reports the answers to ElateSDK. showRatingDialog wraps a
 * caller-supplied layout in a non-cancelable AlertDialog. Its Yes button opens the app's store
 * page, and both buttons dismiss it. showInternalRating builds an indefinite Snackbar, adds a
 * rating bar layout, and reports either the chosen rating or a decline. Each prompt is kept in a
 * static field, so the dismiss paths act on the most recently created one.
 */
package omz.elate.mobile.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.a.DialogTheme;
import omz.elate.mobile.sdk.snackbar.Snackbar;

import org.json.JSONException;

public class DialogHelper
{


    /**
     * Latest rating dialog, set to null once dismissed.
     */
    private static Dialog ratingDialog;
    private static final int yesButtonId = R.id.bYes;
    private static final int noButtonId = R.id.bNo;
    /**
     * Set by createSnackbar. The listeners read this field when they fire, so a later
     * showInternalRating call changes which snackbar they dismiss.
     */
    private static Snackbar snackbar;

    /**
     * The layout must contain bYes, bNo and tvText views. The context is cast to Activity before
     * showing.
     */
    public static void showRatingDialog(final Context context, int layoutId, String text)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(layoutId, null);
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view.getId() == yesButtonId)
                {
                    try
                    {
                        // The market scheme targets an installed store app. If nothing handles it,
                        // the web store URL is opened instead.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                    // Yes, like No, dismisses the dialog.
                    dismissRatingDialog();
                    ElateSDK.getInstance().pushYesToExternalRating();
                }
                else if (view.getId() == noButtonId)
                {
                    dismissRatingDialog();
                    ElateSDK.getInstance().pushNoToExternalRating();
                }
            }
        };
        layout.findViewById(R.id.bYes).setOnClickListener(listener);
        layout.findViewById(R.id.bNo).setOnClickListener(listener);
        ((TextView) layout.findViewById(R.id.tvText)).setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside taps do not close it. Only Yes and No
        // dismiss it.
        builder.setCancelable(false);
        builder.setView(layout);
        ratingDialog = builder.create();
        if(context != null && !((Activity)context).isFinishing())
        {
            ratingDialog.show();
        }
    }

    /**
     * Clears the field only when the dialog is showing.
     */
    private static void dismissRatingDialog()
    {
        if (ratingDialog != null && ratingDialog.isShowing())
        {
            ratingDialog.dismiss();
            ratingDialog = null;
        }
    }

    /**
     * Does nothing when the SDK has no current activity.
     */
    public static void showInternalRating(final ElateSDK sdk, DialogTheme theme, String text)
    {
        Activity activity = sdk.getActivity();
        if (activity != null)
        {
            // Must run first because it fills the static snackbar field that the listeners and the
            // final show call use.
            View layout = createSnackbar(activity);

            LayoutInflater inflater = LayoutInflater.from(activity);
            View ratingLayout = inflater.inflate(R.layout.internal_dialog_layout, null);
            final TextView textView = ratingLayout.findViewById(R.id.sb_text);
            final RatingBar ratingBar = ratingLayout.findViewById(R.id.ratingBar);
            Button btAction = ratingLayout.findViewById(R.id.sb_action);


            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
                {
                    // A rating reported after the snackbar is no longer shown is ignored.
                    // Otherwise the snackbar is dismissed before the result is pushed, and a
                    // JSONException is only printed.
                    if (snackbar != null && snackbar.isShown())
                    {
                        snackbar.dismiss();
                        try
                        {
                            sdk.pushInternalRatingResult(rating);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
            btAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The decline is pushed even if the snackbar was already dismissed.
                    if (snackbar != null && snackbar.isShown())
                    {
                        snackbar.dismiss();
                    }
                    ElateSDK.getInstance().pushNoToInternalRating();
                }
            });
            textView.setText(text);
            ((ViewGroup) layout).addView(ratingLayout);
            snackbar.show(activity);
        }
    }

    @NonNull
    private static View createSnackbar(Activity activity)
    {
        // Built from the application context but shown on the activity later. The indefinite
        // duration keeps it up until a listener dismisses it.
        snackbar = Snackbar.make(activity.getApplicationContext())
                .setDuration(Snackbar.Duration.LENGTH_INDEFINITE);
        return snackbar;
    }
}
