/*
 * Declares a single no-argument hook, onAction, for implementers to run.
 */
package omz.elate.mobile.sdk.c.callback;

public interface ActionCallback
{
    void onAction();
}
