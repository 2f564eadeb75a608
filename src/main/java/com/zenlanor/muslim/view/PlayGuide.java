/*
 * Shows a guide overlay once. 800 ms after construction it inflates a layout sized to the screen,
 * shows it in a long toast next to a text toast, and starts a pointer animation. endCount counts
 * how many times the animation has ended across restarts: the first end restarts it, and the
 * second end hides the pointer and drops the context.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlanor.muslim.R;

public final class PlayGuide
{
  private Handler handler;
  Context context;
  View guidePointer;
  int endCount = 0;

  public PlayGuide(Context context) {
    // A handler on the main looper, so the delayed setup runs on the UI thread even when the
    // object is built on another thread.
    this.handler = new Handler(context.getMainLooper());
    this.context = context;

    this.handler.postDelayed(new Runnable() {
      public final void run() {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(PlayGuide.this.context).inflate(R.layout.paly_guide_layout, null);

        WindowManager wm = (WindowManager)PlayGuide.this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Minimum sizes taken from the display make the layout fill the screen inside the toast.
        layout.setMinimumWidth(width);
        layout.setMinimumHeight(height);

        PlayGuide.this.guidePointer = layout.findViewById(R.id.guide_pint);

        Toast toast = new Toast(PlayGuide.this.context);
        toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

        // startAnimation attaches to guidePointer, so the pointer must be found first, as it is
        // just above.
        PlayGuide.this.startAnimation();
        Toast.makeText(PlayGuide.this.context, PlayGuide.this.context.getString(R.string.scroll_up_tip), Toast.LENGTH_LONG).show();
      }
    }
    , 800L);
  }

  final void startAnimation() {
    Animation humanAnimation = AnimationUtils.loadAnimation(this.context, R.anim.guide_animation);
    humanAnimation.setAnimationListener(new Animation.AnimationListener() {
      public final void onAnimationEnd(Animation animation) {
        // Trace: the first end sees 0 and restarts, leaving endCount at 1; the second end sees 1,
        // hides and clears the pointer, and leaves it at 2.
        if (PlayGuide.this.endCount == 0)
          PlayGuide.this.startAnimation();
        else if (PlayGuide.this.endCount > 0)
        {
          PlayGuide.this.guidePointer.setVisibility(View.GONE);
          PlayGuide.this.guidePointer.clearAnimation();
          PlayGuide.this.context = null;
        }
        PlayGuide.this.endCount += 1;
      }

      public final void onAnimationRepeat(Animation animation) {
      }
      public final void onAnimationStart(Animation animation) {
      }
    });
    this.guidePointer.setAnimation(humanAnimation);
  }
}
