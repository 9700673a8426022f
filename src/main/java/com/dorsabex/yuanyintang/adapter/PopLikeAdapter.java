/*
 * Shows the user's collected songs in a list, each row with a title, the singer after " --" and a
 * collect icon. The entry that is currently playing is drawn in a highlight colour. Tapping the
 * icon sends type 1 and the song id to the COLLECT_MUSIC endpoint through HandleResponseUtils. On
 * success it marks the song as not collected in RadioPlayService.list and in MainApplication.bean,
 * and sends the updateData, cgCollect, uncollect and possibly next broadcasts. It may also remove
 * the song from the play queue, and finally drops the row and refreshes the view.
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
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;

import java.util.List;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class PopLikeAdapter extends BaseAdapter{
    private Context context;
    private List<MusicListBean.DataBean> listBeen;
    private boolean isEdit;
    /**
     * A single holder shared by all rows. Each getView assigns it before reading it, and the click
     * listener does not use it.
     */
    private ViewHolder holder;
    public PopLikeAdapter(List<MusicListBean.DataBean> listBeen, Context context, boolean isEdit) {
        this.listBeen = listBeen;
        this.context = context;
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return listBeen == null ? 0 : listBeen.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song_list,null);
            holder = new ViewHolder();
            holder.tv_songName = (TextView) convertView.findViewById(R.id.tv_songName);
            holder.tv_singer = (TextView) convertView.findViewById(R.id.tv_singer);
            holder.img_like = (ImageView) convertView.findViewById(R.id.imh_like);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The colours and text are set only for a position that exists in the list. The icon and
        // listener below are set even when it does not.
        if(listBeen.size()>0&&listBeen.size()>position){

            if (listBeen.get(position).isCurrentPlaying)
            {
                holder.tv_singer.setTextColor(Color.parseColor("#f65f6c"));
                holder.tv_songName.setTextColor(Color.parseColor("#f65f6c"));

            } else{
                holder.tv_singer.setTextColor(Color.parseColor("#333333"));
                holder.tv_songName.setTextColor(Color.parseColor("#333333"));
            }

            // The singer is drawn as " --" followed by the nickname, so "A" shows as " --A".
            holder.tv_singer.setText(" --" +listBeen.get(position).getNickname());
            holder.tv_songName.setText(listBeen.get(position).getTitle());
        }
        // Every row gets the same collected icon, whatever the bean's collection value is.
        holder.img_like.setImageResource(R.mipmap.yishoucang_dj);
        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listBeen.size()>position){
                    // The reply may come after other rows were removed, so it goes by this bean
                    // and its index at that time, not by the bound position.
                    final MusicListBean.DataBean song = listBeen.get(position);
                    HttpParams params = new HttpParams();
                    params.put("type","1");
                    params.put("item_id",""+song.getId());
                    // doNext receives the response body and headers, and doError only logs.
                    HandleResponseUtils.handleResponse("get", context, HttpAdress.BASE_URL + HttpAdress.COLLECT_MUSIC,
                            params, new HandleResponseUtils.DoNext()
                            {
                                @Override
                                public void doNext(String resultData, Headers headers) {
                                    // Sent before parsing, so this broadcast goes out even when
                                    // the body turns out not to be JSON.
                                    context.sendBroadcast(new Intent("updateData"));
                                    // The song's index before its removal, or -1 if it is no
                                    // longer in the list.
                                    int row = listBeen.indexOf(song);
                                    try {
                                        JSONObject json = new JSONObject(resultData);
                                        int code = json.optInt("code");
                                        Log.e("TAG", ": 收藏页面取消收藏成功");
                                        // Every queue entry with this song's id is marked as not
                                        // collected, including duplicates.
                                        for(int i = 0; i < RadioPlayService.list.size() ; i ++){
                                            if(song.getId() == RadioPlayService.list.get(i).getId()){
                                                RadioPlayService.list.get(i).setCollection(0);
                                            }
                                        }
                                        // When the app's current song is this one, its collection
                                        // value is first copied from the bean. A later step sets
                                        // it to 0 and broadcasts cgCollect again.
                                        if(MainApplication.bean.getId() == song.getId()){
                                            MainApplication.bean.setCollection(song.getCollection());
                                            context.sendBroadcast(new Intent("cgCollect"));
                                        }
                                        // The play queue is changed only when playList is 1.
                                        if(MainApplication.playList == 1){
                                            if(MainApplication.playList == 1){
                                                // When the playing index equals the removed row's
                                                // old index, currentposition moves back by one
                                                // before the next broadcast. For example, row 3
                                                // playing becomes 2.
                                                if(RadioPlayService.currentposition == row &&RadioPlayService.list != null &&RadioPlayService.list.size()>0){
                                                    RadioPlayService.currentposition = row-1;
                                                    Intent nextIntent = new Intent();
                                                    nextIntent.setAction("next");
                                                    context.sendBroadcast(nextIntent);
                                                }
                                                // The song bean is removed from the queue when any
                                                // entry has the current song's id. The removal works
                                                // on the bean object, not on index i.
                                                for(int i = 0; i < RadioPlayService.list.size() ; i ++){
                                                    if(RadioPlayService.list.get(i).getId() == MainApplication.bean.getId()){
                                                        RadioPlayService.list.remove(song);
                                                    }
                                                }
                                            }
                                        }
                                        // Tells listeners which song id lost its collected state.
                                        Intent intent = new Intent("uncollect");
                                        intent.putExtra("id",song.getId());
                                        context.sendBroadcast(intent);
                                        if(MainApplication.bean.getId() == song.getId()){
                                            MainApplication.bean.setCollection(0);
                                            context.sendBroadcast(new Intent("cgCollect"));
                                        }
                                        // The row leaves the list last, by its bean.
                                        listBeen.remove(song);
                                        // Redraws after the removal, so rows below the removed one
                                        // move up by one position.
                                        PopLikeAdapter.this.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        // On a parse failure the row stays in the list, but
                                        // updateData has already been broadcast.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void doError() {
                                    Log.e("TAG", "onError: 列表收藏失败");
                                }
                            });
                }

            }
        });
        return convertView;
    }

    /**
     * Holds the title, singer and icon views of one row, stored as the row's tag.
     */
    class ViewHolder{
        TextView tv_songName;
        TextView tv_singer;
        ImageView img_like;
    }
}
