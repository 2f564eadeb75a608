/*
 * Fits a TextView's text size again on every text change and every layout change. create reads the
 * attrs and hooks both listeners. autofit then binary-searches between minTextSize and
 * maxTextSize, calling fits to measure with a copy of the view's paint, and applies the result in
 * pixels. The fitting flag is set around that apply. If the view hands its own setTextSize calls
 * to this helper, the fitted size is then not taken as a new maximum.
 */
package com.zenlanor.muslim.view;

import android.content.res.TypedArray;
import android.text.Editable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.muslim.StyleableIds;

/**
 * Shrinks a TextView's text, down to minTextSize at most, until it fits the view's width in its
 * maximum number of lines. The size the view was given is the largest used. Attrs
 * (StyleableIds.autofitTextView): minTextSize, precision, sizeToFit.
 */
public final class AutofitHelper
{
  private final TextView textView;
  /**
   * A scratch paint, reset from the view's paint before each measure, so trial sizes never change
   * the view's own paint.
   */
  private final TextPaint paint = new TextPaint();
  private float minTextSize;
  private float maxTextSize;
  private float precision;
  private int maxLines;
  private boolean enabled;
  /**
   * True only while autofit is applying its result to the view.
   */
  private boolean fitting;

  private AutofitHelper(TextView view)
  {
    this.textView = view;
    // The starting maximum is the view's size at creation, already in pixels.
    this.maxTextSize = view.getTextSize();
    // The default minimum is 8sp converted to pixels for this display.
    this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, view.getResources().getDisplayMetrics());
    this.precision = 0.5F;
    this.maxLines = view.getMaxLines();
  }

  public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle)
  {
    final AutofitHelper helper = new AutofitHelper(view);
    TypedArray ta = view.getContext().obtainStyledAttributes(attrs, StyleableIds.autofitTextView, defStyle, 0);
    // Indices 0, 1 and 2 are the positions in StyleableIds.autofitTextView: minTextSize, precision
    // and sizeToFit.
    helper.minTextSize = ta.getDimension(0, helper.minTextSize);
    helper.precision = ta.getFloat(1, helper.precision);
    helper.enabled = ta.getBoolean(2, true);
    ta.recycle();
    view.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        helper.autofit();
      }

      public void afterTextChanged(Editable s)
      {
      }
    });
    // Needed because the width is zero before the first layout, and autofit returns early until
    // then.
    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
    {
      public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob)
      {
        helper.autofit();
      }
    });
    return helper;
  }

  /**
   * The target is the view being fitted; nothing more is kept of it.
   */
  public final AutofitHelper addTarget(AutofitTarget target)
  {
    return this;
  }

  /**
   * The size set on the view becomes the largest size to fit with.
   */
  public final void setTextSize(int unit, float size)
  {
    // Calls made while autofit applies its own size are ignored, so the fitted size never replaces
    // the maximum.
    if (this.fitting) {
      return;
    }
    this.maxTextSize = TypedValue.applyDimension(unit, size, this.textView.getResources().getDisplayMetrics());
    autofit();
  }

  public final void setMaxLines(int lines)
  {
    this.maxLines = lines;
    autofit();
  }

  private void autofit()
  {
    int width = this.textView.getWidth() - this.textView.getPaddingLeft() - this.textView.getPaddingRight();
    CharSequence text = this.textView.getText();
    // With no usable width, no text, fitting disabled, or a fit already under way, the current
    // size is left as it is.
    if (!this.enabled || (width <= 0) || (text == null) || this.fitting) {
      return;
    }
    float low = this.minTextSize;
    float high = this.maxTextSize;
    // If the text fits at the maximum, that size is used without searching.
    if (!fits(text, high, width)) {
      // Binary search for the largest size that fits, to within precision.
      while (high - low > this.precision) {
        float mid = (low + high) / 2.0F;
        if (fits(text, mid, width)) {
          low = mid;
        } else {
          high = mid;
        }
      }
      // low is the result; it stays at the minimum when nothing fits, so the text can still
      // overflow.
      high = low;
    }
    // The size is set only when it changed, so the layout pass it causes does not set it again.
    if (high != this.textView.getTextSize()) {
      this.fitting = true;
      this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
      this.fitting = false;
    }
  }

  private boolean fits(CharSequence text, float size, int width)
  {
    this.paint.set(this.textView.getPaint());
    this.paint.setTextSize(size);
    // For a single line only the total width counts; there is no wrapping.
    if (this.maxLines == 1) {
      return this.paint.measureText(text, 0, text.length()) <= width;
    }
    // With several lines the text is wrapped at the width, and only the line count is compared.
    StaticLayout layout = new StaticLayout(text, this.paint, width, android.text.Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
    return layout.getLineCount() <= this.maxLines;
  }
}
