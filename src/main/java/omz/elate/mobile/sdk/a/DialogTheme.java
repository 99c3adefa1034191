/*
 * Holds three dialog colours, set once in the constructor, with no getters.
 */
package omz.elate.mobile.sdk.a;

public class DialogTheme {

    //TODO not used yet
    private int backgroundColor;
    private int textColor;
    private int accentColor;

    public DialogTheme(int backgroundColor, int textColor, int accentColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.accentColor = accentColor;
    }
}
