/*
 * Backs a RecyclerView of chosen photo paths for PublishActivity. Each path is loaded with Glide
 * into a center-cropped tile with its delete button shown. While fewer than nine paths are held,
 * one trailing tile shows the add-picture drawable with its delete button hidden. Taps go back to
 * the activity: a delete button calls deleteIma with that tile's position, and a tap on the
 * trailing tile calls addImg.
 */
package com.dorsabex.yuanyintang.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.PublishActivity;

import java.util.List;

/**
 *
 * 已选相片显示的适配器
 *
 */

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.ViewHolder> {

    private PublishActivity context;
    /**
     * Photo paths held by reference as passed in, so the adapter reads whatever the caller later
     * puts in the same list.
     */
    private List<String> result;
    private LayoutInflater mLayoutInflater;

    private static final String TAG = "Adapter";

    public SelectedPhotoAdapter(PublishActivity context, List<String> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.image, null);
        return new ViewHolder(view);
    }


    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (result.size()>3||result.size()<4){
            // Positions below the path count are photo tiles; the one position equal to the count
            // is the add tile.
            if (position < result.size()) {
                Glide.with(context).load(result.get(position)).centerCrop().into(holder.image);
                holder.imag_delete.setVisibility(View.VISIBLE);

            } else if (position == result.size()) {
                Glide.with(context).load(R.drawable.add_pic_img).centerCrop().into(holder.image);
                holder.imag_delete.setVisibility(View.GONE);
            }
        }

        //如果照片等于所指定的数量  隐藏照片墙的显示

        if (result.size() == 9) {
            if (position == 10) {
                holder.image.setVisibility(View.GONE);
                holder.imag_delete.setVisibility(View.GONE);
            }
        }


        holder.imag_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For photo tiles the bound position equals the index of the path in result.
                context.deleteIma(position);

            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on photo tiles do nothing; only the trailing add tile reacts.
                if (position == result.size()) {
                    context.addImg();
                }
            }
        });
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView imag_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            imag_delete= (ImageView) itemView.findViewById(R.id.delet_selectImg);
        }
    }

    @Override
    public int getItemCount() {
        // Reserves one slot for the add tile until nine photos are held: 3 paths give 4 items with
        // the add tile at position 3, while 9 paths give 9 items and no add tile.
        return result.size() < 9 ? result.size() + 1 : result.size();
    }
}
