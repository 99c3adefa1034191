/*
 * Declares six hooks, each given the Snackbar concerned, for show, shown, dismiss, dismissed,
 * action-click and hidden events.
 */
package omz.elate.mobile.sdk.c.callback;

import omz.elate.mobile.sdk.snackbar.Snackbar;

public interface LifecycleCallback
{

    void onShow(Snackbar snackbar);

    void onShown(Snackbar snackbar);

    void onDismiss(Snackbar snackbar);

    void onDismissed(Snackbar snackbar);

    void onActionClick(Snackbar snackbar);

    void onHidden(Snackbar snackbar);

}
