/*
 * Builds a music home screen from several independent GET requests: a banner carousel, two fixed
 * four-item sections ordered by play count and by creation time, a grid of categories, and one
 * three-item section per category. onCreateView runs initView, initData and initEvent in that
 * order. initData starts the asynchronous requests, and initEvent creates the adapters that wrap
 * list_hot and list_new before any response arrives. Each request sends the token from
 * MainApplication.sp_token as the accesstoken header. Responses are parsed with Gson or org.json,
 * copied into the shared lists, and shown through the adapters. Pull-down refresh reruns initData,
 * and clicks on the section headers request the next page for that section.
 */
package com.dorsabex.yuanyintang.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.MoreMusicActivity;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.Up_LoadMusicActivity2;
import com.dorsabex.yuanyintang.activity.WebViewActivity;
import com.dorsabex.yuanyintang.adapter.AdapterMusicType;
import com.dorsabex.yuanyintang.adapter.HomeGridAdapter;
import com.dorsabex.yuanyintang.bean.BannerBean;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.bean.MusicTypeBean;
import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.GlideImageLoader;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.NetConnectedUtils;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.dorsabex.yuanyintang.view.NoScrollGridview;
import com.dorsabex.yuanyintang.view.ReboundScrollView;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.yyydjk.library.BannerLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the fixed header views bound in initView, and onClick tells them
 * apart by view id.
 */
