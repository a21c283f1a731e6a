/*
 * Draws the adapter's pinned headers over a ListView. On every scroll and layout it keeps one
 * PinnedHeader record per header the adapter reports and has the adapter fetch each header view,
 * which is then measured. It then calls configurePinnedHeaders, where the adapter uses the set and
 * configure methods to choose each header's visibility and y. dispatchDraw paints the visible
 * headers after the rows. The headers array is shared by these passes and reused while the count
 * stays the same.
 */
package com.miralor.mopen.app.alphabetic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws its adapter's pinned headers over the rows; the adapter places them in
 * configurePinnedHeaders each time the list scrolls or lays out.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * An adapter with headers pinned over the list.
     */
    public interface PinnedHeaderSource {
        int getPinnedHeaderCount();

        View getPinnedHeaderView(int viewIndex, View convertView, ViewGroup parent);

        void configurePinnedHeaders(PinnedHeaderListView listView);

        int getPinnedHeaderState(int position);
    }

    /**
     * Holds per-header state: the view to draw, whether to draw it, whether it is stacked at the
     * top (as counted by getTotalTopPinnedHeaderHeight) and its y offset in the list.
     */
    private static final class PinnedHeader {
        View view;
        boolean visible;
        boolean top;
        int y;
    }

    private PinnedHeaderSource source;
    /**
     * Starts empty, so dispatchDraw and the height sum work before the first configure pass.
     */
    private PinnedHeader[] headers = new PinnedHeader[0];

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list listens to its own scrolling so the headers move with every scroll.
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other kind of adapter turns the header logic off, because configureHeaders returns
        // at once when the source is null.
        source = adapter instanceof PinnedHeaderSource ? (PinnedHeaderSource) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaders();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeaders();
    }

    private void configureHeaders() {
        // Before the first layout the width is 0, and headers cannot be measured to the list's
        // width.
        if (source == null || getWidth() == 0) {
            return;
        }
        int count = source.getPinnedHeaderCount();
        // The array is remade only when the count changes. Otherwise the header views are kept and
        // passed back to the adapter as convertView.
        if (headers.length != count) {
            headers = new PinnedHeader[count];
            for (int i = 0; i < count; i++) {
                headers[i] = new PinnedHeader();
            }
        }
        for (int i = 0; i < count; i++) {
            headers[i].view = source.getPinnedHeaderView(i, headers[i].view, this);
            // top is cleared on each pass, and only setPinnedHeaderPosition sets it again. This
            // way the top-height sum sees only the headers stacked in this pass.
            headers[i].top = false;
            measureHeader(headers[i]);
        }
        source.configurePinnedHeaders(this);
        // The adapter may have changed the headers' text.
        for (PinnedHeader header : headers) {
            measureHeader(header);
        }
        invalidate();
    }

    private void measureHeader(PinnedHeader header) {
        if (header.view != null) {
            // Each header takes the list's full width and its own natural height. It is laid out
            // at 0,0, and dispatchDraw moves it to y.
            header.view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.view.layout(0, 0, header.view.getMeasuredWidth(), header.view.getMeasuredHeight());
        }
    }

    public void setPinnedHeaderVisible(int viewIndex, boolean visible) {
        headers[viewIndex].visible = visible;
    }

    /**
     * Pins the header at y among the headers stacked at the top.
     */
    public void setPinnedHeaderPosition(int viewIndex, int y, boolean animate) {
        setPinnedHeaderAt(viewIndex, y, animate);
        headers[viewIndex].top = true;
    }

    public void setPinnedHeaderAt(int viewIndex, int y, boolean animate) {
        headers[viewIndex].visible = true;
        headers[viewIndex].y = y;
    }

    public int getPinnedHeaderHeight(int viewIndex) {
        View view = headers[viewIndex].view;
        return view == null ? 0 : view.getMeasuredHeight();
    }

    /**
     * Sums the heights of headers that are both visible and on top. For example, two 40 px top
     * headers give 80, which configurePinnedHeader uses as the y of the next header below them.
     */
    public int getTotalTopPinnedHeaderHeight() {
        int height = 0;
        for (int i = 0; i < headers.length; i++) {
            if (headers[i].visible && headers[i].top) {
                height += getPinnedHeaderHeight(i);
            }
        }
        return height;
    }

    /**
     * The adapter position of the row at y, or INVALID_POSITION below the last row.
     */
    public int getFlatPositionForY(int y) {
        // Walks the visible children from the top, and the first whose bottom lies below y is the
        // row. For example, y 100 with children ending at 60 and 120 gives the first visible
        // position + 1.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getBottom() > y) {
                return getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Pins the header under the top headers; the last row of a section pushes it up as it leaves.
     */
    public void configurePinnedHeader(int viewIndex, int position, boolean isLastInSection) {
        PinnedHeader header = headers[viewIndex];
        header.visible = true;
        // The header sits just under the stacked top headers.
        header.y = getTotalTopPinnedHeaderHeight();
        // getChildAt returns null when the row is off screen, and the header then stays at that y.
        View row = getChildAt(position - getFirstVisiblePosition());
        int height = getPinnedHeaderHeight(viewIndex);
        // While the section's last row is visible and its bottom is above the header's bottom, the
        // header is pulled up to end at that bottom. For example, with a top height of 0, a 40 px
        // header and a row bottom of 25, y becomes -15 and the header is partly off the top.
        if (isLastInSection && row != null && row.getBottom() < header.y + height) {
            header.y = row.getBottom() - height;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Headers are drawn after the rows so that they cover them. save and restore keep each
        // translate from carrying over to the next header.
        super.dispatchDraw(canvas);
        for (PinnedHeader header : headers) {
            if (header.visible && header.view != null) {
                canvas.save();
                canvas.translate(0, header.y);
                header.view.draw(canvas);
                canvas.restore();
            }
        }
    }
}
