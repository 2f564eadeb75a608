/*
 * A GridView whose items can be reordered by long-press and drag. A long-press takes a bitmap of
 * the pressed item and shows it in a floating window that follows the finger. Each move over
 * another cell slides the items in between by one cell with translate animations. When the
 * animation for the target cell ends, the adapter moves the item and the drag origin becomes that
 * cell. Release removes the floating image and has the adapter show and redraw all items; the last
 * adapter item is never dragged or dropped onto.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenlanor.muslim.R;

public class DragGrid extends GridView {

	public int dragPosition;// 开始拖拽的position
	/**
	 * Holds the cell under the latest DOWN, or INVALID_POSITION if the press hit no cell.
	 */
	public int pressedPosition = -1;
	public boolean isDragging = false;
	public int touchStartX;
	public int touchStartY;
	public int touchX;
	public int touchY;
	public int targetPosition;

	private View dragView = null;
	ViewGroup dragItemView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams dragParams = null;

	int itemCount; // 当前元素个数
	/**
	 * A fixed 3 used for all row math, so it must match the column count the grid is laid out
	 * with.
	 */
	int numColumns = 3; // GridView中每一行的元素个数
	int rowCount; // 行数
	int remainder; // 当前行不能被铺满的元素个数
	int itemHeight; // 每个元素的高度
	int itemWidth; // 每个元素的宽度
	/**
	 * The touch point minus the item's left and top at drag start; it is subtracted from raw
	 * coordinates to place the floating image.
	 */
	int pointOffsetX;
	int pointOffsetY;
	int dragOffsetX;
	int dragOffsetY;
	/**
	 * The adapter cell the dragged item occupies; it is set to dropPosition after each completed
	 * move.
	 */
	int originPosition;
	int dropPosition;
	/**
	 * True while a batch of shift animations is running; no new batch starts meanwhile.
	 */
	boolean isAnimating = false;
	boolean dragEnabled = false;
	private double dragScale = 1;

	/**
	 * Holds the toString of the animation that moves the item at the drop cell. Only that
	 * animation's end commits the move; the rest of the batch ends with no effect.
	 */
	String lastAnimationTag;

	/**
	 * Extra pixel gaps added to a cell's width or height when working out shift distances; with
	 * both at 0, each shift is exactly one cell.
	 */
	private int scaledOffset = 0;
	private int verticalShift = 0;

	public DragGrid(Context context) {
		super(context);
		initDensity(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDensity(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDensity(context);
	}

	private void initDensity(Context context) {
		// Converts dp to px with rounding; starting from 0, the result stays 0.
		scaledOffset = (int) (scaledOffset * context.getResources()
				.getDisplayMetrics().density + 0.5f);
	}

	/** 设置GridView可否进行拖拽 */
	public final void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** 长按GridView */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The pressed cell is recorded on every DOWN, even when dragging is off.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pressedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		}
		if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchStartX = (int) ev.getX();
			this.touchStartY = (int) ev.getY();
			this.touchX = (int) ev.getX();
			this.touchY = (int) ev.getY();
			// The listener is replaced on every DOWN so the long-press sees the current press
			// position. It reads a copy, since ev is recycled once dispatched.
			final MotionEvent down = MotionEvent.obtain(ev);
			this.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
											   View view, int position, long id) {
					if (dragEnabled) {
						final int x = (int) down.getX();
						final int y = (int) down.getY();
						originPosition = position;
						dragPosition = position;
						// The last adapter item cannot be dragged, and false reports the
						// long-press as not handled.
						if (originPosition == getCount() - 1) {
							return false;
						}

						if(getParent().getParent() instanceof SlidingUpPanelLayout) {
							((SlidingUpPanelLayout)getParent().getParent()).onChildDragStart();
						}
						
						isDragging = true;

						// 获得view
						ViewGroup itemView = (ViewGroup) getChildAt(dragPosition
								- getFirstVisiblePosition());
						// The item's inner layout is shown selected and disabled for the length of
						// the drag.
						View itemLayout = itemView.findViewById(R.id.feature_item_rl);
						itemLayout.setSelected(true);
						itemLayout.setEnabled(false);
						itemHeight = itemView.getHeight();
						itemWidth = itemView.getWidth();
						itemCount = getCount();
						// Example: 8 items in 3 columns gives 2 rows with a remainder of 2, so
						// rowCount becomes 3.
						rowCount = itemCount / numColumns;
						remainder = itemCount % numColumns;
						if (remainder != 0) {
							rowCount++;
						}
						if (dragPosition != AdapterView.INVALID_POSITION) {
							//设置偏移量
							pointOffsetX = touchX - itemView.getLeft();
							pointOffsetY = touchY - itemView.getTop();
							dragOffsetX = (int) (down.getRawX() - x);
							dragOffsetY = (int) (down.getRawY() - y);
							dragItemView = itemView;
							// Destroying the cache first makes getDrawingCache build a fresh
							// snapshot of the item's current look.
							itemView.destroyDrawingCache();
							itemView.setDrawingCacheEnabled(true);
							Bitmap bm = Bitmap.createBitmap(itemView
									.getDrawingCache());
							startDrag(bm, (int) down.getRawX(),
									(int) down.getRawY());

							((DragAdapter) getAdapter())
									.setDropItemVisible(false);
							// The original cell is hidden, so only the floating image shows the
							// item.
							itemView.setVisibility(View.INVISIBLE);
							isAnimating = false;
							// Asks ancestors to leave the following moves to this grid.
							requestDisallowInterceptTouchEvent(true);
							return true;
						}
					}
					return false;
				}
			});
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// MOVE events are dropped unless a drag is under way, so finger movement alone never
		// reaches GridView handling; all other actions pass through.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (isDragging) {
				return super.dispatchTouchEvent(ev);
			}
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while the floating image exists, and the GridView's own result
		// is still returned.
		if (dragView != null && dragPosition != INVALID_POSITION) {
			boolean handled = super.onTouchEvent(ev);
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.touchStartX = x;
					this.touchX = x;
					this.touchStartY = y;
					this.touchY = y;
					pressedPosition = pointToPosition(x, y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isDragging = false;
					// The floating image is removed first, and then the adapter shows and redraws
					// every item.
					stopDrag();
					//计算当前位置
					dropPosition = pointToPosition(x, y);
					((DragAdapter) getAdapter()).setDropItemVisible(true);
					((DragAdapter) getAdapter()).notifyDataSetChanged();
					requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					final int rawX = (int) ev.getRawX();
					final int rawY = (int) ev.getRawY();
					if (dragView != null) {
						dragParams.alpha = 0.6f;
						// Subtracting the stored offsets keeps the finger on the same spot of the
						// image, which is drawn at 60% opacity.
						dragParams.x = rawX - pointOffsetX;
						dragParams.y = rawY - pointOffsetY;
						windowManager.updateViewLayout(dragView, dragParams);
					}
					if (!isAnimating) {
						// 计算移到了哪个位置
						int position = pointToPosition(x, y);
						// 如果手指移动过程中的position 最后一个，拖动的位置，无效，就退出。
						if (position >= (getCount() - 1) || position == INVALID_POSITION || position == dragPosition) {
							break;
						}
						dropPosition = position;

						// Shifts are always measured from the origin cell. After this reset the
						// test below always holds, so moveFactor is dropPosition minus
						// originPosition.
						if (dragPosition != originPosition) {
							dragPosition = originPosition;
						}

						// 需要移动的动画步数
						int moveFactor = 0;
						if (dragPosition == originPosition
								|| dragPosition != dropPosition) {
							moveFactor = dropPosition - dragPosition;
						}

						if (moveFactor != 0) {
							// 需要移动多少步
							int moveStep = Math.abs(moveFactor);
							//不动位置隐藏
							if (position != dragPosition) {
								ViewGroup returnView = (ViewGroup) getChildAt(dragPosition);
								returnView.setVisibility(View.INVISIBLE);
							}

							// With zero gaps both scales are 1, which is one full item width or
							// height, because the animations are relative to each view itself.
							float xMoveScale = ((float) scaledOffset)
									/ ((float) itemWidth) + 1f;
							float yMoveScale = ((float) verticalShift)
									/ ((float) itemHeight) + 1f;
							for (int i = 0; i < moveStep; i++) {
								float xScale = 0;
								float yScale = 0;
								ViewGroup moveView = null;
								Animation moveAnimation = null;
								if (moveFactor > 0) {
									targetPosition = dragPosition + i + 1;
									// Forward example with origin 1: target 2 is in the same row
									// and moves left one cell. Target 3 starts a row (3 % 3 == 0),
									// so it moves right two cells and up one row. Target 4 moves
									// left one cell.
									if (dragPosition / numColumns == targetPosition
											/ numColumns) {
										// 如果拖拽的item位置与需要移动的item在同一line中
										xScale = -xMoveScale;
									} else {
										// 当不在一条线上，根据位置向前或者向后移动一行
										if (targetPosition % numColumns == 0) {
											xScale = (numColumns - 1) * xMoveScale;
											yScale = -yMoveScale;
										} else {
											xScale = -xMoveScale;
										}
									}
								} else {
									// Backward example with origin 4 and drop 2: target 3 moves
									// right one cell. Target 2 ends its row ((2 + 1) % 3 == 0), so
									// it moves left two cells and down one row.
									targetPosition = dragPosition - i - 1;
									if (dragPosition / numColumns != targetPosition
											/ numColumns
											&& (targetPosition + 1) % numColumns == 0) {
										xScale = -(numColumns - 1) * xMoveScale;
										yScale = yMoveScale;
									} else {
										xScale = xMoveScale;
									}
								}

								moveView = (ViewGroup) getChildAt(targetPosition);
								moveAnimation = new TranslateAnimation(
										Animation.RELATIVE_TO_SELF,
										0,
										Animation.RELATIVE_TO_SELF,
										xScale,
										Animation.RELATIVE_TO_SELF,
										0,
										Animation.RELATIVE_TO_SELF,
										yScale);
								// Fill-after keeps each shifted view at its new spot until the
								// adapter change redraws the grid.
								moveAnimation.setFillAfter(true);
								moveAnimation.setDuration(300);
								moveView.startAnimation(moveAnimation);

								if (targetPosition == dropPosition) {
									// Only the animation that reaches the drop cell is tagged,
									// because it commits the batch.
									lastAnimationTag = moveAnimation.toString();
								}

								moveAnimation
										.setAnimationListener(new Animation.AnimationListener() {
											public void onAnimationStart(
													Animation animation) {
												isAnimating = true;
											}

											public void onAnimationRepeat(
													Animation animation) {
											}

											public void onAnimationEnd(
													Animation animation) {
												// On the tagged end, the adapter moves the item from
												// origin to drop, both positions are rebased onto
												// the drop cell, and new shifts are allowed again.
												if (animation
														.toString()
														.equalsIgnoreCase(
																lastAnimationTag)) {
													((DragAdapter) getAdapter())
															.moveItem(
																	originPosition,
																	dropPosition);
													originPosition = dropPosition;
													dragPosition = dropPosition;
													isAnimating = false;
												}
											}
										});
							}
						}
					}

					if (pointToPosition(x, y) != INVALID_POSITION) {
						break;
					}
					break;
				default:
					break;
			}
			return handled;
		}
		return super.onTouchEvent(ev);
	}

	/** 创建拖动的镜像 */
	public final void startDrag(Bitmap bm, int x, int y) {
		// Any earlier floating image is removed first, so at most one exists.
		stopDrag();
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = x - pointOffsetX;
		dragParams.y = y - pointOffsetY;
		dragParams.width = (int) (dragScale * bm.getWidth());
		dragParams.height = (int) (dragScale * bm.getHeight());
		// The window can be neither focused nor touched, so touches keep reaching the grid. It is
		// laid out in screen coordinates, matching the raw x and y used to place it.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0;
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);// "window"
		windowManager.addView(iv, dragParams);
		dragView = iv;
	}

	/** 拖动结束 */
	private void stopDrag() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so with AT_MOST the
		// grid takes the height of all its rows instead of scrolling within a limit.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
