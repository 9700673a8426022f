/*
 * Shows a post's pictures in a GridView, one square cell per URL.
 */
package com.dorsabex.yuanyintang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.R;

import java.util.List;

/**
 * The pictures of a circle post: one square cell per URL, in list order.
 */
public class GridAdapterQuanzi extends BaseAdapter {
    private List<String> urls;
    /**
     * Number of cells, given by the caller rather than read from urls; it must not exceed
     * urls.size(), since getView reads urls.get(position).
     */
    private int count;
    private Context context;

    public GridAdapterQuanzi(List<String> urls, int count, Context context) {
        this.urls = urls;
        this.count = count;
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_quanzi, parent, false);
        }
        // The parent must be a GridView; using its column width as the cell height makes each cell
        // square whatever the picture's shape.
        int side = ((GridView) parent).getColumnWidth();
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
        Glide.with(context).load(urls.get(position)).asBitmap().centerCrop()
                .error(R.mipmap.circlethree)
                .into((ImageView) convertView);
        return convertView;
    }
}
