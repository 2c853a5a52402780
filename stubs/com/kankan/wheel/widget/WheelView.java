package com.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the kankan wheel library's WheelView (library not served): a vertical picker of
 * an adapter's items. The current item sits in the centre row, with its unit to its right; the
 * user drags the wheel up or down and it settles on the nearest item. Changing listeners hear each
 * change of the current item, scrolling listeners the start and end of a drag.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private Drawable centerDrawable;
    private String unit = "";
    private int unitColor;
    private float unitOffsetDp;
    private float dragStartY;
    private int dragStartItem;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        return this;
    }

    /** The drawable (or colour) behind the centre row. */
    public WheelView setCenterDrawable(int resId) {
        centerDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
        return this;
    }

    /** The unit shown right of the centre item, in the colour colorRes, offsetDp right of the middle. */
    public WheelView setCenterStyle(String unit, int colorRes, float offsetDp) {
        this.unit = unit == null ? "" : unit;
        unitColor = ContextCompat.getColor(getContext(), colorRes);
        unitOffsetDp = offsetDp;
        invalidate();
        return this;
    }

    /** The items; the current item is kept within them. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index (held within the items) the current item. */
    public WheelView setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int item = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, item);
            }
        }
        invalidate();
        return this;
    }

    /** Makes index the current item, taken round the items (the count added to or taken from it). */
    public void setCurrentItemLooped(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        setCurrentItem(count == 0 ? 0 : ((index % count) + count) % count);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemHeight() {
        return adapter == null ? (int) (40 * getResources().getDisplayMetrics().density) : adapter.getItemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = itemHeight();
        float centerY = getHeight() / 2f;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, (int) (centerY - rowHeight / 2f), getWidth(), (int) (centerY + rowHeight / 2f));
            centerDrawable.draw(canvas);
        }
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int half = visibleItems / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = currentItem + row;
            if (adapter.isCyclic()) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            adapter.setupPaint(paint, Math.abs(row));
            String text = String.valueOf(adapter.getItemText(index));
            float y = centerY + row * rowHeight + dragOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, y, paint);
        }
        if (!unit.isEmpty()) {
            adapter.setupPaint(paint, 0);
            paint.setColor(unitColor);
            paint.setTextSize(paint.getTextSize() * 0.6f);
            float x = getWidth() / 2f + unitOffsetDp * getResources().getDisplayMetrics().density;
            canvas.drawText(unit, x, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragStartY = event.getY();
                dragStartItem = currentItem;
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - dragStartY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int rows = Math.round((dragStartY - event.getY()) / itemHeight());
                dragOffset = 0;
                if (adapter.isCyclic()) {
                    setCurrentItemLooped(dragStartItem + rows);
                } else {
                    setCurrentItem(dragStartItem + rows);
                }
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }
}
