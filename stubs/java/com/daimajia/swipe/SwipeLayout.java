// Stand-in for daimajia's SwipeLayout: first child is the bottom view at the right edge, last the surface; a sideways drag on it opens/closes, a double tap is reported.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    /**
     * Only open and close exist here; the library's listener also has start-open, start-close,
     * update and hand-release callbacks, which are never reported.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
        void onClose(SwipeLayout layout);
    }

    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private DoubleClickListener doubleClickListener;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging, open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                View s = getSurfaceView();
                if (doubleClickListener != null && s != null) {
                    float x = e.getX() - s.getTranslationX();
                    doubleClickListener.onDoubleClick(SwipeLayout.this, x >= s.getLeft() && x < s.getRight()
                            && e.getY() >= s.getTop() && e.getY() < s.getBottom());
                }
                return true;
            }
        });
    }

    public void addSwipeListener(SwipeListener l) { swipeListeners.add(l); }

    public void setOnDoubleClickListener(DoubleClickListener l) { doubleClickListener = l; }

    private View getSurfaceView() { return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null; }

    private View getBottomView() { return getChildCount() > 1 ? getChildAt(0) : null; }

    private int bottomWidth() {
        View b = getBottomView();
        return b != null && b.getWidth() > 0 ? b.getWidth() : getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bottom view is pinned to the end whatever gravity the layout set, so only a leftward
        // drag opens it, while the library also supports other drag edges.
        View b = getBottomView();
        if (b == null) return;
        ((LayoutParams) b.getLayoutParams()).gravity = Gravity.END;
        b.setVisibility(INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        return dragging;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            if (getBottomView() != null) getBottomView().setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View s = getSurfaceView();
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            checkDrag(ev);
            if (dragging && s != null) {
                float tx = (open ? -bottomWidth() : 0) + dx;
                s.setTranslationX(Math.max(-bottomWidth(), Math.min(0, tx)));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                boolean far = Math.abs(dx) > bottomWidth() / 3f;
                setOpen(open ? !(far && dx > 0) : far && dx < 0);
            }
            dragging = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The surface jumps straight to its end position, where the library slides it there with an
     * animation.
     */
    private void setOpen(boolean o) {
        View s = getSurfaceView(), b = getBottomView();
        boolean changed = o != open;
        open = o;
        if (s != null) s.setTranslationX(o ? -bottomWidth() : 0);
        if (b != null) b.setVisibility(o ? VISIBLE : INVISIBLE);
        if (!changed) return;
        for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
            if (o) l.onOpen(this); else l.onClose(this);
        }
    }
}
