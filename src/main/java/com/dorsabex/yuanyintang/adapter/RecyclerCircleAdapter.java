/*
 * Binds a list of user posts into a multi-type RecyclerView. Each row gets its author, time, text,
 * like and comment counts and a follow button, plus an image grid, a music card or both, depending
 * on its type. Like and follow taps post to the server, and on a 200 code they flip the row's bean
 * and views in place. A follow change is also broadcast as circleDataUpdate. The inner receiver,
 * registered in the constructor, takes such broadcasts, writes the values into dataBeans and calls
 * notifyItemChanged with a string payload. The payload overload of onBindViewHolder then refreshes
 * only the counters, the like icon and the follow label instead of rebinding the whole row.
 */
package com.dorsabex.yuanyintang.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.CircleDetialActivity;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.PhotoViewActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.bean.Bean_shuoshuo;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.TimeUtils;
import com.dorsabex.yuanyintang.view.NoScrollGridview;
import com.dorsabex.yuanyintang.view.StretchyTextView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bean's item type picks its layout from the four registered in the constructor. Convert then
 * adds the image grid for type 2, the music card for type 3, both for type 4 and nothing extra for
 * type 1.
 */
public class RecyclerCircleAdapter extends BaseMultiItemQuickAdapter<Bean_shuoshuo.DataBean,BaseViewHolder> {
    /**
     * These scratch fields are overwritten on every bind or play tap, so they only hold the last
     * row handled and never stand for a particular row.
     */
    private MusicListBean.DataBean beanToList;
    private List<String>list_grid;
    private GridAdapterQuanzi adapterQuanzi;
    private NoScrollGridview gridView;
    /**
     * When true, every row hides its follow area and the avatar no longer opens the profile.
     */
    private boolean isUserZone=false;
     private Context context;
    /**
     * The list the receiver and the payload binding index by adapter position.
     */
    private List<Bean_shuoshuo.DataBean> dataBeans;

    /**
     * Position read from the last circleDataUpdate broadcast; it is 0 when the broadcast carries
     * no clickPosition extra.
     */
    private int clickPosition;
    public RecyclerCircleAdapter.DataUpdateReceiver dataUpdateReceiver;
    private  IntentFilter filterBroadcast;

    public RecyclerCircleAdapter(List<Bean_shuoshuo.DataBean> data, Context context,boolean isUserZone) {
        super(data);
        this.context = context;
        dataBeans=data;
        this.isUserZone=isUserZone;
        //广播接收器，在这里注册一次，由使用它的界面在销毁时注销
        dataUpdateReceiver=new DataUpdateReceiver();
        filterBroadcast=new IntentFilter();
        //接受刷新广播
        filterBroadcast.addAction("circleDataUpdate");
        // onReceive acts only on circleDataUpdate; an autorefresh broadcast reaches it but changes
        // no data.
        filterBroadcast.addAction("autorefresh");
        addItemType(1, R.layout.item_circie_text);
        addItemType(2, R.layout.item_circle_grid_image);
        addItemType(3, R.layout.item_circle_text_music);
        addItemType(4, R.layout.item_circlr_all);
        // Registration runs after the filter holds both actions, and each adapter instance adds
        // one more live receiver.
        context.registerReceiver(dataUpdateReceiver,filterBroadcast);
    }

