/*
 * Binds song rows into the item_song_list layout, colouring the playing row and wiring a like icon
 * and a delete button. getView picks which controls show from playType and isEdit, then attaches
 * click handlers that call the server. On a reply, those handlers change this adapter's list and
 * also the static RadioPlayService.list, RadioPlayService.currentposition, MainApplication.bean
 * and MainApplication.playList. Other screens learn of changes only through broadcasts named next,
 * updateData, addLike, removeLike and cgCollect. Both actions need the isLogined flag in
 * MainApplication.sp_userInfo; without it the user gets a toast or is sent to SignActivity.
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

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class PopListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied: deletions and removals act on this object directly, so the
     * caller's list shrinks too.
     */
    private List<MusicListBean.DataBean> listBeen;
    private Context context;
    /**
     * One holder for the whole adapter: getView reassigns it on every bind, and collectSong's
     * reply sets the like icon on whichever holder was bound last.
     */
    private  ViewHolder holder;
    private boolean isEdit;
    /**
     * With 0, isEdit shows the delete button and a like click toggles the liked state; any other
     * value hides delete and sends like clicks down the removal branch of collectSong.
     */
    private int playType;
    public PopListAdapter(List<MusicListBean.DataBean> listBeen, Context context, boolean isEdit,int playType) {
        this.listBeen = listBeen;
        this.context = context;
        this.isEdit = isEdit;
        this.playType=playType;
    }

    @Override
    public int getCount() {
        return listBeen == null ? 0 : listBeen.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, and getItemId always 0; rows are read straight from listBeen by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            // Inflated without a parent, so layout params on the root of item_song_list are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song_list, null);
            holder=new ViewHolder();
            holder.tv_songName = convertView.findViewById(R.id.tv_songName);
            holder.tv_singer = convertView.findViewById(R.id.tv_singer);
            holder.img_like = convertView.findViewById(R.id.imh_like);
            holder.img_delete=convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
          holder= (ViewHolder) convertView.getTag();
        }
        // Visibility is set both ways on every bind because a recycled view may still carry the
        // previous row's setting.
        if (this.playType==0) {
            if (isEdit){
                holder.img_delete.setVisibility(View.VISIBLE);
            }else {
                holder.img_delete.setVisibility(View.GONE);
            }
        }else {
            holder.img_delete.setVisibility(View.GONE);
        }

        // For rows inside the list, both the icon and this listener are overwritten further down,
        // so this preset lasts only on rows past the list's end.
        if (playType == 1){
            holder.img_delete.setVisibility(View.GONE);
            holder.img_like.setImageResource(R.mipmap.shoucang_dj);
            holder.img_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 collectSong(position,1);
                }
            });
        }
        // Rows past the list's end keep whatever text, colours and listeners the recycled view
        // already had.
        if (listBeen.size()>0&& listBeen.size()>position) {
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("TAG", "onClick: "+listBeen.get(position).getId()+listBeen.get(position).getTitle()+"==位置"+position );

                    if (MainApplication.sp_userInfo.getBoolean("isLogined",false)){
                        //删除本地
                        for (int j=0;j<RadioPlayService.list.size();j++){
                            if (listBeen.get(position).getId()==RadioPlayService.list.get(j).getId()){
                                RadioPlayService.list.remove(j);
                            }
                        }
                        //正在播放的是集合中的歌曲
                        if (MainApplication.playList==0&&RadioPlayService.currentposition==position&&RadioPlayService.list!=null&&RadioPlayService.list.size()>0){
                            RadioPlayService.currentposition=position-1;
                            Intent in = new Intent();
                            in.setAction("next");
                            context.sendBroadcast(in);
                        }
                        //删除集合
                        if (listBeen.size()>position) {
                            final MusicListBean.DataBean song = listBeen.get(position);
                            //删除服务器
                            OkHttpUtils.get().url(HttpAdress.BASE_URL + HttpAdress.DELE_FROM_LIST)
                                    .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                                    .addParams("id", song.getId() + "").build().connTimeOut(1000)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int i) {
                                            // On failure the row stays in the list and only a log
                                            // line is written.
                                            Log.e("TAG", "deleteMusic: 服务器删除失败"+e);
                                        }

                                        @Override
                                        public void onResponse(String s, int i) {
                                            // The row leaves this list only after the server
                                            // answers. It goes by the bean, since rows may have
                                            // shifted meanwhile.
                                            listBeen.remove(song);
                                            notifyDataSetChanged();

                                        }
                                    });
                        }
                    }else {
                        Toast.makeText(context,"请登录后再操作",Toast.LENGTH_SHORT).show();
                    }


                }
            });

            // Rows flagged isCurrentPlaying get the accent colour on both texts; all others are
            // reset to dark grey, which undoes any colour left on a recycled view.
            if (listBeen.get(position).isCurrentPlaying) {
                holder.tv_singer.setTextColor(Color.parseColor("#f65f6c"));
                holder.tv_songName.setTextColor(Color.parseColor("#f65f6c"));
            }else {
                holder.tv_singer.setTextColor(Color.parseColor("#333333"));
                holder.tv_songName.setTextColor(Color.parseColor("#333333"));

            }
            // For any row in range this replaces the listener above, with the adapter's playType.
            holder.img_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectSong(position,playType);

                }
            });
            holder.tv_singer.setText(" --" + listBeen.get(position).getNickname());
            holder.tv_songName.setText(listBeen.get(position).getTitle());
            // A value of 1 shows the liked icon; any other value shows the unliked one.
            if (listBeen.get(position).getCollection() == 1) {
                holder.img_like.setImageResource(R.mipmap.shoucang_dj);
            } else {
                holder.img_like.setImageResource(R.mipmap.shoucang_mr);
            }
        }
        return convertView;
    }

    /**
     * Requires position to be a valid index when called, since the bean and its id are read before
     * the request goes out; a user who is not logged in is sent to SignActivity instead.
     */
    public void collectSong(final int position,final int playtype) {
        if (MainApplication.sp_userInfo.getBoolean("isLogined",false)){
            // Playtype 1 removes rows, so its reply finds the row by this bean, not by position.
            final MusicListBean.DataBean song = listBeen.get(position);
            HttpParams params=new HttpParams();
            // A like and an unlike send the same parameters; the direction is chosen locally from
            // the row's current getCollection value.
            params.put("type", "1");
            params.put("item_id", listBeen.get(position).getId() + "");

            HandleResponseUtils.handleResponse("get", context, HttpAdress.BASE_URL + HttpAdress.COLLECT_MUSIC, params, new HandleResponseUtils.DoNext() {
                @Override
                public void doNext(String response, Headers headers) {
                    // Broadcast on every reply before the body is parsed, so it fires even when
                    // the body is not valid JSON.
                    context.sendBroadcast(new Intent("updateData"));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        // Toggles getCollection between 0 and 1 for the row at position. addLike
                        // is broadcast on every reply in this branch, and removeLike is broadcast
                        // as well when the row goes from liked to unliked.
                        if (playtype==0) { //歌单列表
                            Log.e("TAG", ": 列表收藏成功");
                            Intent intent=new Intent("addLike");
                            intent.putExtra("position",position);
                            context.sendBroadcast(intent);
                            if (listBeen.get(position).getCollection() == 0) {
                                holder.img_like.setImageResource(R.mipmap.shoucang_dj);
                                listBeen.get(position).setCollection(1);
                                // When playList is 1, a newly liked bean is added to the service
                                // list unless the list already contains it by equals.
                                if (MainApplication.playList==1) {//同步到正在播放的集合
                                    if (!RadioPlayService.list.contains(listBeen.get(position))) {
                                        RadioPlayService.list.add(listBeen.get(position));
                                    }
                                }
                            } else {
                                holder.img_like.setImageResource(R.mipmap.shoucang_mr);
                                listBeen.get(position).setCollection(0);
                                  intent=new Intent("removeLike");
                                intent.putExtra("position",position);
                                context.sendBroadcast(intent);

                            }
                            //同步id相同歌曲的收藏状态
                            for (int i = 0; i < RadioPlayService.list.size(); i++) {
                                if (listBeen.get(position).getId() == RadioPlayService.list.get(i).getId()) {
                                    RadioPlayService.list.get(i).setCollection(listBeen.get(position).getCollection());
                                }
                            }
                            //同步主界面
                            if (MainApplication.bean.getId()==listBeen.get(position).getId()){
                                MainApplication.bean.setCollection(listBeen.get(position).getCollection());
                                context.sendBroadcast(new Intent("cgCollect"));//首页收藏状态刷新

                            }
                            notifyDataSetChanged();

                        }else {
                            // Only acts when playList is 1. Example: rows A, B, C with
                            // currentposition 1; removing B finds row 1, so the service list drops
                            // index 1, currentposition becomes 0 and next is broadcast, then B
                            // leaves this list.
                            if (MainApplication.playList==1){
                              int row = listBeen.indexOf(song);
                              if (RadioPlayService.currentposition==row) {
                                  RadioPlayService.list.remove(row);
                                  Intent in = new Intent();
                                  RadioPlayService.currentposition = row - 1;
                                  in.setAction("next");
                                  context.sendBroadcast(in);
                              }
                              listBeen.remove(song);
                              notifyDataSetChanged();
                              // Once the last row is removed, playList is reset to 0.
                              if (listBeen.size()==0) {
                                  MainApplication.playList=0;
                              }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void doError() {
                    Log.e("TAG", "onError: 列表收藏失败");

                }
            });
        }else {
            context.startActivity(new Intent(context,SignActivity.class));
        }
    }

    /**
     * Caches the four child views found at inflation; it is stored as the row view's tag so that
     * recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_songName;
        TextView tv_singer;
        ImageView img_like;
        LinearLayout img_delete;
    }
}
