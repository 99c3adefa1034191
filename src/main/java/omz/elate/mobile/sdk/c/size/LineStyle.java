/*
 * Two line styles, each fixing a minimum height, maximum height and line count, read back through
 * getters.
 */
package omz.elate.mobile.sdk.c.size;

public enum LineStyle
{
    /**
     * Equal minimum and maximum give the single-line style a fixed height, while the multi-line
     * style spans 48 to 80.
     */
    SINGLE_LINE(48, 48, 1),
    MULTI_LINE(48, 80, 2);

    private int minHeight;
    private int maxHeight;
    private int lineCount;

    LineStyle(int minHeight, int maxHeight, int lineCount)
    {
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.lineCount = lineCount;
    }

    public int getMinHeight()
    {
        return minHeight;
    }

    public int getMaxHeight()
    {
        return maxHeight;
    }

    public int getLineCount()
    {
        return lineCount;
    }
}
