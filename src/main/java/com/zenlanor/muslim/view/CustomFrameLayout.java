/*
 * A FrameLayout that sorts each touch gesture into a vertical drag or a horizontal move and claims
 * vertical drags for itself. onInterceptTouchEvent decides whether to take the event stream away
 * from the children. onTouchEvent goes on with the same sorting once events reach this layout
 * directly. Both methods share the last position, the tracked pointer and the velocity tracker,
 * and both reset them on up or cancel. The result for the current gesture is held in dragState.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
    private boolean isDragging;
    /**
     * Holds 0 when no direction is known, 1 for an upward drag, 2 for a downward drag and 3 once
     * sideways movement has passed the slop. State 3 leaves the rest of the gesture to the
     * children.
     */
    private int dragState;
    /**
     * A value of -1 means no pointer is tracked, and MOVE events are then ignored.
     */
    private int activePointerId;
    /**
     * lastY moves forward as a drag goes on, but lastX is set only on DOWN or on a pointer switch,
     * so sideways distance is measured from where the gesture started.
     */
    private int lastY;
    private int lastX;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Obtained lazily and recycled back to null at the end of a gesture, so any use goes through
     * ensureVelocityTracker or a null check.
     */
    private VelocityTracker velocityTracker;
    private ImageDetailListener swipeListener;

    public CustomFrameLayout(final Context context) {
        super(context);
        initTouchConfig();
    }

    public CustomFrameLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initTouchConfig();
    }

    public CustomFrameLayout(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        initTouchConfig();
    }
    /**
     * All three constructors call this, so the thresholds are read from the platform's scaled
     * configuration before any touch arrives.
     */
    private void initTouchConfig() {
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
    }
    public final void setSwipeListener(ImageDetailListener imageDetailListener) {
        swipeListener = imageDetailListener;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        // Only UP or CANCEL after a sideways gesture skip this block; they reach the reset at the
        // bottom, which returns false so the children still get the event.
        if ((action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) || dragState != 3) {
            // Once a gesture is sideways, every later event of it stays with the children.
            if (dragState == 3) {
                return false;
            }
            // A drag that is already claimed keeps being intercepted without testing the slop
            // again.
            if (action == MotionEvent.ACTION_MOVE && isDragging) {
                return true;
            }
            switch (action) {
                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(motionEvent);
                    return isDragging;
                case MotionEvent.ACTION_DOWN:
                    final int y = (int) MotionEventCompat.getY(motionEvent, 0);
                    final int x = (int) MotionEventCompat.getX(motionEvent, 0);
                    lastY = y;
                    lastX = x;
                    // On DOWN, index 0 is the only pointer, so its id becomes the tracked one; an
                    // existing tracker is cleared and reused instead of obtained again.
                    activePointerId = MotionEventCompat.getPointerId(motionEvent, 0);
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(motionEvent);
                    return isDragging;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDragging = false;
                    dragState = 0;
                    activePointerId = -1;
                    recycleVelocityTracker();
                    return isDragging;
                case MotionEvent.ACTION_MOVE:
                    if (activePointerId == -1) {
                        return isDragging;
                    }
                    // findPointerIndex gives -1 when the tracked pointer is missing from this
                    // event, and then nothing is decided.
                    final int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        final int y2 = (int) MotionEventCompat.getY(motionEvent, pointerIndex);
                        final int x2 = (int) MotionEventCompat.getX(motionEvent, pointerIndex);
                        final int deltaY = Math.abs(y2 - lastY);
                        final int deltaX = Math.abs(x2 - lastX);
                        // The sideways test runs first, so it wins ties. Example: with a slop of
                        // 8, a move of 10 px sideways and 10 px down sets state 3 and never starts
                        // a vertical drag.
                        if (!isDragging && deltaX >= touchSlop) {
                            dragState = 3;
                            return isDragging;
                        }
                        // Example: lastY 100, y2 88, slop 8 gives deltaY 12, so a drag starts with
                        // state 1 (y2 - lastY is -12) and lastY becomes 88. Returning true takes
                        // the gesture from the children, and the parent is asked not to intercept
                        // it.
                        if (deltaY >= touchSlop) {
                            isDragging = true;
                            dragState = ((y2 - lastY <= 0) ? 1 : 2);
                            lastY = y2;
                            ensureVelocityTracker();
                            velocityTracker.addMovement(motionEvent);
                            final ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                            return isDragging;
                        }
                        // Movement still inside the slop leaves the decision open.
                        break;
                    }
                    break;
            }
            return isDragging;
        }
        isDragging = false;
        dragState = 0;
        activePointerId = -1;
        recycleVelocityTracker();
        return false;
    }

    /**
     * Every path returns true, so this layout consumes all events that reach it.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Every event is fed to the tracker, and a new one is made if an earlier reset recycled
        // it.
        ensureVelocityTracker();
        velocityTracker.addMovement(motionEvent);
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        // Ends a sideways gesture with the same reset that interception uses.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && dragState == 3) {
            isDragging = false;
            dragState = 0;
            activePointerId = -1;
            recycleVelocityTracker();
            return true;
        }
        // While the gesture is sideways, events are consumed but otherwise ignored.
        if (dragState == 3) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    Math.abs((int)velocityTracker.getYVelocity(activePointerId));
                    isDragging = false;
                }
                dragState = 0;
                activePointerId = -1;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_DOWN:
                final int y = (int) MotionEventCompat.getY(motionEvent, 0);
                final int x = (int) MotionEventCompat.getX(motionEvent, 0);
                lastY = y;
                lastX = x;
                // Tracking starts again from the DOWN point; the tracker was already fed above.
                activePointerId = MotionEventCompat.getPointerId(motionEvent, 0);
                return true;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                dragState = 0;
                activePointerId = -1;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != -1) {
                    final int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        final int y2 = (int) MotionEventCompat.getY(motionEvent, pointerIndex);
                        final int deltaX = Math.abs((int)MotionEventCompat.getX(motionEvent, pointerIndex) - lastX);
                        // As in interception, sideways movement past the slop is checked first and
                        // marks the gesture sideways.
                        if (!isDragging && deltaX >= touchSlop) {
                            dragState = 3;
                            return true;
                        }
                        final int deltaY = lastY - y2;
                        // This uses strictly greater than the slop, while interception uses at
                        // least. So a vertical move of exactly touchSlop pixels starts a drag
                        // there but not here.
                        if (!isDragging && Math.abs(deltaY) > touchSlop) {
                            isDragging = true;
                            // A positive y difference means the finger moved down, which gives
                            // state 2.
                            dragState = ((y2 - lastY > 0) ? 2 : 1);
                            lastY = y2;
                            final ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        if (isDragging) {
                            // While dragging, lastY follows the finger on each move.
                            lastY = y2;
                            if (swipeListener != null) {
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * When the tracked pointer lifts, tracking moves to index 1 if the lifted pointer was index 0,
     * and to index 0 otherwise. lastX and lastY are reset to that pointer so the next delta does
     * not jump. The tracker is cleared because its history belongs to the old pointer. Lifts of
     * untracked pointers change nothing.
     */
    private void handlePointerUp(final MotionEvent motionEvent) {
        final int actionIndex = MotionEventCompat.getActionIndex(motionEvent);
        if (MotionEventCompat.getPointerId(motionEvent, actionIndex) == activePointerId) {
            int newPointerIndex;
            if (actionIndex == 0) {
                newPointerIndex = 1;
            } else {
                newPointerIndex = 0;
            }
            lastY = (int) MotionEventCompat.getY(motionEvent, newPointerIndex);
            lastX = (int) MotionEventCompat.getX(motionEvent, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(motionEvent, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Setting the field to null after recycling lets ensureVelocityTracker obtain a fresh tracker
     * next time.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
