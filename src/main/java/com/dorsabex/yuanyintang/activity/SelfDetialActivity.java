/*
 * Shows the profile of the user whose id arrives in the "uid" intent extra. initData fetches the
 * profile, and only on success does initEvent fill the header and follow button and start three
 * more requests: a three-item preview of the user's published lists, a three-item preview of their
 * collection, and page 1 of their posts. Pull-to-refresh clears everything and starts again from
 * initData, while load-more appends the next page of posts. The shared userInfoBean stays null
 * until the profile loads, and the load-more, click and display code checks it before reading the
 * profile id.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.HomeGridAdapter;
import com.dorsabex.yuanyintang.adapter.RecyclerCircleAdapter;
import com.dorsabex.yuanyintang.bean.Bean_shuoshuo;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.bean.OtherUserBean;
import com.dorsabex.yuanyintang.utils.CacheUtils;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.HideBotomViewDelayed;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.view.NoScrollGridview;
import com.dorsabex.yuanyintang.view.NoScrollRecyclerView;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情
 */
public class SelfDetialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both rows open MyPublishActivity, one for the user's full published list and one for their
     * full collection.
     */
    private RelativeLayout rl_all, rl_collect;
    /**
     * Preview grids. Each successful preview response gives its grid a new HomeGridAdapter.
     */
    private NoScrollGridview grid_all, grid_collect;
    /**
     * Preview list for published items. It is cleared and refilled by each successful MY_FABU
     * response and also cleared on pull-to-refresh.
     */
    private List<MusicListBean.DataBean> dataListAll = new ArrayList<>();
    /**
     * Preview list for collected items. Its entries have their id replaced by item_id before they
     * are shown.
     */
    private List<MusicListBean.DataBean> dataListCollect = new ArrayList<>();
    /**
     * Parsed profile. It stays null until a GET_USER_INFO response with a non-empty "data"
     * arrives, and the other requests and the follow toggle read its id, relation and fan count.
     */
    private OtherUserBean userInfoBean;
    /**
     * Posts shown by adpterRecycler. This list object is only cleared or appended to, never
     * replaced, and the adapter is notified after each append.
     */
    private List<Bean_shuoshuo.DataBean> dataList = new ArrayList<>();
    private NoScrollRecyclerView recycler;
    private RecyclerCircleAdapter adpterRecycler;
    /**
     * One-based page number of the posts. Refresh resets it to 1 and each load-more adds one
     * before requesting.
     */
    private int page = 1;
    private TextView fans_num, userName;
    private CircleImageView img_icon;
    private ImageView img_v, img_sex, imageView;
    private LinearLayout ll_follow;
    private TextView follow;
    private HomeGridAdapter adapterAll;
    private HomeGridAdapter adapterCollect;
    private PullToRefreshLayout swip_refresh;
    /**
     * Id read from the launching intent, 0 when absent. Only the profile request uses it, and
     * later requests use the id from the loaded profile instead.
     */
    private int uid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ge_ren_detial;
    }

    /**
     * Wires the pull-to-refresh callbacks, click targets and the posts list. It must run before
     * initData, because the network callbacks write into these views and call swip_refresh.
     */
    @Override
    protected void initView() {
        swip_refresh = (PullToRefreshLayout) findViewById(R.id.swip_refresh);
        // 设置下拉刷新监听器
        swip_refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 清空列表并重新加载数据
                dataList.clear();
                dataListAll.clear();
                dataListCollect.clear();
                page = 1;
                // initData fetches the profile again, and only its success path calls initEvent,
                // which reloads the previews and page 1 of the posts. The lists are cleared first
                // because getHisCircle only appends. The profile's answer or failure ends the
                // refresh.
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Without a loaded profile there is no uid to ask for, so the pull just ends.
                if (userInfoBean == null) {
                    swip_refresh.loadmoreFinish(1);
                    return;
                }
                page++;
                getHisCircle(page);
            }
        });

        // Taps on the two section rows and on the follow button all go to onClick, which ignores
        // them until the profile has loaded.
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_all.setOnClickListener(this);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        rl_collect.setOnClickListener(this);

        grid_all = (NoScrollGridview) findViewById(R.id.grid_all);
        grid_collect = (NoScrollGridview) findViewById(R.id.grid_collect);

        recycler = (NoScrollRecyclerView) findViewById(R.id.recycler);

        img_icon = (CircleImageView) findViewById(R.id.img_icon);
        img_v = (ImageView) findViewById(R.id.img_v);
        img_sex = (ImageView) findViewById(R.id.img_sex);
        fans_num = (TextView) findViewById(R.id.textView5);
        userName = (TextView) findViewById(R.id.tv_username);
        imageView = (ImageView) findViewById(R.id.imageView);
        ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
        follow = (TextView) findViewById(R.id.follow);

        ll_follow.setOnClickListener(this);

        adpterRecycler = new RecyclerCircleAdapter(dataList, this, true);
        // A one-span grid acts as a single vertical column, and returning false from
        // canScrollVertically keeps the list from scrolling on its own.
        recycler.setLayoutManager(new GridLayoutManager(this, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recycler.setAdapter(adpterRecycler);
    }

    /**
     * Requests one page of up to 20 posts for the loaded profile's id and appends them to
     * dataList. The caller must ensure userInfoBean is non-null: onLoadMore checks it, and
     * initEvent calls this only inside its non-null block.
     */
    private void getHisCircle(int page) {
        // The load-more footer is shown for every request and hidden after a delay in each branch
        // that finishes load-more.
        findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);

        OkHttpUtils.get().url(HttpAdress.BASE_URL + HttpAdress.USER_CIRCLE).addHeader("accesstoken", MainApplication.sp_token.getString("token", " ")).
                addParams("p", page + "").addParams("row", "20").addParams("uid", userInfoBean.getData().getId() + "").
                build().connTimeOut(3000).execute(new StringCallback() {
            // A failed request finishes load-more with status 1 but leaves the empty placeholder
            // as it was.
            @Override
            public void onError(Call call, Exception e, int id) {
                swip_refresh.loadmoreFinish(1);
                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // An empty-string or missing "data" means no more posts. Load-more then
                    // finishes with status 1, the same as on error, while a filled page finishes
                    // with 0.
                    if (!object.optString("data").equals("")) {
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();


                        if (response != null) {
                            Bean_shuoshuo bean_shuoshuo = gson.fromJson(response, Bean_shuoshuo.class);
                            List<Bean_shuoshuo.DataBean> data = bean_shuoshuo.getData();
                            // Every post here was requested by this user's uid, so each takes the
                            // profile's relation value. For example, a profile with is_relation 2
                            // marks all 20 posts of a page as mutual follows.
                            for (int i = 0; i < data.size(); i++) {
                                data.get(i).setIs_relation(userInfoBean.getData().getIs_relation());
                            }
                            Log.e("TAG", "onResponse: " + userInfoBean.getData().getIs_relation());


                            dataList.addAll(data);
                            adpterRecycler.notifyDataSetChanged();
                            // Publishes the running total of loaded posts in a static field of
                            // MainApplication. After two full pages it holds 40.
                            MainApplication.dataListSize = dataList.size();
                            swip_refresh.loadmoreFinish(0);
                            HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                        }
                    } else {
                        swip_refresh.loadmoreFinish(1);
                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parsed or unparsable response, so the "nothing here" view
                // appears whenever no post has been loaded yet. It also appears when page 1 came
                // back with empty data.
                if (dataList.size() == 0) {
                    findViewById(R.id.ll_nothing).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_nothing).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts the profile load. Pull-to-refresh calls it again, and on success it hands off to
     * initEvent, which is what reloads the rest of the screen.
     */
    @Override
    protected void initData() {
        // Read again on each call, so a refresh always asks for the same user the screen was
        // opened for.
        uid = getIntent().getIntExtra("uid", 0);
        Log.e("TAG", "initData===UID: " + uid);
        OkHttpUtils.get().url(HttpAdress.BASE_URL + HttpAdress.GET_USER_INFO).addHeader("accesstoken", MainApplication.sp_token.getString("token", " ")).
                addParams("uid", uid + "").build().connTimeOut(3000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed profile request ends the refresh with status 1. initEvent does not run,
                // so the lists stay empty after a refresh.
                swip_refresh.refreshFinish(1);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("TAG", "onResponse: " + response);
                // The refresh ends with status 0 as soon as any response arrives, before parsing.
                // An empty "data" therefore still counts as a finished refresh.
                swip_refresh.refreshFinish(0);
                try {
                    JSONObject object = new JSONObject(response);
                    // The rest of the screen loads only when a profile was parsed, since initEvent
                    // reads userInfoBean. An empty-string or missing "data" leaves it unloaded.
                    if (!object.optString("data").equals("")) {
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(String.class, new StringConverter())
                                .create();

                        // Only this parse registers StringConverter, so string fields of the
                        // profile that arrive as JSON numbers or booleans are read as their text.
                        userInfoBean = gson.fromJson(response, OtherUserBean.class);
                        //判断是否为用户本人
                        if (userInfoBean.getData().getId() == CacheUtils.getInt(getApplication(), "Uid", 0)) {
                            ((TextView) findViewById(R.id.tv_collect_title)).setText("我的收藏");
                            ((TextView) findViewById(R.id.tv_fabu_title)).setText("我的发布");
                        }

                        initEvent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the screen from the loaded profile and starts the preview and post requests. Each call
     * on refresh issues fresh requests that replace the previews and append page 1 to the cleared
     * post list.
     */
    @Override
    protected void initEvent() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The change control is hidden on every call, whether or not a profile is loaded.
        findViewById(R.id.rl_change).setVisibility(View.GONE);
        if (userInfoBean != null) {

            ll_follow.setVisibility(View.VISIBLE);
            // Relation codes map to the button as follows: 1 gives "已关注" and 2 gives "相互关注", both
            // grey on shape_button. 0 gives the red "+关注" on shape_yiguanzhu, and 4 hides the
            // follow button. Any other value keeps the button visible with its current look.
            if (userInfoBean.getData().getIs_relation() == 1) {
                follow.setText("已关注");
                follow.setTextColor(Color.parseColor("#666666"));
                follow.setBackgroundResource(R.drawable.shape_button);
            }
            if (userInfoBean.getData().getIs_relation() == 2) {
                follow.setText("相互关注");
                follow.setTextColor(Color.parseColor("#666666"));
                follow.setBackgroundResource(R.drawable.shape_button);
            } else if (userInfoBean.getData().getIs_relation() == 0) {
                follow.setText("+关注");
                follow.setTextColor(Color.parseColor("#f65f6c"));
                follow.setBackgroundResource(R.drawable.shape_yiguanzhu);
            } else if (userInfoBean.getData().getIs_relation() == 4) {
                ll_follow.setVisibility(View.GONE);
            }
            // Shows the stored count with a suffix. A count of 10 reads "10 粉丝", and the follow
            // toggle later keeps this text and the stored value equal.
            fans_num.setText(userInfoBean.getData().getFans_num() + " 粉丝");
        }


        // Three requests go out in parallel: the published preview (page 1, 3 rows), the
        // collection preview (page 1, 3 rows) and page 1 of the posts. Their callbacks may
        // complete in any order, and each one touches only its own list and view.
        if (userInfoBean != null) {
            //发布
            OkHttpUtils.get().url(HttpAdress.BASE_URL + HttpAdress.MY_FABU).addHeader("accesstoken", MainApplication.sp_token.getString("token", " ")).
                    addParams("p", "1").addParams("row", "3").addParams("uid", userInfoBean.getData().getId() + "").build().connTimeOut(3000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Failures of both preview requests are only logged or ignored, so the grids
                    // keep whatever they showed before.
                    Log.e("TDFB", "onResponse: " + e);

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject object = new JSONObject(response);
                        Log.e("TDFB", "onResponse: " + response);

                        if (!object.optString("data").equals("")) {

                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                    .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                    .create();

                            MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);
                            List<MusicListBean.DataBean> data = musicListBean.getData();

                            // Clearing before adding makes the preview hold at most one response's
                            // items, even when several initEvent calls overlap.
                            dataListAll.clear();
                            dataListAll.addAll(data);

                            adapterAll = new HomeGridAdapter(dataListAll, 3, SelfDetialActivity.this);
                            grid_all.setAdapter(adapterAll);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //收藏
            OkHttpUtils.get().url(HttpAdress.BASE_URL + HttpAdress.MY_COLLECTION).addHeader("accesstoken", MainApplication.sp_token.getString("token", " ")).
                    addParams("p", "1").addParams("row", "3").addParams("uid", userInfoBean.getData().getId() + "").build().connTimeOut(3000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("ID", "收藏: " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (!object.optString("data").equals("")) {

                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                    .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                    .create();

                            MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);
                            List<MusicListBean.DataBean> data = musicListBean.getData();
                            // Collection entries carry the collected item's id in item_id. Copying
                            // it into id lets HomeGridAdapter, which receives the same bean type
                            // as the published grid, read the id from the same field.
                            for (int i = 0; i < data.size(); i++) {
                                data.get(i).setId(data.get(i).getItem_id());
                            }
                            dataListCollect.clear();
                            dataListCollect.addAll(data);

                            adapterCollect = new HomeGridAdapter(dataListCollect, 3, SelfDetialActivity.this);
                            grid_collect.setAdapter(adapterCollect);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //说说
            getHisCircle(1);
            if (userInfoBean != null) {
                // Both the background (back_link) and the avatar (head_link) load only when
                // head_link is non-null. A failed load falls back to the local circlebanner and
                // circlethree images.
                if (userInfoBean.getData().getHead_link() != null) {
                    Glide.with(getApplicationContext()).load(userInfoBean.getData().getBack_link()).asBitmap().centerCrop()
                            .error(R.mipmap.circlebanner).into(imageView);
                    Glide.with(getApplicationContext()).load(userInfoBean.getData().getHead_link()).asBitmap().centerCrop().error(R.mipmap.circlethree).into(img_icon);
                }
                userName.setText(userInfoBean.getData().getNickname() + "");
                // Sex 0 shows the girl icon and 1 the boy icon. Any other value leaves the image
                // from the layout.
                if (userInfoBean.getData().getSex() == 0) {
                    ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.mipmap.girl);
                } else if (userInfoBean.getData().getSex() == 1) {
                    ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.mipmap.boy);
                }
                ((TextView) findViewById(R.id.textView3)).setText(userInfoBean.getData().getProvince_text() + "");
                ((TextView) findViewById(R.id.textViewcity)).setText(userInfoBean.getData().getCity_text() + "");
                ((TextView) findViewById(R.id.textView4)).setText(userInfoBean.getData().getSignature() + "");
                ((TextView) findViewById(R.id.tv_username)).setText(userInfoBean.getData().getNickname() + "");
            }
        }
    }

    /**
     * Handles the two section rows and the follow button. The section rows pass the loaded user's
     * id, a type of "publish" or "collection" and a title to MyPublishActivity.
     */
    @Override
    public void onClick(View v) {
        // Every tap here needs the loaded profile's id, so taps before it has loaded do nothing.
        if (userInfoBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_all:
                Intent intentPublish = new Intent(this, MyPublishActivity.class);
                intentPublish.putExtra("type", "publish");
                intentPublish.putExtra("title", "他的发布");
                // Passes the loaded profile's id, which the check above makes sure of.
                intentPublish.putExtra("uid", userInfoBean.getData().getId());
                startActivity(intentPublish);
                break;
            case R.id.rl_collect:
                Intent intentCollection = new Intent(this, MyPublishActivity.class);
                intentCollection.putExtra("type", "collection");
                intentCollection.putExtra("title", "他的收藏");
                intentCollection.putExtra("uid", userInfoBean.getData().getId());
                startActivity(intentCollection);
                break;
            case R.id.ll_follow:
                // Following needs a logged-in session, read from the "isLogined" flag. Without one
                // the user is sent to SignActivity instead.
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    userInfoBean.getData().getIs_relation();
                    HttpParams params = new HttpParams();
                    params.put("to_id", userInfoBean.getData().getId()+"");
                    // Posts the viewed user's id as to_id to the follow endpoint. The same
                    // endpoint is called for both following and unfollowing, and the local
                    // relation decides which label change follows.
                    HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + HttpAdress.FOLLOW, params, new HandleResponseUtils.DoNext() {
                        @Override
                        public void doNext(String response, Headers headers) {
                            Log.e("GZ", "onResponse: " + response);
                            try {
                                new JSONObject(response).optInt("code");
                                // The local toggle runs for any response that parses as a JSON
                                // object. A body that is not JSON throws, which skips both the
                                // toggle and the broadcast. For example, relation 0 with 10 fans
                                // becomes relation 1 and "11 粉丝", and a later tap on that same
                                // state returns to 0 and "10 粉丝". A mutual follow (2) also drops
                                // to 0, and following again yields 1.
                                if (userInfoBean.getData().getIs_relation() == 0) {
                                    follow.setText("已关注");
                                    follow.setTextColor(Color.parseColor("#666666"));
                                    follow.setBackgroundResource(R.drawable.shape_button);
                                    userInfoBean.getData().setIs_relation(1);
                                    fans_num.setText(userInfoBean.getData().getFans_num() +1 + " 粉丝");
                                    userInfoBean.getData().setFans_num(userInfoBean.getData().getFans_num()+1);
                                } else if (userInfoBean.getData().getIs_relation() == 1 || userInfoBean.getData().getIs_relation() == 2) {
                                    follow.setText("+关注");
                                    follow.setTextColor(Color.parseColor("#f65f6c"));
                                    userInfoBean.getData().setIs_relation(0);
                                    follow.setBackgroundResource(R.drawable.shape_yiguanzhu);
                                    fans_num.setText(userInfoBean.getData().getFans_num() -1 + " 粉丝");
                                    userInfoBean.getData().setFans_num(userInfoBean.getData().getFans_num()-1);
                                }
                                // Tells other screens about the new relation. The broadcast
                                // carries the list position this screen was opened from (-1 if
                                // none), the user's id and the relation value after the toggle. It
                                // is sent even when the relation was 4 and nothing changed.
                                Intent inBroadCast = new Intent();
                                inBroadCast.putExtra("clickPosition", getIntent().getIntExtra("clickPosition", -1));
                                inBroadCast.putExtra("uid", userInfoBean.getData().getId());
                                inBroadCast.putExtra("is_relation", userInfoBean.getData().getIs_relation());
                                inBroadCast.setAction("circleDataUpdate");
                                sendBroadcast(inBroadCast);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void doError() {

                        }
                    });
                } else {
                    startActivity(new Intent(getApplicationContext(), SignActivity.class));
                }
                break;
        }
    }

    /**
     * Re-reads the intent's uid but does not reload. Only initData and the refresh it serves issue
     * the profile request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uid = getIntent().getIntExtra("uid", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The posts adapter registered its receiver on this screen.
        unregisterReceiver(adpterRecycler.dataUpdateReceiver);
    }

    /**
     * Gson adapter for String that turns null into "" when writing and takes the text of any JSON
     * primitive when reading.
     */
    public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
        public JsonElement serialize(String src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return src == null ? new JsonPrimitive("") : new JsonPrimitive(src);
        }

        /**
         * getAsJsonPrimitive throws for objects and arrays, so a string field given one of those
         * fails the whole profile parse. A number such as 12 comes back as "12".
         */
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return json.getAsJsonPrimitive().getAsString();
        }
    }
}