public class FragmentMusic extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private View view;
    private NoScrollGridview grid_renqi;
    private NoScrollGridview grid_type;
    /**
     * Categories from getType. A position in this list matches the same position in grid_type and
     * the index captured by each section that addMusicView adds.
     */
    private ArrayList<MusicTypeBean.DataBean> musicTypeList = new ArrayList<>();
    private NoScrollGridview grid_xinge;
    private ImageView upload_music;
    private LinearLayout hyp_hot, hyp_new;
    private ImageView more_hot, more_new;
    private LinearLayout ll_grop_music;
    private AdapterMusicType adapter_type;
    private Animation operatingAnim;
    /**
     * Backing lists handed to adapter_hot and adapter_new. They are refilled in place, so the
     * adapters never have to be rebuilt.
     */
    private ArrayList<MusicListBean.DataBean> list_hot = new ArrayList<>();
    private ArrayList<MusicListBean.DataBean> list_new = new ArrayList<>();
    /**
     * Page counters for the fixed sections' header clicks. They start at 1 and are raised before
     * each request, so the first click asks for page 2.
     */
    private int pagehot = 1;
    private int pagenew = 1;
    private PullToRefreshLayout swip_refresh;
    private ReboundScrollView scroll;
    /**
     * Banner entries from the last banner response. Address holds their image links in the same
     * order, so a carousel position indexes both lists.
     */
    private List<BannerBean.DataBean> bannerData;
    private BannerLayout bannerLayout;
    private ArrayList<String> Address = new ArrayList<>();
    private CommonDialog commonDialog;
    private CommonDialog commonDialog2;
    private HomeGridAdapter adapter_hot;
    private HomeGridAdapter adapter_new;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and later calls look up views in this root.
        view = inflater.inflate(R.layout.fragment_music_2, null);
        // initView must run first, because the offline branch of initData calls
        // swip_refresh.refreshFinish straight away.
        initView();
        initData();
        // initEvent builds adapter_hot and adapter_new after initData has only started its
        // requests. initHotMusic's callbacks use those adapters when the responses arrive later.
        initEvent();
        // The banner view is looked up here, after initData, and setPager reads it when the banner
        // response comes back.
        bannerLayout = (BannerLayout) view.findViewById(R.id.banner);

        return view;
    }

    private void initEvent() {
        grid_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions that map to a loaded category open MoreMusicActivity.
                if (position < musicTypeList.size()) {
                    Intent intent = new Intent(getActivity(), MoreMusicActivity.class);
                    // Sends the tohome marker, the category id and its title, the same extras that
                    // each category section's more button sends.
                    intent.putExtra("tohome", "tohome");
                    intent.putExtra("category", musicTypeList.get(position).getId());
                    intent.putExtra("typeTitle", musicTypeList.get(position).getTitle());
                    getActivity().startActivity(intent);
                }

            }
        });
        // Pull-up is turned off, and onLoadMore below does nothing.
        swip_refresh.canPullUp = false;
        // This one animation instance is shared by every refresh icon that setAnima spins.
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_change_music);

        // The count 4 matches the row=4 that initHotMusic requests. Both adapters hold the list
        // objects themselves, so clear, addAll and notifyDataSetChanged are enough to redraw.
        adapter_hot = new HomeGridAdapter(list_hot, 4, getActivity());
        adapter_new = new HomeGridAdapter(list_new, 4, getActivity());

        grid_renqi.setAdapter(adapter_hot);
        grid_xinge.setAdapter(adapter_new);

        // A pull-down repeats initData, which fetches page 1 of both fixed sections and rebuilds
        // the categories. pagehot and pagenew keep the values they had.
        swip_refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }


    private void initView() {
        scroll = view.findViewById(R.id.scroll);
        // Pull-up is turned off on the scroll view as well as on the refresh layout.
        scroll.isNeedPullUp = false;
        swip_refresh = (PullToRefreshLayout) view.findViewById(R.id.swip_refresh);
        ll_grop_music = (LinearLayout) view.findViewById(R.id.ll_grop_music);
        grid_renqi = (NoScrollGridview) view.findViewById(R.id.grid_renqi);
        grid_type = (NoScrollGridview) view.findViewById(R.id.grid_type);
        grid_xinge = (NoScrollGridview) view.findViewById(R.id.grid_xinge);
        upload_music = (ImageView) view.findViewById(R.id.upload_music);
        // This view and the four header views below all go to this fragment's onClick.
        upload_music.setOnClickListener(this);
        hyp_hot = (LinearLayout) view.findViewById(R.id.hyp_hot);
        hyp_new = (LinearLayout) view.findViewById(R.id.hyp_new);
        hyp_hot.setOnClickListener(this);
        hyp_new.setOnClickListener(this);
        more_hot = (ImageView) view.findViewById(R.id.more_hot);
        more_hot.setOnClickListener(this);
        more_new = (ImageView) view.findViewById(R.id.more_new);
        more_new.setOnClickListener(this);
    }

    private void initData() {
        // With no connection, no request is sent, a toast is shown, and any pull refresh ends with
        // FAIL.
        if (NetConnectedUtils.isNetConnected(getActivity())) {
            // The three loaders run asynchronously and independently, so their responses can
            // arrive in any order.
            initBannerData();//音乐界面banner数据
            initMusicData();//热门推荐音乐和新哥上榜音乐
            getType();


        } else {
            Toast.makeText(getActivity(), "请检查网络连接~~~", Toast.LENGTH_SHORT).show();
            swip_refresh.refreshFinish(PullToRefreshLayout.FAIL);

        }

    }

    private void initMusicData() {
        // Both sections use the same endpoint, and only the order value tells them apart. The
        // callback uses that same string to pick the list to fill.
        initHotMusic("counts-desc", 1);
        initHotMusic("create_time-desc", 1);
    }

    //获取热门推荐和新歌上榜的音乐
    public void initHotMusic(final String type, int page) {

        // Requests page p with 4 rows in the given order. When no token is stored, the header
        // falls back to a single space.
        OkHttpUtils
                .get()
                .url(HttpAdress.BASE_URL + "/api/music")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", page + "")
                .addParams("row", "4")
                .addParams("order", type)
                .build().connTimeOut(3000).connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("LIST", "onError: " + e);
                        Log.e("LIST", "" + e);
                        // Ends a pull refresh with FAIL on failure, where the banner success path
                        // passes SUCCEED.
                        swip_refresh.refreshFinish(PullToRefreshLayout.FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("LIST", response);
                        // The custom adapters are registered for both the boxed and primitive int,
                        // double and long types. Every numeric field of MusicListBean is therefore
                        // read through them.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();
                        JSONObject result = null;

                        try {
                            // A body that is not valid JSON throws JSONException, which is caught
                            // below, and the lists stay as they are.
                            result = new JSONObject(response);
                            // When data comes back as an empty string or is missing, the current
                            // list and grid stay as they are.
                            if (!result.optString("data").equals("")) {
                                MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);
                                List<MusicListBean.DataBean> data = musicListBean.getData();
                                // Any order string other than these two is parsed but updates
                                // nothing. For example, a hot header click with pagehot at 2
                                // fetches page 2 of counts-desc and replaces the four hot items.
                                if (type.equals("counts-desc")) {
                                    // Clearing before addAll replaces the section instead of
                                    // appending to it. An empty data array passes the check above,
                                    // because optString renders it as "[]", and then leaves the
                                    // section empty.
                                    list_hot.clear();
                                    list_hot.addAll(data);
                                    //热门音乐刷新
                                    adapter_hot.notifyDataSetChanged();
                                } else if (type.equals("create_time-desc")) {
                                    list_new.clear();
                                    list_new.addAll(data);
                                    //新歌上榜刷新
                                    adapter_new.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

    }

    /**
     * 获取音乐类型
     */
    public void getType() {

        // Fetches the music categories. model_alias=music selects the category set, and the
        // callback rebuilds both the category grid and the per-category sections.
        OkHttpUtils
                .get()
                .url(HttpAdress.BASE_URL + "/api/com/cate")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("model_alias", "music")
                .build().connTimeOut(3000).connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TYPE", "" + response);

                        JSONObject jsonObject = null;
                        try {
                        jsonObject = new JSONObject(response);
                        // optJSONArray returns null when data is absent or is not an array.
                        JSONArray data = jsonObject.optJSONArray("data");
                            List<MusicTypeBean.DataBean> types = new ArrayList<>();
                            // Without a data array, or once the fragment is detached (no activity
                            // for the adapters and Glide), the current categories and sections
                            // are left untouched.
                            if (data==null || getActivity() == null){
                                return;
                            }
                            // Each bean is filled by hand with optInt and optString, so a missing
                            // id becomes 0 and a missing text field becomes an empty string.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject  item = (JSONObject) data.get(i);
                                MusicTypeBean.DataBean dataBean = new MusicTypeBean.DataBean();
                                dataBean.setId(item.optInt("id"));
                                dataBean.setTitle(item.optString("title"));
                                dataBean.setImgpic(item.optString("imgpic"));
                                dataBean.setImgpic_link(item.optString("imgpic_link"));
                                dataBean.setSimgpic_link(item.optString("simgpic_link"));
                                types.add(dataBean);
                            }
                            // The old categories are replaced only after the whole array has
                            // parsed. A JSONException partway through leaves the previous list and
                            // sections in place.
                            musicTypeList.clear();
                            musicTypeList.addAll(types);
                            Log.e("MT", "onResponse: "+ musicTypeList.size() );
                            // A new adapter is set on every response, unlike the fixed sections,
                            // which refill their lists in place.
                            adapter_type = new AdapterMusicType(musicTypeList, getActivity());
                            grid_type.setAdapter(adapter_type);
                            // Adds one section per category, and each section sends its own
                            // request. Five categories, for example, mean five more calls to
                            // /api/music.
                            addMusicView();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void addMusicView() {
        // Old sections are removed first, so that a pull refresh does not stack a second copy of
        // every category.
        ll_grop_music.removeAllViews();
        for (int i = 0; i < musicTypeList.size(); i++) {
            // This is a one-element array, because the anonymous click listener below cannot
            // reassign a captured local. Each section gets its own counter, which starts at 1.
            final int[] page = {1};
            View viewMusic = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_music_fragment, null);
            final NoScrollGridview gridview = (NoScrollGridview) viewMusic.findViewById(R.id.grid);
            // The first fill asks for page 1 of this category.
            initOtherMusic(gridview, musicTypeList.get(i).getId(), page[0]);
            // The section layout reuses the ids hyp_hot and more_hot. These lookups are scoped to
            // viewMusic, so they find the section's own views and not the fragment's fixed
            // headers.
            LinearLayout hyp = viewMusic.findViewById(R.id.hyp_hot);
            TextView type_name = viewMusic.findViewById(R.id.type_name);
            type_name.setText(musicTypeList.get(i).getTitle());//下面的音乐分类名字
            ImageView img_renqi = viewMusic.findViewById(R.id.img_renqi);
            // Loads the category's small image, cropped to the view, and shows circlethree if the
            // load fails.
            Glide.with(getActivity()).load(musicTypeList.get(i).getSimgpic_link()).asBitmap().centerCrop()
                    .error(R.mipmap.circlethree)
                    .into(img_renqi);//下面的音乐分类图片
            // The index is captured so that both listeners read this section's category from
            // musicTypeList at click time.
            final int finalI = i;
            hyp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pre-increment makes clicks ask for pages 2, 3, 4 and so on for this
                    // category only.
                    initOtherMusic(gridview, musicTypeList.get(finalI).getId(), ++page[0]);

                    // Spins this section's own icon, which is found inside viewMusic and not in
                    // the fragment root.
                    setAnima((ImageView) viewMusic.findViewById(R.id.img_hyp_hot));
                }
            });

            ImageView more_hot = viewMusic.findViewById(R.id.more_hot);
            more_hot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MoreMusicActivity.class);
                    intent.putExtra("category", musicTypeList.get(finalI).getId());
                    intent.putExtra("typeTitle", musicTypeList.get(finalI).getTitle());
                    intent.putExtra("tohome", "tohome");
                    getActivity().startActivity(intent);
                }
            });

            // Sections are added in the order of musicTypeList, so the section order matches the
            // category grid.
            ll_grop_music.addView(viewMusic);
        }
    }

    /**
     * 根据类型获取音乐
     */

    public void initOtherMusic(final NoScrollGridview gridview, int typeId, int page) {
        // Requests 3 rows of one category, and each response sets a new adapter on the gridview
        // that was passed in. Each section therefore owns its data, and a later page replaces what
        // the grid shows.
        Log.e("LIST", "typeId" + typeId + "+++++++page=" + page);
        OkHttpUtils
                .get()
                .url(HttpAdress.BASE_URL + "/api/music")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", page + "")
                .addParams("row", "3")
                .addParams("category", typeId + "")
                .build().connTimeOut(3000).connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.e("LIST", e + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("LIST", response);
                        JSONObject result = null;
                        try {
                            result = new JSONObject(response);
                            // A response whose data is an empty string or missing leaves the
                            // section's current songs in place.
                            if (!result.optString("data").equals("")) {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                        .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                        .create();
                                MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);
                                // The new adapter needs the activity, which is gone once the
                                // fragment is detached.
                                if (musicListBean != null && getActivity() != null) {
                                    List<MusicListBean.DataBean> data = musicListBean.getData();
                                    // The count 3 matches row=3 in this request, where the fixed
                                    // sections use 4 for row=4.
                                    HomeGridAdapter categoryAdapter = new HomeGridAdapter(data, 3, getActivity());
                                    gridview.setAdapter(categoryAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * 获取banner位数据
     */
    private void initBannerData() {
        // Asks for the banners of place home with type 1, with a 3000 ms connect timeout.
        OkHttpUtils
                .get()
                .url(HttpAdress.BASE_URL + "/api/com/banner")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("place", "home")
                .addParams("type", "1")
                .build().connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed banner request ends any pull refresh with FAIL.
                        swip_refresh.refreshFinish(PullToRefreshLayout.FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The banner request ends a pull refresh with SUCCEED before parsing, whatever
                        // the other requests started by initData still do.
                        if (swip_refresh != null)
                            swip_refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                        Log.e("BAN", "onResponse: " + response);
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();
                        JSONObject result = null;
                        try {
                            result = new JSONObject(response);

                            if (!result.optString("data").equals("")) {

                                BannerBean bannerBean = gson.fromJson(response, BannerBean.class);
                                // The bean list is replaced, and Address is rebuilt from scratch
                                // in the same order, so image i and bannerData entry i always
                                // describe the same slide.
                                bannerData = bannerBean.getData();
                                Address.clear();
                                for (int i = 0; i < bannerData.size(); i++) {
                                    Address.add(bannerData.get(i).getImgpic_link());
                                }
                                // Passes the new URLs to the carousel only after Address has been
                                // filled.
                                setPager();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    //设置banner轮播图的数据
    private void setPager() {
        if (Address != null) {
            // Each call sets the loader, the URLs and the click listener again, so a refresh
            // replaces what the carousel shows.
            bannerLayout.setImageLoader(new GlideImageLoader());
            bannerLayout.setViewUrls(Address);

            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A slide with an empty app_url does nothing when clicked. Otherwise app_type
                    // picks the target, and any type other than 1, 2 or 3 is ignored.
                    if (bannerData.get(position).getApp_url().length() > 0) {
                        Log.e("TAG", "onClick: " + bannerData.get(position).getApp_url());
                        // Type 1 treats app_url as a web address. Types 2 and 3 parse it as an
                        // integer, so a type 2 slide with app_url "15" opens MusicDetialActivity
                        // with id 15.
                        if (bannerData.get(position).getApp_type() == 1) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", bannerData.get(position).getApp_url());
                            getActivity().startActivity(intent);
                        } else if (bannerData.get(position).getApp_type() == 2) {
                            Intent intent = new Intent(getActivity(), MusicDetialActivity.class);
                            intent.putExtra("id", Integer.parseInt(bannerData.get(position).getApp_url()));
                            getActivity().startActivity(intent);
                        } else if (bannerData.get(position).getApp_type() == 3) {
                            Intent intent = new Intent(getActivity(), SelfDetialActivity.class);
                            intent.putExtra("uid", Integer.parseInt(bannerData.get(position).getApp_url()));
                            Log.e("RNM", "UID: " + bannerData.get(position).getApp_url());
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch, but only more_hot and more_new start it, after
        // adding order and typeTitle.
        Intent intent = new Intent(getActivity(), MoreMusicActivity.class);
        intent.putExtra("tohome", "tohome");

        switch (v.getId()) {
            case R.id.upload_music:
                // Uploading needs the isLogined flag in sp_userInfo. Without it, the fragment
                // shows a toast and stops there.
                if (!MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    Toast.makeText(getActivity(), "登录后才可以上传歌曲", Toast.LENGTH_SHORT).show();
                } else {

                    SharedPreferences sp_userInfo = MainApplication.sp_userInfo;
                    Log.e("TAG", "sp_userInfo:=== " + sp_userInfo);
                    String userInfoJson = sp_userInfo.getString("userInfoJson", null);

                    Log.e("TAG", "onClick: " + userInfoJson);

                    // When the login flag is set but no profile JSON is stored, the click does
                    // nothing.
                    if (userInfoJson != null) {
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();


                        UserInfoBean userInfoBean = gson.fromJson(userInfoJson, UserInfoBean.class);

                        if (userInfoBean != null) {
                            Log.e("TAG", "onClick: " + userInfoBean.getData().getIs_auth());

                            int is_auth = userInfoBean.getData().getIs_auth();
                            // Only an is_auth value of 3 opens the upload screen. Any other value
                            // shows the verification dialog.
                            if (is_auth == 3) {
                                startActivity(new Intent(getActivity(), Up_LoadMusicActivity2.class));
                                return;
                            }
                            // The dialog is kept in a field so that its own callback can dismiss
                            // it. Confirming it replaces it with a second dialog, whose confirm
                            // only dismisses that one.
                            commonDialog = new CommonDialog(getActivity(), "上传作品",
                                    "上传作品需要先实名认证呐", "下次认吧", "现在就认", new CommonDialog.CommonDialogCallback() {
                                @Override
                                public void btnokClick(View v) {
                                    commonDialog.dismiss();
                                    commonDialog2 = new CommonDialog(getActivity(),
                                            "O__O ", "不好意思，目前客户端还不能认证呃，请移步网页", "玩我啊你", "好，听你的",
                                            new CommonDialog.CommonDialogCallback() {
                                                @Override
                                                public void btnokClick(View v) {
                                                    commonDialog2.dismiss();
                                                }
                                            });
                                    commonDialog2.show();

                                }
                            });
                            commonDialog.show();
                        }
                    }
                }

                break;
            case R.id.hyp_hot:
                // Spins the hot header icon, moves to the next page and reloads the four hot
                // items. With pagehot at 2, the second click requests page 3.
                setAnima((ImageView) view.findViewById(R.id.img_hyp_hot));
                pagehot = pagehot + 1;
                Log.e("TAG", "pagehot====" + pagehot);
                initHotMusic("counts-desc", pagehot);
                //刷新热门推荐
                break;
            case R.id.more_hot:
                // Unlike the category clicks, this sends an order string and a fixed title, and no
                // category id.
                intent.putExtra("order", "counts-desc");
                intent.putExtra("typeTitle", "热门推荐");
                startActivity(intent);
                break;
            case R.id.hyp_new:
                // Works like the hot header but uses pagenew and the create_time-desc order.
                setAnima((ImageView) view.findViewById(R.id.img_hyp_new));
                pagenew = pagenew + 1;
                Log.e("TAG", "pagenew====" + pagenew);
                initHotMusic("create_time-desc", pagenew);
                //刷新新歌上榜
                break;
            case R.id.more_new:
                intent.putExtra("order", "create_time-desc");
                intent.putExtra("typeTitle", "新歌上榜");
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Does nothing if the animation has not been loaded yet, which is the case before initEvent
     * runs.
     */
    private void setAnima(ImageView img) {
        if (operatingAnim != null) {
            img.startAnimation(operatingAnim);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Both fixed grids are set to not take focus each time the fragment resumes.
        grid_renqi.setFocusable(false);
        grid_xinge.setFocusable(false);
        // Returning to the fragment ends any pull refresh still shown as running with SUCCEED.
        if (swip_refresh!=null)
        swip_refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
    }
}
