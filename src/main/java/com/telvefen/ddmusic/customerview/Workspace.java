package com.telvefen.ddmusic.customerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.AttrIds;
import unnamed.Logger;

/**
 * A horizontally scrolling container that shows one child screen at a time
 * and snaps to a screen when the user flings or releases.
 */
public class Workspace extends ViewGroup {
	private static final String	TAG					        = "Workspace";

	private int		        defaultScreen;

	private int                     currentScreen;
	/**
	 * Target of a running snap, or INVALID_SCREEN (-1) when none. computeScroll copies it into
	 * currentScreen only after the scroller finishes.
	 */
	private int		        nextScreen		    = -1;
	private Scroller	        scroller;

	private float	                lastMotionX;
	private float	                lastMotionY;
	private VelocityTracker                 velocityTracker;
	private int		        scrollPosition;
	private boolean                 touchActive;

	/**
	 * Only the first measure pass (and the first after a screen set with no width) jumps the
	 * scroll straight to currentScreen, with no animation.
	 */
	private boolean			firstLayout		= true;

	private static final int	INVALID_SCREEN		= -1;

	private static final int	TOUCH_STATE_REST	= 0;
	private static final int	TOUCH_STATE_SCROLLING	= 1;

	private int		        touchState		= TOUCH_STATE_REST;
	private int                     touchSlop;


	private Workspace.OnScreenChangeListener          listener;



        /**
         * Used to inflate the Workspace from XML.
         * 
         * @param context
         *            The application's context.
         * @param attrs
         *            The attribtues set containing the Workspace's
         *            customization values.
         */
        public Workspace(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
        }

