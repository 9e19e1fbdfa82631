/*
 * Robolectric tests that drive a FlipView through a four-item adapter and check which single page
 * it shows after flipTo calls, vertical drags and a shrunken data set. Before each test,
 * showAdapter builds a fresh view with rubber-band overflip and lays it out at 200 by 400 pixels,
 * so page 0 starts as the only child. The adapter records every convertView it is handed in
 * convertViews, which lets a test see which old page view was offered for reuse. The adapter reads
 * count on every getCount call, so a test can change count and notify the adapter to change the
 * data the view sees.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlipViewTest {
    private FlipView flipView;
    /**
     * Every convertView handed to getView, in call order and including nulls; the last entry is
     * the view most recently offered for reuse.
     */
    private final List<View> convertViews = new ArrayList<>();
    private int count = 4;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recorded before the view is reused, so tests can compare it with earlier children
            // using assertSame.
            convertViews.add(convertView);
            TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            view.setText("page " + position);
            return view;
        }
    };

    @Before
    public void showAdapter() {
        flipView = new FlipView(RuntimeEnvironment.getApplication());
        flipView.setOverFlipMode(EdgeEffectType.RUBBER_BAND);
        flipView.setAdapter(adapter);
        // The 400-pixel height sets the scale for the drag tests: the 200-pixel moves are expected
        // to flip, and the 50-pixel move is not.
        flipView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        flipView.layout(0, 0, 200, 400);
    }

    /**
     * Reads the first child's text; the tests expect only one child at a time, so this is the
     * current page.
     */
    private String shown() {
        return ((TextView) flipView.getChildAt(0)).getText().toString();
    }

    /**
     * Sends one gesture at x=100: a down, one move and an up, spaced 10 ms apart. A smaller end y
     * is an upward drag, which the tests expect to move to the next page.
     */
    private void drag(float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        flipView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        flipView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
        flipView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void flipToShowsOnePageAtATimeWithinTheAdapter() {
        assertEquals(1, flipView.getChildCount());
        assertEquals("page 0", shown());
        flipView.flipTo(2);
        assertEquals(2, flipView.getCurrentPage());
        assertEquals("page 2", shown());
        // Out-of-range targets are clamped: 9 lands on the last page, 3, and -1 lands on page 0.
        flipView.flipTo(9);
        assertEquals(3, flipView.getCurrentPage());
        flipView.flipTo(-1);
        assertEquals(0, flipView.getCurrentPage());
        assertEquals(1, flipView.getChildCount());
    }

    @Test
    public void aLeftPageIsHandedBackAsTheConvertView() {
        View first = flipView.getChildAt(0);
        flipView.flipTo(1);
        View second = flipView.getChildAt(0);
        flipView.flipTo(2);
        // After the move from page 1 to page 2, the last recorded convertView must be page 0's old
        // view, which the view offered back for reuse.
        assertSame(first, convertViews.get(convertViews.size() - 1));
        flipView.flipTo(1);
        assertSame(second, convertViews.get(convertViews.size() - 1));
    }

    @Test
    public void aDragFlipsOnlyWhenEnabledAndFarEnough() {
        drag(300, 100);
        assertEquals(1, flipView.getCurrentPage());
        drag(100, 300);
        assertEquals(0, flipView.getCurrentPage());
        // A 50-pixel drag is expected to be too short to flip, while the 200-pixel drags above
        // each move one page.
        drag(300, 250);
        assertEquals(0, flipView.getCurrentPage());
        flipView.setFlipEnabled(false);
        drag(300, 100);
        assertEquals(0, flipView.getCurrentPage());
    }

    @Test
    public void aDragPastTheFirstPageOnlyPullsTheEdge() {
        RubberBandEdgeEffect edge = new RubberBandEdgeEffect();
        // The value checked here is 50.1 past 400, within 0.1. The drags below then confirm that
        // pulling past either end leaves the page unchanged.
        assertEquals(400 + 50.1f, edge.onPull(500, 0, 400), 0.1f);
        drag(100, 300);
        assertEquals(0, flipView.getCurrentPage());
        flipView.flipTo(3);
        drag(300, 100);
        assertEquals(3, flipView.getCurrentPage());
    }

    @Test
    public void aChangedAdapterKeepsThePageWithinItsNewCount() {
        flipView.flipTo(3);
        count = 2;
        // With two items, page 3 no longer exists, so the view is expected to move to the last
        // page, 1, and bind it again.
        adapter.notifyDataSetChanged();
        assertEquals(1, flipView.getCurrentPage());
        assertEquals("page 1", shown());
    }
}
