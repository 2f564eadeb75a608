/*
 * A TextView that, from API 16 on, builds an AutofitHelper from its attributes and default style
 * and registers itself as that helper's target. Its text-size and line setters apply to the view
 * first and then pass the same values to the helper. This way the helper always works from the
 * latest limits.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutofitTextView extends TextView implements AutofitTarget {


    private AutofitHelper autofitHelper;

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutofit(attrs, defStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutofit(attrs,0);
    }

    public AutofitTextView(Context context) {
        super(context);
        initAutofit(null,0);
    }

    private void initAutofit(AttributeSet attrs, int defStyle) {
        // Below that level autofitHelper stays null, so the overridden setters behave as plain
        // TextView setters.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            autofitHelper = AutofitHelper.create(this, attrs, defStyle).addTarget(this);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if(autofitHelper != null) {
            autofitHelper.setTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        // A fixed line count reaches the helper as a maximum line count.
        super.setLines(lines);
        if(autofitHelper != null) {
            autofitHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        if(autofitHelper != null) {
            autofitHelper.setMaxLines(maxlines);
        }
    }
}
