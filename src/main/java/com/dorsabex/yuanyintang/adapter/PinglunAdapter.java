/*
 * Binds comment rows, each with an avatar, a verified badge, a nickname, a time, a like count and
 * a like icon. Tapping the like icon while logged in posts the comment id to the AGREE endpoint
 * with type 4 and the stored access token. A reply with code 200 toggles both the row's views and
 * the bean's is_agree and agrees fields, so a later rebind shows the same state. A tap while
 * logged out opens the sign-in screen, and tapping the avatar opens the commenter's page by uid.
 */
package com.dorsabex.yuanyintang.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.bean.Comment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PinglunAdapter extends BaseAdapter {

    private Context mcontext;
    private List<Comment.DataBean> list;
    public PinglunAdapter(Context context, List<Comment.DataBean> list) {
        this.mcontext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list, so the list must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        if(convertView==null){
            holder = new PinglunAdapter.Holder();

            convertView= LayoutInflater.from(mcontext).inflate(R.layout.item_lv_pinglun,null);

            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.dianzanNum = (TextView) convertView.findViewById(R.id.tv_dianzan_num);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.uesrIcon=(ImageView)convertView.findViewById(R.id.img_icon);
            holder.vRenZheng=(ImageView)convertView.findViewById(R.id.img_v_renzheng);
            holder.dianzan=(ImageView) convertView.findViewById(R.id.img_dianzan);

            convertView.setTag(holder);
        }else{
            holder=(PinglunAdapter.Holder)convertView.getTag();

        }
       // A final copy of the holder, so the anonymous listeners and the network callback can reach
       // the row's views.
       final Holder finalHolder = holder;
       // A failed avatar load shows the circlethree image, and a new load into a recycled view
       // replaces the earlier request.
       Glide.with(mcontext).load(list.get(position).getHead_link())
                   .asBitmap()
                   .centerCrop()
                   .error(R.mipmap.circlethree)
                   .into(holder.uesrIcon);

        // Only a vip value of 1 shows the badge. INVISIBLE hides it but keeps its space, so the
        // row layout does not shift.
        if(list.get(position).getVip()!=1){
            holder.vRenZheng.setVisibility(View.INVISIBLE);
        }else{
            holder.vRenZheng.setVisibility(View.VISIBLE);
        }

        //设置评论内容，时间，用户名
        holder.content.setText(list.get(position).getContent());
        holder.userName.setText(list.get(position).getNickname());
        holder.time.setText(list.get(position).getCreate_time());
        holder.dianzanNum.setText(list.get(position).getAgrees()+"");

        //设置已经点赞的点赞图片
        if(list.get(position).getIs_agree()!=1){
            // The icon follows is_agree, whether this user liked the comment, not the total count.
            finalHolder.dianzan.setImageResource(R.mipmap.dianzankongxin);
        }else{
            finalHolder.dianzan.setImageResource(R.mipmap.dianzan_shixin);
        }

        //点赞和点赞取消
        holder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login state is read from the user-info preferences under isLogined, which counts
                // as false when the key is absent.
                if(MainApplication.sp_userInfo.getBoolean("isLogined",false)){
                    OkHttpUtils
                            .post()
                            .url(HttpAdress.BASE_URL + HttpAdress.AGREE)
                            .addHeader("accesstoken",MainApplication.sp_token.getString("token"," "))
                            .addParams("type", "4")
                            .addParams("item_id", ""+list.get(position).getId())
                            .build()
                            .connTimeOut(3000)
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                }

                                @Override
                                public void onResponse(String response, int id) {

                                    Log.e("TAG", "onResponse: "+response);

                                    try {

                                        // A body that is not JSON throws here. The exception is
                                        // only printed, and nothing is toggled.
                                        JSONObject object = new JSONObject(response);
                                        int code = object.optInt("code");
                                        // The direction comes from the local is_agree flag, not
                                        // the response. Only a reply with code 200 flips the state.
                                        if (code == 200) {
                                            if (list.get(position).getIs_agree() == 1) {
                                                finalHolder.dianzan.setImageResource(R.mipmap.dianzankongxin);
                                                // Example for un-liking: with agrees 5 and is_agree
                                                // 1, the label shows 4, and the bean stores 4 and 0.
                                                finalHolder.dianzanNum.setText(String.valueOf(list.get(position).getAgrees() - 1));
                                                list.get(position).setIs_agree(0);
                                                list.get(position).setAgrees(list.get(position).getAgrees() - 1);
                                            } else {
                                                finalHolder.dianzan.setImageResource(R.mipmap.dianzan_shixin);

                                                // Example for liking: with agrees 5 and is_agree 0,
                                                // the label shows 6, and the bean stores 6 and 1.
                                                finalHolder.dianzanNum.setText(String.valueOf(list.get(position).getAgrees() + 1));
                                                list.get(position).setIs_agree(1);
                                                list.get(position).setAgrees(list.get(position).getAgrees() + 1);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                }else {
                    mcontext.startActivity(new Intent(mcontext, SignActivity.class));
                }
            }
        });

        //jump to user's page
        holder.uesrIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the commenter's uid as the extra for the user page.
                Intent intent = new Intent(mcontext, SelfDetialActivity.class);
                intent.putExtra("uid", list.get(position).getUid());
                mcontext.startActivity(intent);
            }
        });

           return convertView;
    }

    /**
     * Caches the seven child views of one comment row.
     */
    class Holder{

         TextView userName;
         TextView time;
         TextView dianzanNum;
         TextView content;

         ImageView uesrIcon;
         ImageView vRenZheng; //认证
         ImageView dianzan; //点赞

    }
}
