/*
 * Lists music items in a grid, loaded page by page (18 per page) from "/api/music" and narrowed by
 * a category picked from a radio row built from "/api/com/cate", sorted by play count or creation
 * time. The category id, sort order and title come from the starting Intent, and initData calls
 * getOtherMusic when a category is set or getHotMusic when it is 0. A category check, a sort click
 * or a pull-to-refresh resets page to 1 and clears dataList before refetching, while load-more
 * only increments page so the next response is appended. Both fetch callbacks append to the shared
 * dataList behind gridAdapter, copy its size into MainApplication.dataListSize and show or hide
 * the empty-state view.
 */
package com.dorsabex.yuanyintang.activity;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.HomeGridAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.bean.MusicTypeBean;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.HideBotomViewDelayed;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.view.NoScrollGridview;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.ccflying.MultiLineRadioGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMusicActivity extends BaseActivity implements View.OnClickListener {
    int currTypePosition;
    private NoScrollGridview grid;
    /**
     * Backing list handed to gridAdapter; responses append to it and every new query clears it
     * first, so the adapter must be notified after each change.
     */
    private List<MusicListBean.DataBean> dataList = new ArrayList<>();
    private HomeGridAdapter gridAdapter;
    private MultiLineRadioGroup ll_add_music_attr;
    /**
     * Kept in the same order as the radio items inserted in getTypeData, so a checked position
     * indexes straight into it.
     */
    ArrayList<MusicTypeBean.DataBean> musicTypeList = new ArrayList<>();
    /**
     * 1-based page number sent as "p"; it goes back to 1 on every new query and rises by one on
     * each load-more.
     */
    private int page = 1;
    /**
     * Sort direction flags flipped by onClick; both start true, so the first click on a sort
     * button asks for ascending order.
     */
    boolean creatTimeDesc = true;
    boolean countDesc = true;
    /**
     * Sent as the "order" parameter; getOtherMusic leaves the parameter out when this is null.
     */
    private String order;
    private RadioGroup rg_order;
    private PullToRefreshLayout swip_refresh;
    /**
     * 0 means no category, which makes initData use getHotMusic and getOtherMusic send no
     * "category" parameter.
     */
    private int typeId;
    private String typeTitle = " ";
    private RadioButton id_hot;
    private RadioButton id_time;

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_music;
    }

    @Override
    protected void initView() {
        ll_add_music_attr = (MultiLineRadioGroup) findViewById(R.id.ll_add_music_attr);
        ll_add_music_attr.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
                // Checking an item starts a new query for that category from page 1; unchecking
                // re-checks the same position, so one item stays checked.
                if (isChecked) {
                    typeId = musicTypeList.get(position).getId();
                    page = 1;
                    dataList.clear();
                    getOtherMusic(typeId, order);
                    // The fetch above is asynchronous, so this only redraws the now empty grid;
                    // the new items are shown by the response callback.
                    gridAdapter.notifyDataSetChanged();
                } else {
                    //取消选中项
                    ll_add_music_attr.setItemChecked(position);//设置选中项
                }
            }
        });
        id_hot = (RadioButton) findViewById(R.id.id_hot);
        id_time = (RadioButton) findViewById(R.id.id_time);


        id_hot.setOnClickListener(this);
        id_time.setOnClickListener(this);


        // Resets the shared count before this screen's first load; the fetch callbacks set it
        // again from dataList.
        MainApplication.dataListSize = 0;
        // The request is asynchronous, and its callback compares each category with typeId, which
        // is read from the Intent a few lines below.
        getTypeData();
        rg_order = (RadioGroup) findViewById(R.id.rg_order);
        swip_refresh = (PullToRefreshLayout) findViewById(R.id.swip_refresh);
        // Falls back to 0 when the extra is absent, which initData treats as no category.
        typeId = getIntent().getIntExtra("category", 0);

        Log.e("LIST", "收到的的" + typeId);
        order = getIntent().getStringExtra("order");
        typeTitle = getIntent().getStringExtra("typeTitle");
        TextView tv_typeTitle = (TextView) findViewById(R.id.tv_type);
        tv_typeTitle.setText(typeTitle);
        grid = (NoScrollGridview) findViewById(R.id.grid_myfabu);
        gridAdapter = new HomeGridAdapter(dataList, 3, this);
        grid.setAdapter(gridAdapter);
    }

    @Override
    protected void initData() {
        // A non-zero category goes through getOtherMusic, which adds the category filter;
        // otherwise the unfiltered request is used.
        if (typeId != 0) {
            getOtherMusic(typeId, order);
        } else {
            getHotMusic(order);//最新热门
        }
    }


    /**
     * Fetches the music categories and rebuilds the radio row from them; on a failed request
     * nothing changes and the row keeps its old items.
     */
    public void getTypeData() {
        OkHttpUtils.get()
                .url(HttpAdress.BASE_URL + "/api/com/cate")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("model_alias", "music")
                .build()
                .connTimeOut(1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray data = jsonObject.optJSONArray("data");
                            List<MusicTypeBean.DataBean> list = new ArrayList<>();

                            // Old radio items are removed before inserting so a repeated call does
                            // not duplicate them; a missing or non-array "data" leaves everything
                            // as it was.
                            if (data != null) {
                                ll_add_music_attr.removeAllViews();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) data.get(i);
                                    MusicTypeBean.DataBean mubean = new MusicTypeBean.DataBean();

                                    mubean.setId(jsonObject1.optInt("id"));

                                    mubean.setTitle(jsonObject1.optString("title"));
                                    mubean.setImgpic(jsonObject1.optString("imgpic"));
                                    mubean.setImgpic_link(jsonObject1.optString("imgpic_link"));
                                    list.add(mubean);
                                    //动态添加按钮数据
                                    ll_add_music_attr.insert(i, jsonObject1.optString("title"));
                                    // Checks the item whose id matches the category this screen
                                    // was opened with, so the row shows the current filter.
                                    if (mubean.getId() == typeId) {
                                        ll_add_music_attr.setItemChecked(i);//设置选中项
                                    }
                                }
                                // The list is replaced only after the loop, keeping its order
                                // equal to the inserted items.
                                musicTypeList.clear();
                                musicTypeList.addAll(list);
                                Log.e("MT", "onResponse: " + musicTypeList.size());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Preselects the sort button matching the Intent's order; a null or other value leaves
        // both buttons as laid out. The flags still start true, so with "counts-desc" a first
        // click on id_hot goes to the else branch and sends "counts-asc".
        if (order != null) {//设置排序
            if (order.equals("counts-desc")) {//按热度排序
                RadioButton id_hot = (RadioButton) findViewById(R.id.id_hot);
                id_hot.setChecked(true);
                RadioButton id_time = (RadioButton) findViewById(R.id.id_time);
                id_time.setChecked(false);
            } else if (order.equals("create_time-desc")) {//按更新时间排序
                RadioButton id_time = (RadioButton) findViewById(R.id.id_time);
                id_time.setChecked(true);
                RadioButton id_hot = (RadioButton) findViewById(R.id.id_hot);
                id_hot.setChecked(false);
            }
        }
        swip_refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A full refresh starts again from page 1 with an empty list, then reuses initData
                // to pick the request.
                page = 1;
                dataList.clear();
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more keeps dataList and asks for the next page, so e.g. after two pages (36
                // items) page 3 is requested and appended.
                page++;
                initData();
                // Both fetch callbacks hide this view again through HideBotomViewDelayed, on
                // success, on an empty page and on error.
                findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);
            }
        });
    }


    //热门
    private void getHotMusic(String order) {
        // Requests page number page of 18 items with no category filter and the given order.
        OkHttpUtils.get()
                .url(HttpAdress.BASE_URL + "/api/music")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", "" + page)
                .addParams("row", "18")
                .addParams("order", order)
                .build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swip_refresh.refreshFinish(1);
                        swip_refresh.loadmoreFinish(1);
                        Log.e("LIST", "onError: " + e);
                        Log.e("LIST", "" + e);
                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("LIST", response);
                        // Gson gets the project's numeric type adapters for both boxed and
                        // primitive int, double and long before mapping the response.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // A data field that is no array (an empty string, or none) means there
                            // is nothing more to load; refresh and load-more are closed with
                            // status 1 and the list is kept.
                            if (jsonObject1.optJSONArray("data") != null) {
                                // The response is parsed twice: JSONObject above only checks that
                                // "data" is an array, and Gson then maps the whole body.
                                MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);
                                List<MusicListBean.DataBean> data = musicListBean.getData();
                                dataList.addAll(data);
                                Log.e("TAG", "onResponse: " + dataList.size());
                                // Published so other code can read how many items this screen
                                // holds.
                                MainApplication.dataListSize = dataList.size();
                                swip_refresh.refreshFinish(0);
                                swip_refresh.loadmoreFinish(0);
                                gridAdapter.notifyDataSetChanged();
                                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                            } else {
                                swip_refresh.refreshFinish(1);
                                swip_refresh.loadmoreFinish(1);
                                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                            }
                        } catch (JSONException e) {
                            // On a parse failure only the refresh state is closed with status 1;
                            // loadmoreFinish is not called here.
                            e.printStackTrace();
                            swip_refresh.refreshFinish(1);
                        }
                        // Runs after every response, including a parse failure, so the empty-state
                        // view follows the list size.
                        if (dataList.size() == 0) {
                            findViewById(R.id.ll_nothing).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_nothing).setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Same paging request as getHotMusic, except that category and order are added only when set
     * (non-zero id, non-null order).
     */
    private void getOtherMusic(int typeID, String order) {
        GetBuilder builder = OkHttpUtils.get()
                .url(HttpAdress.BASE_URL + "/api/music")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", "" + page)
                .addParams("row", "18");

        if (typeID != 0) builder.addParams("category", "" + typeID);
        if (order != null) builder.addParams("order", order);
        builder.build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swip_refresh.refreshFinish(1);
                        swip_refresh.loadmoreFinish(1);
                        Log.e("LIST", "" + e);
                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e("LIST", response);

                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            if (jsonObject1.optJSONArray("data") != null) {
                                //add data
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                        .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                        .create();
                                MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);

                                // Items are appended and the refresh and load-more states closed
                                // with status 0 only when Gson returns a bean.
                                if (musicListBean != null) {
                                    List<MusicListBean.DataBean> data = musicListBean.getData();
                                    dataList.addAll(data);
                                    MainApplication.dataListSize = dataList.size();
                                    gridAdapter.notifyDataSetChanged();
                                    swip_refresh.refreshFinish(0);
                                    swip_refresh.loadmoreFinish(0);
                                    HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                                }
                            } else {
                                swip_refresh.refreshFinish(1);
                                swip_refresh.loadmoreFinish(1);
                                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Checked after every response, so an empty first page or a failed parse
                        // with no earlier items shows the empty-state view.
                        if (dataList.size() == 0) {
                            findViewById(R.id.ll_nothing).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_nothing).setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tap on the hot button flips between "counts-desc" and "counts-asc", e.g.
            // true→"counts-asc" then false→"counts-desc", and reloads from page 1.
            case R.id.id_hot:
                page = 1;
                id_hot.setChecked(true);
                if (!countDesc) {
                    countDesc = true;
                    order = "counts-desc";
                } else {
                    order = "counts-asc";
                    countDesc = false;
                }
                dataList.clear();
                initData();
                gridAdapter.notifyDataSetChanged();
                break;
            // Same toggle for creation time, flipping between "create_time-asc" and
            // "create_time-desc" and reloading from page 1.
            case R.id.id_time:
                page = 1;
                id_time.setChecked(true);
                if (!creatTimeDesc) {
                    creatTimeDesc = true;
                    order = "create_time-desc";
                } else {
                    creatTimeDesc = false;
                    order = "create_time-asc";
                }
                dataList.clear();
                initData();
                gridAdapter.notifyDataSetChanged();
                break;
        }
    }
}