    /**
     * Runs on every full bind, including for recycled holders. That is why each optional view (VIP
     * badge, sex icon, follow area) is set explicitly in every branch, to undo whatever the
     * previous row left.
     */
    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final Bean_shuoshuo.DataBean dataBean) {

        baseViewHolder.getView(R.id.content).setFocusable(false);
        Log.e("FOLLOW", "convert: " +dataBean.getNickname()+dataBean.getIs_relation() );
        baseViewHolder.setText(R.id.username, dataBean.getNickname())
                .setText(R.id.tv_time, TimeUtils.timestampToDateChn(dataBean.getCreate_time()))
                .setText(R.id.tv_pinglun_num,""+dataBean.getComments())
                .setText(R.id.tv_dianzan_num,""+dataBean.getAgrees());
        Glide.with(context).load(dataBean.getHead_link()).asBitmap().centerCrop().placeholder(R.mipmap.musicpicturesmall).error(R.mipmap.musicpicturesmall).dontAnimate().into((CircleImageView) baseViewHolder.getView(R.id.img_icon));
        if (dataBean.getVip()==1){
            baseViewHolder.setVisible(R.id.v_rz,true);
        }else {
            baseViewHolder.setVisible(R.id.v_rz,false);
        }
        final StretchyTextView contentTextView= (StretchyTextView) baseViewHolder.getView(R.id.content);
        contentTextView.setMaxLineCount(3);
        // getDepict must not be null here; trim strips surrounding whitespace before the text is
        // cut to three lines.
        contentTextView.setContent(dataBean.getDepict().trim());
        baseViewHolder.setOnClickListener(R.id.ll_item_music, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_detial=new Intent(context,CircleDetialActivity.class);
                Bundle b_detial=new Bundle();
                b_detial.putSerializable("Info",dataBean);
                // The row's current position is passed along; the receiver finds a row again by a
                // clickPosition extra in the same index space of dataBeans.
                b_detial.putInt("clickPosition",baseViewHolder.getPosition());
                intent_detial.putExtras(b_detial);
                context.startActivity(intent_detial);
            }
        });
        // Shown by default so that a holder hidden for an unrecognised sex value is restored for
        // the next row.
        baseViewHolder.setVisible(R.id.img_sex,true);
        // Sex 0 and 1 each pick an icon and a name colour; any other value hides the icon.
        if (dataBean.getSex()==0){
            Glide.with(context).load(R.mipmap.girl).asBitmap().centerCrop().into((ImageView) baseViewHolder.getView(R.id.img_sex));
            baseViewHolder.setTextColor(R.id.username, Color.parseColor("#ff81b3"));
        }else if (dataBean.getSex()==1){
            Glide.with(context).load(R.mipmap.boy).asBitmap().centerCrop().into((ImageView) baseViewHolder.getView(R.id.img_sex));
            baseViewHolder.setTextColor(R.id.username,Color.parseColor("#5bc3f3"));
        }else {
            baseViewHolder.setVisible(R.id.img_sex,false);
        }
        if (dataBean.getIs_agree()==1){
            baseViewHolder.setImageResource(R.id.img_is_agree,R.mipmap.dianzan_shixin);
        }else{
            baseViewHolder.setImageResource(R.id.img_is_agree,R.mipmap.dianzankongxin);

        }
   // Like tap: when logged in it posts type 3 with this post's id, otherwise it opens the sign-in
   // screen.
   baseViewHolder.setOnClickListener(R.id.img_is_agree, new View.OnClickListener() {
       @Override
       public void onClick(View view) {
           if (MainApplication.sp_userInfo.getBoolean("isLogined",false)){
               // Connect timeout is 3000 ms; the token header falls back to a single space when no
               // token is stored.
               OkHttpUtils.post().url(HttpAdress.BASE_URL + HttpAdress.AGREE)
                       .addHeader("accesstoken",MainApplication.sp_token.getString("token"," "))
                       .addParams("type","3")
                       .addParams("item_id", "" +dataBean.getId())
                       .build()
                       .connTimeOut(3*1000)
                       .execute(
                               new StringCallback() {
                                   // A failed request leaves the icon, the count and the bean
                                   // unchanged.
                                   @Override
                                   public void onError(Call call, Exception e, int id) {

                                   }
                                   @Override
                                   public void onResponse(String response, int id) {
                                       try {
                                           JSONObject jsonObject=new JSONObject(response);
                                           if (jsonObject.optInt("code")==200){
                                               // Only code 200 is checked, and the new state is
                                               // worked out locally by flipping the bean. For
                                               // example, is_agree 1 with 10 agrees shows 9, then
                                               // the bean becomes 0 and 9; the text is set before
                                               // the bean changes, so it uses the old count.
                                               if (dataBean.getIs_agree()==1){
                                                   baseViewHolder.setImageResource(R.id.img_is_agree,R.mipmap.dianzankongxin);
                                                   baseViewHolder.setText(R.id.tv_dianzan_num,""+(dataBean.getAgrees()-1));
                                                   dataBean.setIs_agree(0);
                                                   dataBean.setAgrees(dataBean.getAgrees()-1);
                                               }else {
                                                   baseViewHolder.setImageResource(R.id.img_is_agree,R.mipmap.dianzan_shixin);
                                                   baseViewHolder.setText(R.id.tv_dianzan_num,""+(dataBean.getAgrees()+1));
                                                   dataBean.setIs_agree(1);
                                                   dataBean.setAgrees(dataBean.getAgrees()+1);
                                               }

                                           }

                                       } catch (JSONException e) {
                                           // A reply that is not JSON is logged and otherwise
                                           // ignored.
                                           e.printStackTrace();
                                       }

                                   }
                               }
                       );

               }else {
               context.startActivity(new Intent(context, SignActivity.class));
           }
       }
   });


        // Opens the same detail screen as a row tap, but with showKeyBoard set; logged-out users
        // go to sign-in instead.
        baseViewHolder.setOnClickListener(R.id.comment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainApplication.sp_userInfo.getBoolean("isLogined",false)){
                    Intent intent_detial=new Intent(context,CircleDetialActivity.class);
                    Bundle b_detial=new Bundle();
                    // This extra goes on the intent directly while the rest go through the Bundle;
                    // putExtras merges both.
                    intent_detial.putExtra("showKeyBoard",true);
                    b_detial.putSerializable("Info",dataBean);
                    b_detial.putInt("clickPosition",baseViewHolder.getPosition());
                    intent_detial.putExtras(b_detial);
                    context.startActivity(intent_detial);
                }else {
                    context.startActivity(new Intent(context, SignActivity.class));
                }
            }
        });


        baseViewHolder.setOnClickListener(R.id.img_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The profile opens without a login check and gets the author uid and the row
                    // position.
                    Intent intent=new Intent(context,SelfDetialActivity.class);
                    intent.putExtra("uid",dataBean.getUid());
                    intent.putExtra("clickPosition",baseViewHolder.getPosition());
                    context.startActivity(intent);
            }
        });
        // Reset to visible so a holder that was hidden for a user-zone row or relation 4 shows the
        // button again.
        baseViewHolder.setVisible(R.id.ll_follow,true);
         if (isUserZone){
             baseViewHolder.setVisible(R.id.ll_follow,false);
             // This must come after the listener was set: setOnClickListener makes a view
             // clickable again, so with the order reversed the avatar would stay active in the
             // user zone.
             baseViewHolder.getView(R.id.img_icon).setClickable(false);

         }

        if (dataBean.getIs_relation()==1){//0:未关注 1:已关注 2:互相关注
            baseViewHolder.setText(R.id.tv_follow,"已关注");
            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#666666"));
            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_button);
        }else if (dataBean.getIs_relation()==2){
            baseViewHolder.setText(R.id.tv_follow,"相互关注");
            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#666666"));
            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_button);
        }else if (dataBean.getIs_relation()==0){
            baseViewHolder.setText(R.id.tv_follow,"+关注");
            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#f65f6c"));
            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_yiguanzhu);
        }else if (dataBean.getIs_relation()==4){
            baseViewHolder.setVisible(R.id.ll_follow,false);
        }

        // Follow tap posts the author uid as to_id and updates the button from the local pair of
        // relation fields once the server answers 200.
        baseViewHolder.setOnClickListener(R.id.ll_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.sp_userInfo.getBoolean("isLogined",false)){
                        HttpParams params = new HttpParams();
                        params.put("to_id", "" + dataBean.getUid());
                        HandleResponseUtils.handleResponse("post", context, HttpAdress.BASE_URL + HttpAdress.FOLLOW, params, new HandleResponseUtils.DoNext() {
                            @Override
                            public void doNext(String response, Headers headers) {
                                Log.e("GZ", "onResponse: " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optInt("code") == 200) {
                                        // Transitions of (is_relation, is_relations): (0,0)→(1,0),
                                        // (1,0)→(0,0), (0,1)→(2,2), (1,1)→(0,1), and is_relation
                                        // 2→(0,1). A pair outside these cases changes nothing
                                        // locally but is still broadcast.
                                        if (dataBean.getIs_relation()==0&&dataBean.getIs_relations()==0){
                                            baseViewHolder.setText(R.id.tv_follow,"已关注");
                                            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#666666"));
                                            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_button);
                                            dataBean.setIs_relation(1);
                                            dataBean.setIs_relations(0);
                                        }else if (dataBean.getIs_relation()==1&&dataBean.getIs_relations()==0){
                                            baseViewHolder.setText(R.id.tv_follow,"+关注");
                                            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#f65f6c"));
                                            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_yiguanzhu);
                                            dataBean.setIs_relation(0);
                                            dataBean.setIs_relations(0);

                                        }else if (dataBean.getIs_relation()==0&&dataBean.getIs_relations()==1){
                                            baseViewHolder.setText(R.id.tv_follow,"相互关注");
                                            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#666666"));
                                            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_button);
                                            dataBean.setIs_relation(2);
                                            dataBean.setIs_relations(2);
                                        }else if (dataBean.getIs_relation()==1&&dataBean.getIs_relations()==1){
                                            baseViewHolder.setText(R.id.tv_follow,"+关注");
                                            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#f65f6c"));
                                            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_yiguanzhu);
                                            dataBean.setIs_relation(0);
                                            dataBean.setIs_relations(1);

                                        }else if (dataBean.getIs_relation()==2){
                                            baseViewHolder.setText(R.id.tv_follow,"+关注");
                                            baseViewHolder.setTextColor(R.id.tv_follow, Color.parseColor("#f65f6c"));
                                            baseViewHolder.setBackgroundRes(R.id.tv_follow,R.drawable.shape_yiguanzhu);
                                            dataBean.setIs_relation(0);
                                            dataBean.setIs_relations(1);
                                        }

                                            // The broadcast carries uid and is_relation but no
                                            // broadCastBean or clickPosition, so every registered
                                            // adapter, this one included, takes its follow branch
                                            // and updates all rows by the same author.
                                            Intent inBroadCast=new Intent();
                                            inBroadCast.putExtra("uid",dataBean.getUid());
                                            inBroadCast.putExtra("is_relation",dataBean.getIs_relation());
                                            inBroadCast.setAction("circleDataUpdate");
                                            context.sendBroadcast(inBroadCast);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // An error leaves the button and the bean as they were.
                            @Override
                            public void doError() {

                            }
                        });

                }else {
                    context.startActivity(new Intent(context, SignActivity.class));
                }


            }
        });

        // Type 1 falls through with only the common fields bound.
        switch (dataBean.getItemType()){
            case 2:
                aboutImage(baseViewHolder,dataBean);
                break;
            case 4:
                aboutMusic(baseViewHolder,dataBean);
                aboutImage(baseViewHolder,dataBean);
                break;
            case 3:
                aboutMusic(baseViewHolder,dataBean);
                break;
        }
    }
    /**
     * A bind without a payload reaches convert through the base class.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

    }
    /**
     * notifyItemChanged with a payload lands here and skips convert, so avatars, images and
     * listeners are not rebuilt.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position,List<Object> payloads) {
        // With no payload, the full bind path runs.
        if (payloads.isEmpty()) {

           onBindViewHolder(holder,position);

        }else{
                // Only the first payload is read and must be a String, which is what this class
                // sends; any non-null value triggers the partial refresh.
                String payload= (String) payloads.get(0);
                if(payload!=null){//使用payload实现局部更新
                //更新文本内容
                holder.setText(R.id.tv_dianzan_num,""+dataBeans.get(position).getAgrees());
                holder.setText(R.id.tv_pinglun_num,""+dataBeans.get(position).getComments());
            // Skips the like icon when the holder's layout has no such view.
            if (holder.getView(R.id.img_is_agree)!=null){
                if (dataBeans.get(position).getIs_agree()==0) {//0:未赞 1:赞过
                    Glide.with(context).load(R.mipmap.dianzankongxin).into((ImageView) holder.getView(R.id.img_is_agree));
                }else{
                    Glide.with(context).load(R.mipmap.dianzan_shixin).into((ImageView) holder.getView(R.id.img_is_agree));

                }
            }

            // Same label rules as convert, read from the values the receiver just wrote; relation
            // 4 again hides the follow area.
            if (dataBeans.get(position).getIs_relation()==1){//0:未关注 1:已关注 2:互相关注
                holder.setText(R.id.tv_follow,"已关注");
                holder.setTextColor(R.id.tv_follow, Color.parseColor("#666666"));
                holder.getView(R.id.tv_follow).setBackgroundResource(R.drawable.shape_button);
                dataBeans.get(position).setIs_relation(1);
            }else if (dataBeans.get(position).getIs_relation()==2){
                holder.setText(R.id.tv_follow,"相互关注");
                holder.setTextColor(R.id.tv_follow, Color.parseColor("#666666"));
                holder.getView(R.id.tv_follow).setBackgroundResource(R.drawable.shape_button);
                dataBeans.get(position).setIs_relation(2);
            }else if (dataBeans.get(position).getIs_relation()==0){
                holder.setText(R.id.tv_follow,"+关注");
                holder.setTextColor(R.id.tv_follow, Color.parseColor("#f65f6c"));
                dataBeans.get(position).setIs_relation(0);
                holder.getView(R.id.tv_follow).setBackgroundResource(R.drawable.shape_yiguanzhu);
            }else if (dataBeans.get(position).getIs_relation()==4){
                holder.setVisible(R.id.ll_follow,false);
            }

            }
         }

    }
    /**
     * Fills the music card with title, artist name and cover. It wires two taps: opening the music
     * detail screen and queueing the track for playback.
     */
    public  void aboutMusic(BaseViewHolder baseViewHolder, final Bean_shuoshuo.DataBean dataBean){

        baseViewHolder.setText(R.id.tv_songName,dataBean.getTitle())
                .setText(R.id.singer_song,dataBean.getUsername());
        Glide.with(context).load(dataBean.getImgpic_link()).asBitmap().centerCrop().placeholder(R.mipmap.musicpicturesmall).error(R.mipmap.musicpicturesmall).dontAnimate().into((ImageView) baseViewHolder.getView(R.id.img_song));

        baseViewHolder.setOnClickListener(R.id.ll_music, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen only when the post has a video link, and passes the
                // music id, not the post id.
                if (dataBean.getVideo_link()!=null){

                    Intent intent_detial=new Intent(context,MusicDetialActivity.class);
                    intent_detial.putExtra("id",dataBean.getMusic_id());
                    context.startActivity(intent_detial);

                }
            }
        });
        // Builds a playlist bean from the post's music fields, with username stored as the
        // nickname. The context must be a BaseActivity, or the tap throws ClassCastException.
        baseViewHolder.setOnClickListener(R.id.img_playmusic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                beanToList=new MusicListBean.DataBean();
                beanToList.setId(dataBean.getMusic_id());
                beanToList.setVideo_link(dataBean.getVideo_link());
                beanToList.setImgpic_link(dataBean.getImgpic_link());
                beanToList.setTitle(dataBean.getTitle());
                beanToList.setNickname(dataBean.getUsername());
                beanToList.setLyrics(dataBean.getLyrics());
                ((BaseActivity)context).addToPlayListAndPlay(beanToList);

            }
        });
    }

    /**
     * Lays out the post's image links in a non-scrolling grid and opens the photo viewer at the
     * tapped index.
     */
    public  void aboutImage(BaseViewHolder baseViewHolder, final Bean_shuoshuo.DataBean dataBean){
        baseViewHolder.getView(R.id.grid_recycler).setFocusable(false);
        gridView = (NoScrollGridview)baseViewHolder.getView(R.id.grid_recycler);
        // Column count follows the image count: 2 or 4 images give 2 columns (4 makes a 2x2
        // block), 1 gives 1, and any other count, e.g. 5, gives 3 columns (rows of 3 and 2).
        if (dataBean.getImglist_link().size()==4||dataBean.getImglist_link().size()==2){
            gridView.setNumColumns(2);

        }else if (dataBean.getImglist_link().size()==1){
            gridView.setNumColumns(1);

        }else {
            gridView.setNumColumns(3);
        }

        list_grid=dataBean.getImglist_link();
        // A new grid adapter is built on every bind from the list and its size.
        adapterQuanzi = new GridAdapterQuanzi(list_grid,dataBean.getImglist_link().size() ,context);
        gridView.setAdapter(adapterQuanzi);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(context,PhotoViewActivity.class);
                    Bundle b=new Bundle();
                    // The cast needs the image list to be an ArrayList at runtime; the viewer gets
                    // every URL plus the tapped index.
                    b.putStringArrayList("url", (ArrayList<String>) dataBean.getImglist_link());
                    b.putInt("position",position);
                    intent.putExtras(b);
                    context.startActivity(intent);

            }
        });
    }


    /**
     * Handles two shapes of circleDataUpdate: one carrying a changed post as broadCastBean at
     * clickPosition, and one carrying only uid and is_relation for a follow change.
     */
    public class DataUpdateReceiver extends BroadcastReceiver {

        /**
         * Private, so only the enclosing adapter creates it.
         */
        private DataUpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "收到更新圈子的adapter: ");
            //接收刷新广播
            String action=intent.getAction();
            // A circleDataUpdate intent must carry extras, or the next reads throw; the follow
            // broadcast always does because it puts uid.
            Bundle intentExtras = intent.getExtras();
            if (action.equals("circleDataUpdate")) {
                Bean_shuoshuo.DataBean beanUpdate = (Bean_shuoshuo.DataBean)intentExtras.getSerializable("broadCastBean");
                clickPosition = intentExtras.getInt("clickPosition");
                // The bounds check protects the list lookup. In the follow branch clickPosition is
                // 0, so that branch only runs when the list is non-empty.
                if (dataBeans.size()>clickPosition&&clickPosition>=0){
                    Bean_shuoshuo.DataBean dataBean=dataBeans.get(clickPosition);
                    // Post branch: copies relation, agrees, like state and comment count onto the
                    // row at clickPosition.
                    if (beanUpdate!=null){//计数器更新

                        dataBean.setIs_relation(beanUpdate.getIs_relation());
                        dataBean.setAgrees(beanUpdate.getAgrees());
                        dataBean.setIs_agree(beanUpdate.getIs_agree());
                        dataBean.setComments(beanUpdate.getComments());
                        // Relation -1 means no follow change. Otherwise every row by the same uid
                        // takes the new value: if one author owns rows 2 and 5 and row 5 was
                        // clicked, both are notified, and row 5 again below.
                        if (beanUpdate.getIs_relation()!=-1){
                            for (int i=0;i<dataBeans.size();i++){
                                if (beanUpdate.getUid()==dataBeans.get(i).getUid()){
                                    dataBeans.get(i).setIs_relation(beanUpdate.getIs_relation());
                                    notifyItemChanged(i, "yyt");
                                }
                            }
                        }
                        // The "yyt" payload sends the refresh through the partial bind.
                        notifyItemChanged(clickPosition, "yyt");
                    }else {//关注更新
                        // A missing uid reads as 0 and a missing is_relation as -1, which skips
                        // the loop.
                        int uid=intent.getIntExtra("uid",0);
                        int is_relation=intent.getIntExtra("is_relation",-1);

                        if (is_relation!=-1){
                            for (int i=0;i<dataBeans.size();i++){
                                if (uid==dataBeans.get(i).getUid()){
                                    dataBeans.get(i).setIs_relation(is_relation);
                                    notifyItemChanged(i, "yyt");
                                }
                            }
                        }
                    }
                }


            }
        }
    }
}
