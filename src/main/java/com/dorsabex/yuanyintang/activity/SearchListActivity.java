/*
 * Shows a paged grid of music search results for the search box text, narrowed by category buttons
 * and sorted by play count or creation time. Each search, category tap, sort tap and pull-down
 * resets page to 1 and clears the shared dataList before calling search, while load-more raises
 * page and appends. A successful search also calls getTypeData, which rebuilds the category
 * buttons from the server and checks the one whose id equals typeId. page, typeId, order and
 * dataList are shared between the UI handlers and the asynchronous request callbacks.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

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
import com.dorsabex.yuanyintang.utils.NetConnectedUtils;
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

/**
 * OnClickListener is implemented only for the two sort buttons; onClick switches on their ids and
 * ignores any other view.
 */
public class SearchListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout swip_refresh;
    private HomeGridAdapter gridAdapter;
    /**
     * The same list object is handed to every HomeGridAdapter made here. Callbacks only append to
     * it, so after load-more the rows of page N follow those of earlier pages.
     */
    private List<MusicListBean.DataBean> dataList = new ArrayList<MusicListBean.DataBean>();
    private NoScrollGridview grid;
    private LinearLayout ll_search;
    private EditText et_search;
    private RadioButton id_hot;
    private RadioButton id_time;
    private RadioGroup rg_order;
    /**
     * Category filter sent as "category"; 0 means no filter. It is also the value when the intent
     * has no "category" extra and after a search-button tap.
     */
    private int typeId;
    private MultiLineRadioGroup ll_add_music_attr;
    int currTypePosition;
    /**
     * Kept in the same order as the buttons in ll_add_music_attr, so onItemChecked uses a button
     * index directly as a list index.
     */
    ArrayList<MusicTypeBean.DataBean> musicTypeList = new ArrayList<>();
    /**
     * Sort key sent as "order" only when not null; the values set here are "counts-desc",
     * "counts-asc", "create_time-desc" and "create_time-asc".
     */
    private String order;
    /**
     * One-based page number sent as "p"; every request asks for 18 rows per page.
     */
    private int page = 1;
    // 是否逆序
    boolean creatTimeDesc = true;
    /**
     * Both flags start true, so the first tap on either sort button requests the ascending order;
     * see onClick.
     */
    boolean countDesc = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_list;
    }

    @Override
    protected void initView() {
        ll_add_music_attr = (MultiLineRadioGroup) findViewById(R.id.ll_add_music_attr);
        ll_add_music_attr.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int index, boolean isChecked) {
                // A newly checked category restarts from page 1 with an empty list before
                // searching, and the adapter is notified at once so the old rows vanish before the
                // response arrives.
                if (isChecked) {
                    typeId = musicTypeList.get(index).getId();
                    page=1;
                    dataList.clear();
                    search();
                    gridAdapter.notifyDataSetChanged();
                } else {
                    // An uncheck event checks the same index again, so tapping the selected
                    // category does not leave it cleared.
                    ll_add_music_attr.setItemChecked(index);
                }
            }
        });

        id_hot = (RadioButton) findViewById(R.id.id_hot);
        id_time = (RadioButton) findViewById(R.id.id_time);
        id_hot.setOnClickListener(this);
        id_time.setOnClickListener(this);
        // Resets the global count that the success callbacks later set to dataList.size().
        MainApplication.dataListSize = 0;

        // typeId is read when the response is handled, not at this call, so the button matching
        // the intent's category can be checked even though typeId is assigned further down.
        getTypeData();
        rg_order = (RadioGroup) findViewById(R.id.rg_order);
        swip_refresh = (PullToRefreshLayout) findViewById(R.id.swip_refresh);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        et_search = (EditText) findViewById(R.id.et_search);
        typeId = getIntent().getIntExtra("category", 0);
        Log.e("LIST", "收到的的" + typeId);
        order = getIntent().getStringExtra("order");
        grid = (NoScrollGridview) findViewById(R.id.grid_myfabu);
        // This adapter is not set on the grid here; search's success branch sets one, replacing
        // this instance with one that also carries the search text.
        gridAdapter = new HomeGridAdapter(dataList, 3, this);
    }

    @Override
    protected void initData() {
        search();
    }

    public void getTypeData() {
        // Requests the category list with a 1000 ms connect timeout; a failure is ignored, leaving
        // the current buttons and musicTypeList as they were.
        OkHttpUtils
                .get()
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
                            JSONObject jsObj = new JSONObject(response);
                            JSONArray array = jsObj.optJSONArray("data");
                            List<MusicTypeBean.DataBean> list = new ArrayList<MusicTypeBean.DataBean>();
                            if (array != null) {
                                // Buttons are removed and inserted again in array order, so button
                                // i matches list entry i once musicTypeList is replaced below.
                                ll_add_music_attr.removeAllViews();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject) array.get(i);
                                    MusicTypeBean.DataBean mubean = new MusicTypeBean.DataBean();
                                    mubean.setId(object.optInt("id"));
                                    mubean.setTitle(object.optString("title"));
                                    mubean.setImgpic(object.optString("imgpic"));
                                    mubean.setImgpic_link(object.optString("imgpic_link"));
                                    list.add(mubean);
                                    ll_add_music_attr.insert(i, object.optString("title"));
                                    // Example: with typeId 5 and categories with ids 3, 5 and 8,
                                    // the button at index 1 is checked.
                                    if(mubean.getId()==typeId){
                                        ll_add_music_attr.setItemChecked(i);
                                    }
                                }
                                // musicTypeList is replaced only when "data" is an array;
                                // otherwise it keeps what it held.
                                musicTypeList.clear();
                                musicTypeList.addAll(list);
                                Log.e("MT", "onResponse: "+musicTypeList.size() );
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
                // The on-screen back button only finishes when the intent has a "tohome" extra;
                // otherwise it opens SearchMyRadioActivity first. The hardware back key in
                // onKeyDown always takes the second path.
                if (getIntent().getStringExtra("tohome") != null) {
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), SearchMyRadioActivity.class));
                    finish();
                }

            }
        });
        // An incoming order only sets which sort button looks checked; countDesc and creatTimeDesc
        // stay true, so the first tap after arriving with "counts-desc" requests "counts-asc".
        if (order != null) {
            if (order.equals("counts-desc")) {
                RadioButton sortButton = (RadioButton) findViewById(R.id.id_hot);
                sortButton.setChecked(true);
                sortButton = (RadioButton) findViewById(R.id.id_time);
                sortButton.setChecked(false);
            } else if (order.equals("create_time-desc")) {
                RadioButton sortButton = (RadioButton) findViewById(R.id.id_time);
                sortButton.setChecked(true);
                sortButton = (RadioButton) findViewById(R.id.id_hot);
                sortButton.setChecked(false);
            }
        }
        // A "title" extra fills the search box that search reads its text from.
        if (getIntent().getStringExtra("title") != null) {
            et_search.setText(getIntent().getStringExtra("title"));
            dataList.clear();
        }
        //点击搜索列表
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search-button tap drops category, sort and paging so the query runs on the
                // text alone. The sort direction flags are not reset, and the trimmed text goes
                // into search history after the request is started.
                dataList.clear();
                typeId = 0;
                order = null;
                page = 1;
                RadioButton sortButton = (RadioButton) findViewById(R.id.id_hot);
                sortButton.setChecked(false);
                sortButton = (RadioButton) findViewById(R.id.id_time);
                sortButton.setChecked(false);
                search();
                dbManager.addSearchHistory(et_search.getText().toString().trim());
            }
        });
        swip_refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                //下拉刷新
                page = 1;
                // Pull-down starts again from page 1. The dialog is shown only under the same
                // conditions under which search sends a request, and the request callbacks dismiss
                // it.
                dataList.clear();
                initData();
                if (!TextUtils.isEmpty(et_search.getText().toString().trim()) && NetConnectedUtils.isNetConnected(getApplicationContext())) {
                    baseCusTomDialog.show();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 上拉加载更多
                page += 1;
                // Load-more asks for the next page; its rows are appended to dataList rather than
                // replacing it.
                initData();
                findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the search only with a network connection and non-empty trimmed text. In each other
     * case it ends refresh and load-more with status 1, the status also used on failure, and shows
     * a toast only when offline.
     */
    private void search() {
        if (NetConnectedUtils.isNetConnected(getApplicationContext())) {
            if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                // musicTypeList is kept, matching the buttons, until getTypeData answers. That
                // request is started from this request's success callback.
                GetBuilder builder = OkHttpUtils
                        .get()
                        .url(HttpAdress.BASE_URL + "/api/Com/searchs")
                        .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                        .addParams("p", page + "")
                        .addParams("row", 18 + "");
                // trim() returns a non-null String, so "title" is sent on every request.
                if (et_search.getText().toString().trim() != null)
                    builder.addParams("title", et_search.getText().toString().trim());
                // Example: typeId 0 and order null send only p, row and title; after one tap on
                // the hot button "order=counts-asc" is added as well.
                if (typeId != 0)
                    builder.addParams("category", typeId + "");
                if (order != null)
                    builder.addParams("order", order);
                builder.build()
                        .connTimeOut(3000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure dataList is left untouched; both pull states end with
                                // status 1, the load-more footer is hidden and a server-error
                                // toast is shown.
                                baseCusTomDialog.dismiss();
                                Log.e("TAG", "搜索: " + e);
                                if (swip_refresh != null) {
                                    swip_refresh.refreshFinish(1);
                                    swip_refresh.loadmoreFinish(1);
                                }
                                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                                Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                baseCusTomDialog.dismiss();
                                // Every successful search fetches the categories again, so the
                                // buttons are rebuilt and checked against the current typeId.
                                getTypeData();
                                Log.e("TAG", "搜索: " + response);
                                // The registered adapters handle Gson's reading of Integer, Long
                                // and Double fields, both boxed and primitive.
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                        .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                        .create();
                                try {
                                    // A "data" value that is no array (an empty string, or none)
                                    // is treated as no rows; only an array is parsed with Gson as
                                    // the list, and the empty case ends load-more.
                                    if (new JSONObject(response).optJSONArray("data") != null) {
                                        MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);
                                        List<MusicListBean.DataBean> data = musicListBean.getData();
                                        dataList.addAll(data);
                                        // The empty view is shown here only when the whole list is
                                        // empty, which on page 1 means the query matched nothing.
                                        if (dataList.size() == 0) {
                                            findViewById(R.id.ll_nothing).setVisibility(View.VISIBLE);
                                        }
                                        MainApplication.dataListSize = dataList.size();
                                        swip_refresh.refreshFinish(0);
                                        swip_refresh.loadmoreFinish(0);
                                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                                        // With an empty box the existing adapter is only notified;
                                        // otherwise a new adapter carrying the trimmed text is
                                        // built and set on the grid.
                                        if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                                            gridAdapter.notifyDataSetChanged();
                                        } else {
                                            gridAdapter = new HomeGridAdapter(dataList, 3, SearchListActivity.this, et_search.getText().toString().trim());
                                            grid.setAdapter(gridAdapter);
                                        }
                                    } else {
                                        // A response without a "data" array ends both pull states
                                        // with status 1, as a failure does, and leaves dataList
                                        // unchanged.
                                        swip_refresh.refreshFinish(1);
                                        swip_refresh.loadmoreFinish(1);
                                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Runs after either branch, and also after a JSONException, so the
                                // empty view matches dataList even when parsing stopped early.
                                if (dataList.size() == 0) {
                                    findViewById(R.id.ll_nothing).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.ll_nothing).setVisibility(View.GONE);
                                }
                            }
                        });
            } else {
                // With a connection but empty text no request is made. The pull indicators still
                // end, so a pull-down or load-more on an empty box does not keep spinning.
                swip_refresh.refreshFinish(1);
                swip_refresh.loadmoreFinish(1);
            }
        } else {
            Toast.makeText(getApplicationContext(), "没有网络连接", Toast.LENGTH_SHORT).show();
            swip_refresh.refreshFinish(1);
            swip_refresh.loadmoreFinish(1);
        }
    }

    /**
     * Loads one page of the music list in the given order, with no title or category, and appends
     * it to dataList. Pull states end as in search, but this method neither dismisses the dialog
     * nor shows a toast.
     */
    private void getHotMusic(String order) {
        OkHttpUtils
                .get()
                .url(HttpAdress.BASE_URL + "/api/music")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", page + "")
                .addParams("row", 18 + "")
                .addParams("order", order)
                .build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swip_refresh.refreshFinish(1);
                        swip_refresh.loadmoreFinish(1);
                        Log.e("LIST", "onError: " + e);
                        Log.e("LIST", e + "");
                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("LIST", response);
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();
                        try {
                            // Same check as in search: only a "data" array is parsed into rows;
                            // anything else ends both pull states with status 1.
                            if (new JSONObject(response).optJSONArray("data") != null) {
                                MusicListBean musicListBean = gson.fromJson(response, MusicListBean.class);
                                List<MusicListBean.DataBean> data = musicListBean.getData();
                                dataList.addAll(data);
                                Log.e("TAG", "onResponse: " + dataList.size());
                                MainApplication.dataListSize = dataList.size();
                                swip_refresh.refreshFinish(0);
                                swip_refresh.loadmoreFinish(0);
                                // Unlike search, this only notifies the current adapter and never
                                // sets one on the grid.
                                gridAdapter.notifyDataSetChanged();
                                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                            } else {
                                swip_refresh.refreshFinish(1);
                                swip_refresh.loadmoreFinish(1);
                                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
    public void onClick(View v) {
        // Each sort button toggles direction on repeated taps. With countDesc true, a tap sets
        // "counts-asc" and countDesc false; the next tap sets "counts-desc". The two flags are
        // separate, so switching buttons keeps each button's last direction.
        switch (v.getId()) {
            case R.id.id_hot:
                page = 1;
                id_hot.setChecked(true);
                if (!countDesc) {
                    countDesc = true;
                    order = "counts-desc";
                } else {
                    countDesc = false;
                    order = "counts-asc";
                }
                // The list is cleared and the adapter notified even when no search runs, so the
                // grid is left empty when the box is empty.
                dataList.clear();
                // This test uses the untrimmed text, so whitespace-only input passes here; search
                // then rejects it after trimming and ends the pull states with status 1.
                if (!TextUtils.isEmpty(et_search.getText().toString()))
                    search();
                gridAdapter.notifyDataSetChanged();
                break;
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
                if (!TextUtils.isEmpty(et_search.getText().toString()))
                    search();
                gridAdapter.notifyDataSetChanged();
                break;
        }
    }

    //点击手机返回键回到搜索页并销毁该页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the ACTION_DOWN event of the back key is handled here. Returning true consumes it,
        // so super.onKeyDown does not run for that event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(getApplicationContext(), SearchMyRadioActivity.class));
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
