/*
 * Feeds ad pages to an adapter-backed view. setItems copies a list of AdItem into the adapter's
 * own list and refreshes. getView inflates item_ads for a position, sets the title text and hands
 * imageUrl to the ImageLoader, which fills the icon. getCount stays 0 until setItems fills the
 * list, so no row is asked for before then.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrimex.hisab.kitab.book.R;
import com.ralrimex.hisab.kitab.book.model.AdItem;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;

import java.util.ArrayList;

public class AdsFlipAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<AdItem> items = new ArrayList<AdItem>();
    /**
     * Holds the position most recently passed to getView, and is -1 before any row is built.
     */
    int lastPosition = -1;
    private ImageLoader imageLoader;

    public AdsFlipAdapter(Context context, ImageLoader imageLoader) {
        items.clear();
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the caller's list instead of keeping it. A null argument makes addAll throw after
     * clear, so the adapter ends up empty and still notifies.
     */
    public void setItems(ArrayList<AdItem> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        lastPosition = position;
        ViewHolder holder = new ViewHolder();
        view = inflater.inflate(R.layout.item_ads, viewGroup, false);
        holder.container = view.findViewById(R.id.ll_main);
        holder.icon = view.findViewById(R.id.img_moreapps);
        holder.title = view.findViewById(R.id.txt_moreapps);
        AppLogger.logInfo("FlipAdapter", "pos:- " + position);
        holder.title.setText(items.get(position).title);
        imageLoader.displayImage(items.get(position).imageUrl, holder.icon);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView title;
    }

}