	/**
	 * Used to inflate the Workspace from XML.
	 * 
	 * @param context
	 *            The application's context.
	 * @param attrs
	 *            The attributes set containing the Workspace's customization
	 *            values.
	 * @param defStyle
	 *            The default style.
	 */
	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrIds.workspaceAttrs);
		// defaultScreen is the first attribute of AttrIds.workspaceAttrs and falls back to 0 when it
		// is not set.
		defaultScreen = a.getInt(0, 0);
		a.recycle();

		// Must run after defaultScreen is read, because currentScreen starts from it.
		init();
	}

	/**
	 * Initializes various states for this workspace.
	 */
	private void init() {
		scroller = new Scroller(getContext());
		currentScreen = defaultScreen;

                ViewConfiguration configuration = ViewConfiguration.get(getContext());
                touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, apply its x and ask for another frame. Once it stops, commit
		// the pending screen.
		if (scroller.computeScrollOffset()) {
			scrollPosition = scroller.getCurrX();
			scrollTo(scrollPosition, getScrollY());
			postInvalidate();
		} else if (nextScreen != INVALID_SCREEN) {
			// Clamped to 0..childCount-1. For example, nextScreen 5 with 3 children becomes 2, and
			// with no children the result is 0.
			currentScreen = Math.max(0,
					Math.min(nextScreen, getChildCount() - 1));
			nextScreen = INVALID_SCREEN;
		}
	}

	/**
	 * @return The index of the currently displayed screen.
	 */
	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Sets the current screen.
	 * 
	 * @param currentScreen
	 */
	public void setCurrentScreen(int currentScreen) {
		// A request for the screen already shown does nothing. Otherwise the target is clamped: 7
		// with 4 children snaps to 3.
		if (currentScreen != this.currentScreen) {
			snapToScreen(Math.max(0, Math.min(currentScreen, getChildCount() - 1)));
			invalidate();
		}
	}

	/**
	 * Registers the listener that is told when the workspace moves to
	 * another screen.
	 * 
	 * @param listener
	 *            The listener used to respond to screen changes.
	 */
	public void setOnScreenChangeListener(Workspace.OnScreenChangeListener listener) {
		this.listener = listener;
	}


	/**
	 * <p>
	 * Snaps to the specified screen.
	 * </p>
	 * 
	 * <p>
	 * While the workspace has no width yet, the screen is taken at once and the next measure
	 * pass scrolls straight to it.
	 * </p>
	 * 
	 * @param whichScreen
	 *            The screen to snap to, between 0 and getChildCount() - 1
	 */
	void snapToScreen(int whichScreen) {
		Logger.debug(TAG, "snapToScreen()");
		
		// Before layout gives a width there is nothing to animate (see the else branch).
		if (getWidth() > 0) {
			// Only the upper bound is clamped here; the lower bound is left to the caller.
			whichScreen = Math.min(whichScreen, getChildCount() - 1);
			boolean changingScreens = whichScreen != currentScreen;

			nextScreen = whichScreen;

			View focusedChild = getFocusedChild();
			// Focus is dropped only when it sits in the screen being left, so it does not stay on
			// a view that scrolls away.
			if (focusedChild != null && changingScreens
					&& focusedChild == getChildAt(currentScreen)) {
				focusedChild.clearFocus();
			}

			scrollPosition = getScrollX();
			// Distance to the target's left edge, taking 2 ms per pixel. With width 480, scroll
			// 500 and target 2, delta is 960 - 500 = 460 and the scroll lasts 920 ms.
			final int delta = nextScreen * getWidth() - scrollPosition;
			scroller.startScroll(scrollPosition, 0, delta, 0,
					Math.abs(delta) * 2);
			invalidate();

			// The listener fires when the animation starts, before currentScreen changes, and
			// receives (old, target).
			if (listener != null && currentScreen != nextScreen)
				listener.onScreenChanged(currentScreen, nextScreen);
		} else {
			whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
			if (listener != null && currentScreen != whichScreen)
				listener.onScreenChanged(currentScreen, whichScreen);
			currentScreen = whichScreen;
			firstLayout = true;
		}
	}

        @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Children are laid side by side from x = 0 in child order, and GONE children take
                // no space. With full-width children, screen i starts at i * width.
                int left = 0;
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                        final View child = getChildAt(i);
                        if (child.getVisibility() != View.GONE) {
                                final int childWidth = child.getMeasuredWidth();
                                child.layout(left, 0, left+childWidth, child.getMeasuredHeight());
                                left += childWidth;
                        }
                }
        }

        @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                final int width = MeasureSpec.getSize(widthMeasureSpec);

                // Measure all the children with the workspace's own specs
                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                        // Every child gets the workspace's own specs, so each screen is as wide as
                        // the workspace.
                        getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
                }

                final boolean firstLayout = this.firstLayout;
                if (firstLayout) {
                        // For example, screen 2 at width 480 starts scrolled to 960.
                        scrollTo(width * currentScreen, 0);
                        this.firstLayout = false;
                }
            }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */

		/*
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		final int action = event.getAction();
		// Once a drag has started, every move is taken without checking the slop again.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			/*
			 * 检查预先发送了用户,如果它已移动,我们需要
			 * 等待事件处理(drag信号)，我们才能
			 * 表示我们要在本地处理这事件
			 */
		 	
		        final int xDiff = (int) Math.abs(x - lastMotionX);
		        final int yDiff = (int) Math.abs(y - lastMotionY);
		        // Movement counts only past the system touch slop, so small jitter stays with the
		        // child.
		        final boolean xMoved = xDiff > touchSlop;
		        final boolean yMoved = yDiff > touchSlop;
		         
		        // Vertical movement past the slop cancels a pending long press but does not start
		        // a drag; only horizontal movement does.
		        if (xMoved || yMoved) {
		            if (xMoved) {
		                // Scroll if the user moved far enough along the X axis
		                touchState = TOUCH_STATE_SCROLLING;
		            }
		            // Either way, cancel any pending longpress
		            if (touchActive) {
		                touchActive = false;
		                getChildAt(currentScreen).cancelLongPress();
		            }
		        }
			break;

		case MotionEvent.ACTION_DOWN:
			/*
			 * 记录点击的点，我们需要这"Down(按下)" X值,如果有的话
			 * 我们需要轻推屏幕.
			 */

			lastMotionX = x;
			lastMotionY = y;
			touchActive = true;
			// A down while the scroller is still animating starts in the scrolling state, so the
			// finger catches the moving page at once.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_REST;
		        touchActive = false;
			break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The tracker is obtained lazily and fed every event, including the down.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			/*
			 * 如果在动画中滚动停止。我们还记录下
			 * X值"Down"......我们需要, 如果有轻推的话.
			 */
			if (!scroller.isFinished()) {
				// Stopping the animation leaves the view where it is, and the drag continues from
				// there.
				scroller.abortAnimation();
			}
			lastMotionX = x;
			scrollPosition = getScrollX();
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Scroll to follow the motion event
				final int deltaX = (int) (lastMotionX - x);
				lastMotionX = x;
				scrollPosition = getScrollX();
				if (deltaX < 0) {
					if (scrollPosition > 0) {
						// The scroll never goes below 0: at scroll 15, a delta of -40 moves only
						// -15.
						scrollBy(Math.max(-scrollPosition, deltaX), 0);
					}
				} else if (deltaX > 0) {
					// The right limit is the last child's right edge minus the visible width. With
					// 3 children of width 480 the limit is 960, so at 900 only 60 more is allowed.
					final int availableToScroll = getChildAt(getChildCount() - 1)
							.getRight() - getWidth() - scrollPosition;

					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				// Velocity is in pixels per second. Past ±1000 a fling moves one screen, and a
				// positive value (finger moving right) goes to the previous screen.
				int velocityX = (int) velocityTracker.getXVelocity();

				if (velocityX > 1000 && currentScreen > 0) {
					// Fling hard enough to move left
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -1000
						&& currentScreen < getChildCount() - 1) {
					// Fling hard enough to move right
					snapToScreen(currentScreen + 1);
				} else {
					// Otherwise snap to whichever screen covers more than half of the view.
					snapToDestination();
				}

				// The tracker is released only after a drag; a tap without a drag keeps it for the
				// next gesture.
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
		}

		return true;
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();

		scrollPosition = getScrollX();
		// Rounds to the nearest screen. With width 480, scroll 730 gives (730 + 240) / 480 = 2,
		// and scroll 700 gives 1.
		snapToScreen((scrollPosition + (screenWidth / 2)) / screenWidth);
	}

	    /*
	 *通过工作空间监听滚屏事件
	 */
	public static interface OnScreenChangeListener{
	   /**
	    * Called as a snap starts, with the current index and the target.
	    */
	   void onScreenChanged(int currentScreen,int newScreen);   
	}
}
