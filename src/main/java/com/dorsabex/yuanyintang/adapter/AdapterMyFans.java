/*
 * Binds the caller's user list to rows, one per user, reusing recycled rows.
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
import com.dorsabex.yuanyintang.bean.MyFansBean;

import java.util.List;

/**
 * Rows of followed users or fans: avatar, nickname and signature.
 */
public class AdapterMyFans extends BaseAdapter {
    private Context context;
    private List<MyFansBean.DataBean> list;

    /**
     * typeInt (0 follows, 1 fans) does not change how a row looks.
     */
    public AdapterMyFans(Context context, List<MyFansBean.DataBean> list, int typeInt) {
        // The list is held by reference, so the rows follow later changes to it once the adapter
        // is notified.
        this.context = context;
        this.list = list;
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
        // Inflated against the parent without attaching, so the row gets list layout params;
        // nickname, signature and avatar are rebound on every call, recycled rows included.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_fans, parent, false);
        }
        MyFansBean.DataBean dataBean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_my_fans_nickname)).setText(dataBean.getNickname());
        ((TextView) convertView.findViewById(R.id.tv_my_fans_signature)).setText(dataBean.getSignature());
        // dontAnimate stops Glide from fading the avatar in when a recycled row gets a new image;
        // circlethree replaces an avatar that fails to load.
        Glide.with(context).load(dataBean.getHead_link()).asBitmap().centerCrop()
                .error(R.mipmap.circlethree)
                .dontAnimate()
                .into((ImageView) convertView.findViewById(R.id.img_my_fans_icon));
        return convertView;
    }
}
