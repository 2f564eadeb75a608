/*
 * Draws screen content into new bitmaps on a white background. captureViewGroup redraws the
 * TextView children of a view group, stacked top to bottom, and adds an optional caption under a
 * separator line. composeBitmap paints a source bitmap onto a new canvas and then recycles the
 * source.
 */
package com.zenlanor.muslim.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.muslim.quran.QuranActivity;

public final class BitmapUtils
{
    public static Bitmap captureViewGroup(ViewGroup viewGroup, int fullViewWidth, int fullViewHeight, String bottomText, int bottomTextSize)
    {
        if (viewGroup == null)
        {
            return null;
        }

        // The caller sets the bitmap size, not the view group. The area below the group's height
        // holds the separator line and the caption.
        Bitmap newBitmap = Bitmap.createBitmap(fullViewWidth, fullViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        canvas.drawLine(0, viewGroup.getHeight(), fullViewWidth, viewGroup.getHeight(), paint);
        int drawTextHeight = 0;
        TextPaint textPaint = new TextPaint();
        int x = 0;
        if ((bottomText != null) && !"".equals(bottomText))
        {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(bottomTextSize);
            // The caption baseline is placed at x 0 in the spare strip below the group. With a
            // full height of 600, a group height of 500 and a text size of 40, the integer (600 -
            // 500 - 40) / 2 is 30, so the baseline lands at 570.
            canvas.drawText(bottomText, x, fullViewHeight - ((fullViewHeight - viewGroup.getHeight() - bottomTextSize) / 2), textPaint);

        }

        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = viewGroup.getChildAt(i);
            // Only TextView children are drawn. Other children leave no mark and take no vertical
            // space.
            if (view == null || !(view instanceof TextView))
            {
                continue;
            }

            TextView tv = (TextView) view;
            textPaint.setTextSize(tv.getTextSize());
            textPaint.setColor(tv.getCurrentTextColor());
            // Every child is drawn with the typeface from QuranActivity.fontManager, not with the
            // TextView's own typeface.
            textPaint.setTypeface(QuranActivity.fontManager.getTypeface());

            float left = 0;
            float top = 0;
            // The layout params must be MarginLayoutParams, or this cast throws. A null value
            // leaves both margins at 0.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
            if (lp != null)
            {
                left = lp.leftMargin;
                top = lp.topMargin;

            }

            StaticLayout staticLayout = null;
            int contentWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
            // Children with no content width are skipped before drawTextHeight grows, so they take
            // no space in the output.
            if (contentWidth > 0)
            {
                staticLayout = new StaticLayout(tv.getText(), textPaint, tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                // move text from left and from top; restored after drawing, so each child is
                // placed from the bitmap's origin
                canvas.save();
                canvas.translate(left, drawTextHeight + top);
                // Each drawn child starts below the total height of the children drawn before it,
                // plus its own top margin. Margins are not added to the running total.
                drawTextHeight += tv.getHeight();
                staticLayout.draw(canvas);
                canvas.restore();
            }
        }

        canvas.save();

        return newBitmap;
    }

    /**
     * Only index 0 of each array is used: bitmaps[0] is drawn at (positionWidths[0],
     * positionHeights[0]), and any later entries are ignored.
     */
    public static Bitmap composeBitmap(int fullViewWidth, int fullViewHeight, Bitmap[] bitmaps, int[] positionWidths, int[] positionHeights)
    {
        Bitmap newBitmap = Bitmap.createBitmap(fullViewWidth, fullViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);

        for (int i = 0; i < 1; i++)
        {
            canvas.drawBitmap(bitmaps[0], positionWidths[0], positionHeights[0], new Paint());
        }

        canvas.save();

        for (int i = 0; i < 1; i++)
        {
            // The source bitmap is recycled and its array slot set to null. This changes the
            // caller's array, and that bitmap must not be drawn again.
            if (bitmaps[0] != null && !bitmaps[0].isRecycled())
            {
                bitmaps[0].recycle();
                bitmaps[0] = null;
            }
        }

        return newBitmap;
    }
}
