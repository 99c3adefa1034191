/*
 * Declares one hook, onShow, that receives the Snackbar being shown.
 */
package omz.elate.mobile.sdk.c.callback;

import omz.elate.mobile.sdk.snackbar.Snackbar;

public interface ShowCallback
{

    void onShow(Snackbar snackbar);

}
