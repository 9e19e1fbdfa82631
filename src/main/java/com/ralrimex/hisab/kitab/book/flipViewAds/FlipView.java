/*
 * A FrameLayout that holds one child at a time, the adapter's view for currentPage. showPage is
 * the single path that swaps it: it files the outgoing view in the recycler under its page and
 * view type, then asks the adapter for the new page, passing any matching scrap view. setAdapter,
 * flipTo, the data set observer and a finished drag all lead into showPage. Setting currentPage
 * back to -1 forces the same page to be built again.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page of a ListAdapter at a time and flips to the next or previous page, by flipTo or
 * by a vertical drag while flipping is enabled. Pages that are left go to the ViewRecycler and are
 * handed back to the adapter as convert views. A drag past either end pulls the over-flip edge
 * effect.
 */
public class FlipView extends FrameLayout {

    private ListAdapter adapter;
    private final ViewRecycler recycler = new ViewRecycler();
    private View currentView;
    /**
     * -1 means no page is shown; showPage treats every real index as different from it.
     */
    private int currentPage = -1;
    private boolean flipEnabled = true;
    private final boolean flipVertically = true;
    private EdgeEffect edgeEffect = EdgeEffectFactory.create(this, EdgeEffectType.GLOW);
    /**
     * Position along the flip axis at ACTION_DOWN; every later delta in the same gesture is
     * measured from here.
     */
    private float downPosition;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recycler.markAllUnused();
            // Brings the page into range. With currentPage 7 and a count of 5 this gives 4, and an
            // unshown view (-1) maps to 0. With an empty adapter the result is -1, and showPage
            // does nothing.
            int page = Math.min(Math.max(currentPage, 0), adapter.getCount() - 1);
            // Cleared so that showPage does not skip the call when the clamped page equals the one
            // already shown.
            currentPage = -1;
            showPage(page);
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FlipView(Context context) {
        super(context);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // Views from the old adapter are dropped before the new one is registered, and currentPage
        // is reset so that showPage(0) always builds the first page.
        removeAllViews();
        currentView = null;
        currentPage = -1;
        if (adapter != null) {
            // The recycler is sized for the adapter's view types before the first getView call.
            recycler.setViewTypeCount(adapter.getViewTypeCount());
            adapter.registerDataSetObserver(dataSetObserver);
            showPage(0);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the given page; a page outside the adapter's range is clamped to its first or last
     * page.
     */
    public void flipTo(int page) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // With 3 pages, flipTo(5) shows page 2 and flipTo(-1) shows page 0.
        showPage(Math.max(0, Math.min(page, adapter.getCount() - 1)));
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public void setOverFlipMode(EdgeEffectType type) {
        edgeEffect = EdgeEffectFactory.create(this, type);
    }

    public boolean isFlippingVertically() {
        return flipVertically;
    }

    private void showPage(int page) {
        // Negative pages and the page already shown are ignored, so a drag or a data change never
        // rebuilds a view for nothing.
        if (page < 0 || page == currentPage) {
            return;
        }
        if (currentView != null) {
            removeView(currentView);
            // The outgoing view is filed under its own page and type so that a later getView for
            // that type can reuse it.
            recycler.addScrap(currentView, currentPage, adapter.getItemViewType(currentPage));
        }
        int type = adapter.getItemViewType(page);
        ViewRecycler.ScrapHolder scrap = recycler.getScrapView(page, type);
        // When the recycler holds nothing of this type, a null convert view is passed and the
        // adapter must make a new view.
        currentView = adapter.getView(page, scrap == null ? null : scrap.view, this);
        currentPage = page;
        addView(currentView);
    }

    private float pagePosition(MotionEvent event) {
        return flipVertically ? event.getY() : event.getX();
    }

    /**
     * A drag of more than a quarter page flips one page; past the first or last page it only
     * pulls the edge effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets other views take the touch while flipping is off or there is
        // nothing to show.
        if (!flipEnabled || adapter == null || adapter.getCount() == 0) {
            return false;
        }
        float extent = flipVertically ? getHeight() : getWidth();
        // Positive when the finger moved up (or left), that is towards the next page. On
        // ACTION_DOWN it uses the previous gesture's downPosition, but the value is not used in
        // that case.
        float delta = downPosition - pagePosition(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = pagePosition(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Where the drag would scroll in a strip of pages laid end to end. With a page
                // height of 1000, page 0 and a drag of -200, this is -200, which is below 0, so
                // only the edge effect is pulled.
                float requested = currentPage * extent + delta;
                float last = (adapter.getCount() - 1) * extent;
                if (requested < 0 || requested > last) {
                    edgeEffect.onPull(requested, 0, last);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                edgeEffect.release();
                // Only a lifted finger flips, and only past a quarter of the extent: on a 1000
                // pixel page a drag of 260 flips forward and 240 does not. Cancel only releases
                // the effect, and flipTo clamps a flip past either end.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(delta) > extent / 4) {
                    flipTo(currentPage + (delta > 0 ? 1 : -1));
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Redraws keep being requested for as long as the edge effect reports it still has
        // something to draw.
        if (edgeEffect.draw(canvas)) {
            invalidate();
        }
    }
}
