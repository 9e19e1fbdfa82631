/*
 * Keeps detached views for each view type, keyed by the adapter position each one last showed, so
 * they can be handed out again. setViewTypeCount must run first because it creates the arrays the
 * other methods read. addScrap stores a view, and getScrapView returns one of the matching type,
 * preferring the same position.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Used for recycling views
 */
public class ViewRecycler {
    private SparseArray<ScrapHolder> singleTypeScrap;

    private SparseArray<ScrapHolder> typeScraps[];
    private int viewTypeCount;
    
    /**
     * Returns null when the scrap is empty. A hit at position keeps its stored inUse flag.
     * Otherwise the entry with the largest key is taken and marked unused, so scrap at positions 2
     * and 5, asked for 3, yields the view from 5.
     */
    static ScrapHolder pollScrap(SparseArray<ScrapHolder> scrap, int position) {
        ScrapHolder viewHolder = null;
        int size = scrap.size();
        if (size > 0) {
            viewHolder = scrap.get(position, null);
            if (viewHolder != null) {
                scrap.remove(position);
            } else {
                viewHolder = scrap.valueAt(size - 1);
                scrap.removeAt(size - 1);
                viewHolder.inUse = false;
            }
        }
        return viewHolder;
    }
    
    ScrapHolder getScrapView(int position, int type) {
        if (viewTypeCount == 1) {
            return pollScrap(singleTypeScrap, position);
        } else {
            // A type outside the range returns null instead of throwing.
            if (type >= 0 && type < typeScraps.length) {
                SparseArray<ScrapHolder> typeScrap = typeScraps[type];
                return pollScrap(typeScrap, position);
            }
        }
        return null;
    }

    void markAllUnused() {
        for (SparseArray<ScrapHolder> scrap : typeScraps) {
            for (int i = 0, limit = scrap.size(); i < limit; i++) {
                scrap.valueAt(i).inUse = false;
            }
        }
    }

    void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // A repeat call with the same count keeps the existing scrap, while a new count discards
        // it. singleTypeScrap always aliases typeScraps[0].
        if (singleTypeScrap == null || viewTypeCount != typeScraps.length) {
            SparseArray<ScrapHolder>[] scraps = new SparseArray[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                scraps[i] = new SparseArray<>();
            }
            this.viewTypeCount = viewTypeCount;
            singleTypeScrap = scraps[0];
            typeScraps = scraps;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void addScrap(View view, int position, int type) {
        // put replaces any holder already stored at this position. With several types, type must
        // lie in 0 to count-1.
        ScrapHolder scrap = new ScrapHolder(view, true);
        if (viewTypeCount == 1) {
            singleTypeScrap.put(position, scrap);
        } else {
            typeScraps[type].put(position, scrap);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setAccessibilityDelegate(null);
        }
    }
    
    static class ScrapHolder {

        public ScrapHolder(View view, boolean inUse) {
            this.view = view;
            this.inUse = inUse;
        }
        
        View view;
        boolean inUse;
    }
}
