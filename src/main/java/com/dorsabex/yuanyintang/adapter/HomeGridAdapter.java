/*
 * Binds a list of music entries to grid cells, each showing singer, title, play count and a
 * background image. getView picks one of two layouts from the item count given to the constructor,
 * caches the child views in a ViewHolder stored as the row's tag, and rebinds the text, the image
 * and two click listeners on every call. When a search term is given, the singer and title are
 * drawn with that term in a highlight colour. Tapping play passes the entry to the hosting
 * BaseActivity's play-and-queue method, so the Context must be a BaseActivity. Tapping the body
 * opens the detail screen with the song id and image link.
 */
package com.dorsabex.yuanyintang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.utils.NetConnectedUtils;
import com.dorsabex.yuanyintang.view.SearTextView;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

    private List<MusicListBean.DataBean> dataList;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Cell count chosen by the caller. A value of 2 or 4 selects the item_grid_home_num4 layout,
     * and any other value selects item_grid_home.
     */
    private int itemNum;
    /**
     * Term to highlight in the singer and title. It stays null with the three-argument
     * constructor, which turns highlighting off.
     */
    private String searchTitle;
    public HomeGridAdapter(List<MusicListBean.DataBean> dataList, int iteNum,Context context) {
        this.dataList = dataList;
        this.itemNum = iteNum;
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Same as the first constructor, but it also sets the term that switches getView to
     * highlighted text.
     */
    public HomeGridAdapter(List<MusicListBean.DataBean> dataList, int iteNum,Context context,String searchTitie) {
        this.dataList = dataList;
        this.itemNum = iteNum;
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.searchTitle = searchTitie;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the bean at that position.
        return position;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list, so the list must be non-null when the
        // adapter is attached.
        return dataList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Views are inflated and looked up only when there is no recycled row. Because itemNum is
        // fixed for the adapter's life, a recycled row always has the layout this adapter would
        // choose.
        if (convertView == null) {
            holder = new ViewHolder();
            if(itemNum==4||itemNum==2){

                convertView=inflater.inflate(R.layout.item_grid_home_num4, null);
            }else{
                convertView=inflater.inflate(R.layout.item_grid_home, null);
            }
            holder.tv_renqi=(TextView)convertView.findViewById(R.id.tv_renqi);
            holder.tv_singer=(SearTextView)convertView.findViewById(R.id.tv_singer);
            holder.tv_songName=(SearTextView)convertView.findViewById(R.id.tv_songname);
            holder.img_bck=(ImageView)convertView.findViewById(R.id.img_bck);
            holder.img_play=(ImageView)convertView.findViewById(R.id.img_play);
            holder.ll_to_detial=(LinearLayout)convertView.findViewById(R.id.ll_to_detial);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if(dataList!=null&&dataList.size()>0){

            if (position<dataList.size()) {

                //歌手名，歌名
                if(dataList.get(position).getNickname()!=null){

                    // Highlighting applies only when the nickname is present. With a null nickname
                    // the title is set as plain text even during a search.
                    if(searchTitle!=null){

                        holder.tv_singer.setSpecifiedTextsColor(dataList.get(position).getNickname(),searchTitle, Color.parseColor("#f65f6c"));
                        holder.tv_songName.setSpecifiedTextsColor(dataList.get(position).getTitle(),searchTitle, Color.parseColor("#f65f6c"));
                    }else{
                        holder.tv_singer.setText(dataList.get(position).getNickname());
                        holder.tv_songName.setText(dataList.get(position).getTitle());
                    }

                }else{
                    // A null nickname leaves the singer empty, so a recycled row keeps no old text.
                    holder.tv_singer.setText("");
                    holder.tv_songName.setText(dataList.get(position).getTitle());
                }
                //人气
                holder.tv_renqi.setText(dataList.get(position).getCounts()+"");

                //背景图
                if(dataList.get(position).getImgpic_link()!=null){
                    // The size suffix is appended to the link, so link L loads L/1050/800. A null
                    // link clears the previous image.
                    Glide.with(mContext)
                            .load(dataList.get(position).getImgpic_link()+"/1050/800")
                            .into(holder.img_bck);
                }else{
                    // Glide.clear cancels any pending load on this view, so a late load meant for
                    // the row's earlier position cannot land in it.
                    Glide.clear(holder.img_bck);
                }
                //onclick
                final ViewHolder finalHolder=holder;
                // Both listeners are replaced on every bind, so each one captures the position
                // currently shown by this row.
                holder.img_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the label changes; the bean's count is left as it was. A count of
                        // 41 shows 42 on tap, but shows 41 again the next time the row is bound.
                        finalHolder.tv_renqi.setText(""+(dataList.get(position).getCounts()+1));

                        // Only this check decides between playing and the toast. The phone-network
                        // check that follows has its result ignored.
                        boolean isOk=NetConnectedUtils.isNetConnected(mContext);
                        NetConnectedUtils.isPhoneNetConnected(mContext);

                        if(isOk){

                            // The flag is cleared before the call, so further taps skip playback
                            // until it is set true again.
                            if(dataList.size()>position&& MainApplication.isClickable){
                                //isClickable防止短时间内多次点击
                                MainApplication.isClickable=false;
                                ((BaseActivity)mContext).addToPlayListAndPlay(dataList.get(position));
                            }

                        }else{
                            Toast.makeText(mContext,"没有网络连接",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                //jump to detial activity
                holder.ll_to_detial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The intent is started even when the list is empty, in which case it
                        // carries no id or image extras.
                        Intent intent=new Intent(mContext,MusicDetialActivity.class);
                        //传递歌曲id和背景图
                        if(dataList.size() > 0){

                            intent.putExtra("id",dataList.get(position).getId());
                            Log.e("ID", "musicid: "+dataList.get(position).getId() );
                            intent.putExtra("bck",dataList.get(position).getImgpic_link());
                        }

                        mContext.startActivity(intent);

                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Holds the six child views of one cell, so a recycled row skips findViewById.
     */
    class ViewHolder{

        TextView tv_renqi;
        SearTextView tv_singer;
        SearTextView tv_songName;
        ImageView img_bck;
        ImageView img_play;
        LinearLayout ll_to_detial;
    }

}
