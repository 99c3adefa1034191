/*
 * A LinearLayout whose measurement is capped at configurable maximum width and height. onMeasure
 * replaces each incoming spec's size with the cap when the spec is larger, keeping the spec's
 * mode, then measures normally. The setters store a cap and call requestLayout so it applies on
 * the next pass.
 */
package omz.elate.mobile.sdk.c.layout;

import android.content.Context;
import android.widget.LinearLayout;

public class MaxSizeLayout extends LinearLayout
{

    /**
     * Integer.MAX_VALUE leaves a dimension uncapped until a setter is called.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public MaxSizeLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int measureSpecWidth, int measureSpecHeight)
    {
        int width = MeasureSpec.getSize(measureSpecWidth);
        // For example, an EXACTLY spec of 1080 with maxWidth 600 becomes EXACTLY 600.
        if (maxWidth < width)
        {
            int mode = MeasureSpec.getMode(measureSpecWidth);
            measureSpecWidth = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }

        int height = MeasureSpec.getSize(measureSpecHeight);
        if (maxHeight < height)
        {
            int mode = MeasureSpec.getMode(measureSpecHeight);
            measureSpecHeight = MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }

        super.onMeasure(measureSpecWidth, measureSpecHeight);
    }

    public void setMaxWidth(int width)
    {
        this.maxWidth = width;
        requestLayout();
    }

    public void setMaxHeight(int height)
    {
        this.maxHeight = height;
        requestLayout();
    }
}
