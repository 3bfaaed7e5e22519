// Stand-in for SlidingMenu's SlidingMenu: holds the menu (behind) and content (above) views; toggle() shows the menu plainly, without animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer { void transformCanvas(Canvas canvas, float percentOpen); }
	public interface OnOpenListener { void onOpen(); }
	public interface OnOpenedListener { void onOpened(); }
	public interface OnCloseListener { void onClose(); }
	public interface OnClosedListener { void onClosed(); }

	private final FrameLayout behind, above;
	private boolean showing, slidingEnabled = true, fadeEnabled;
	private int behindOffset, touchModeAbove;
	private float behindScrollScale, fadeDegree;
	private CanvasTransformer aboveTransformer, behindTransformer;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
	}

	public void setContent(View v) {
		above.removeAllViews();
		above.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() { return behind.getChildCount() > 0 ? behind.getChildAt(0) : null; }

	public boolean isMenuShowing() { return showing; }

	/** Opens (onOpen, then onOpened once the main looper runs) or closes (onClose, then onClosed) the menu. */
	public void toggle() {
		final boolean open = !showing;
		showing = open;
		if (open && openListener != null) openListener.onOpen();
		if (!open && closeListener != null) closeListener.onClose();
		behind.setVisibility(open ? VISIBLE : INVISIBLE);
		layoutAbove();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (open && openedListener != null) openedListener.onOpened();
				if (!open && closedListener != null) closedListener.onClosed();
			}
		});
	}

	private void layoutAbove() {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		above.setTranslationX(showing ? w - behindOffset : 0);
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer t = child == above ? aboveTransformer : behindTransformer;
		if (t == null) return super.drawChild(canvas, child, drawingTime);
		int n = canvas.save();
		// Only 0 or 1 reaches the transformer, where the library passes the fraction open while
		// the menu slides.
		t.transformCanvas(canvas, showing ? 1 : 0);
		boolean r = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(n);
		return r;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelOffset(resId);
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
		layoutAbove();
	}

	public void setBackgroundImage(int resId) { setBackgroundResource(resId); }
	/**
	 * This and the next four setters only store a value that nothing here reads, so touch sliding,
	 * fading and behind scrolling never happen, unlike the library.
	 */
	public void setSlidingEnabled(boolean b) { slidingEnabled = b; }
	public void setTouchModeAbove(int mode) { touchModeAbove = mode; }
	public void setFadeEnabled(boolean b) { fadeEnabled = b; }
	public void setBehindScrollScale(float f) { behindScrollScale = f; }
	public void setFadeDegree(float f) { fadeDegree = f; }
	public void setAboveCanvasTransformer(CanvasTransformer t) { aboveTransformer = t; invalidate(); }
	public void setBehindCanvasTransformer(CanvasTransformer t) { behindTransformer = t; invalidate(); }
	public void setOnOpenListener(OnOpenListener l) { openListener = l; }
	public void setOnOpenedListener(OnOpenedListener l) { openedListener = l; }
	public void setOnCloseListener(OnCloseListener l) { closeListener = l; }
	public void setOnClosedListener(OnClosedListener l) { closedListener = l; }
}
