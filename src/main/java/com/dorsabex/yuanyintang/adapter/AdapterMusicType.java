/*
 * Feeds an AdapterView with one cell per category, built from the caller's list.
 */
package com.dorsabex.yuanyintang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.MusicTypeBean;

import java.util.ArrayList;

/**
 * Music categories: one cell per category with its icon and title.
 */
public class AdapterMusicType extends BaseAdapter {
    /**
     * Kept by reference, so the caller can change the list and call notifyDataSetChanged to
     * refresh the cells.
     */
    private ArrayList<MusicTypeBean.DataBean> list;
    private Context context;

    public AdapterMusicType(ArrayList<MusicTypeBean.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; the title and image are set for every position,
        // so no cell keeps a previous category.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music_type, parent, false);
        }
        MusicTypeBean.DataBean dataBean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_music_type)).setText(dataBean.getTitle());
        // centerCrop fills the image view; circlethree is shown when the image link fails to load.
        Glide.with(context).load(dataBean.getImgpic_link()).asBitmap().centerCrop()
                .error(R.mipmap.circlethree)
                .into((ImageView) convertView.findViewById(R.id.img_music_type));
        return convertView;
    }
}
