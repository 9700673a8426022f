/*
 * Shows a paged grid of music items that are either published or collected, picked by the "type"
 * intent extra ("publish" or "collection") and scoped by the "uid" extra. getTypeData fills the
 * category row from GET_MUSIC_TAG. The category row, the two sort buttons, pull refresh, load-more
 * and an "updateData" broadcast each change page, typeId, order or dataList and then call
 * initData. initData requests page page with 18 rows, appends the parsed items to dataList and
 * rebuilds the HomeGridAdapter. The broadcast receiver is registered in initEvent and unregistered
 * in onDestroy.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.HomeGridAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.bean.MusicTypeBean;
import com.dorsabex.yuanyintang.utils.HideBotomViewDelayed;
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

public class MyPublishActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_type;
    private NoScrollGridview grid;
    private PullToRefreshLayout swip;

    /**
     * Collects every loaded page; each reload path clears it first, while load-more keeps it.
     */
    private List<MusicListBean.DataBean> dataList = new ArrayList<>();
    private HomeGridAdapter gridAdapter;
    /**
     * The sort key sent to the server; it stays null until a sort button or the order group sets
     * it.
     */
    private String order;
    /**
     * Holds the categories in the same order their titles were inserted into ll_add_music_attr, so
     * a group position indexes straight into it.
     */
    ArrayList<MusicTypeBean.DataBean> musicTypeList = new ArrayList<>();
    private LinearLayout ll_style,horizLL;
    private MultiLineRadioGroup ll_add_music_attr;
    private RadioButton id_hot, id_time;
    /**
     * 0, its initial value, means no category parameter is sent.
     */
    private int typeId;
    private int page=1;
    private RadioGroup rg_order;
    /**
     * An order change sets this true and load-more sets it false; an empty page then clears the
     * grid only in the first case.
     */
    private boolean isClear = false;
    /**
     * Read from the intent with default 0 and sent as the "uid" parameter on every request.
     */
    private int uid;
    /**
     * Both flags start true, so the first press of a sort button switches that key to ascending.
     */
    boolean creatTimeDesc=true;
    boolean countDesc=true;
    @Override
    public int getLayoutId() {
        return R.layout.activity_myfabu;
    }

    @Override
    protected void initView() {
        ll_add_music_attr = (MultiLineRadioGroup) findViewById(R.id.ll_add_music_attr);
        ll_add_music_attr.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
                if (isChecked) {
                    // A newly checked category restarts the list from page 1, filtered by that
                    // category's id.
                    typeId = musicTypeList.get(position).getId();
                    page = 1;
                    dataList.clear();

                    initData();
                } else {
                    // On uncheck no request is made; setItemChecked is called on the same position
                    // instead.
                    ll_add_music_attr.setItemChecked(position);
                }
            }
        });
        // Categories load asynchronously; until they arrive the group has no items and
        // musicTypeList is empty.
        getTypeData();
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        id_hot = (RadioButton)findViewById(R.id.id_hot);
        id_time = (RadioButton)findViewById(R.id.id_time);
        id_hot.setOnClickListener(this);
        id_time.setOnClickListener(this);
        rg_order = (RadioGroup) findViewById(R.id.rg_order);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_type.setText(getIntent().getStringExtra("title"));
        uid = getIntent().getIntExtra("uid", 0);
        swip = (PullToRefreshLayout) findViewById(R.id.swip);
        grid = (NoScrollGridview) findViewById(R.id.grid_myfabu);
        // The grid starts with an adapter over the still-empty list; initData replaces it after
        // each loaded page.
        gridAdapter = new HomeGridAdapter(dataList, dataList.size(), this);
        grid.setAdapter(gridAdapter);
    }
    @Override
    protected void initData() {
        // baseCusTomDialog is shown for the request and dismissed in both callbacks.
        baseCusTomDialog.show();
        String url = "";
        // For a type other than "publish" or "collection", url stays empty.
        if (getIntent().getStringExtra("type").equals("publish")) {
            url = HttpAdress.BASE_URL + HttpAdress.MY_FABU;
        } else if (getIntent().getStringExtra("type").equals("collection")) {
            url = HttpAdress.BASE_URL + HttpAdress.MY_COLLECTION;
        }
        // Each request sends p=page and row=18, so three load-mores after a reset ask for p=4.
        GetBuilder builder = OkHttpUtils.get()
                .url(url)
                .addHeader("accesstoken",MainApplication.sp_token.getString("token", " "))
                .addParams("p",""+page)
                .addParams("row","18")
                .addParams("order",order)
                .addParams("uid", "" + uid);
        Log.e("FABU", "initData: page=="+page);
        // Adds category only once a category is chosen; typeId 7 is sent as category=7.
        if (typeId!=0){
            builder.addParams("category",""+typeId);
        }
        if (order!=null){
            builder.addParams("order",""+order);
        }

        builder.build().connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure both pull states finish with status 1, the footer is handed
                        // to HideBotomViewDelayed and dataList is kept.
                        swip.loadmoreFinish(1);
                        swip.refreshFinish(1);
                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                        baseCusTomDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        baseCusTomDialog.dismiss();
                        Log.e("FABU", "=======: "+response );
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.optString("data").equals("")) {
                                // If data is present but is not an array, nothing is appended and
                                // neither pull state is finished in this branch.
                                JSONArray array = jsonObject.optJSONArray("data");

                                if (array!=null){
                                    for (int i = 0 ;i<array.length();i++){
                                        MusicListBean.DataBean dataBean = new MusicListBean.DataBean();

                                        JSONObject mineObj = (JSONObject) array.get(i);
                                        // Published rows take their id from "id" and collected
                                        // rows from "item_id"; the other fields are read the same
                                        // way in both modes, with optInt giving 0 and optString
                                        // giving "" for missing keys.
                                        if (getIntent().getStringExtra("type").equals("publish")) {
                                            dataBean.setId(mineObj.optInt("id"));
                                        } else {
                                            dataBean.setId(mineObj.optInt("item_id"));
                                        }
                                        dataBean.setCounts(mineObj.optInt("counts"));
                                        dataBean.setTitle(mineObj.optString("title"));
                                        dataBean.setNickname(mineObj.optString("nickname"));
                                        dataBean.setImgpic_link(mineObj.optString("imgpic_link"));
                                        dataBean.setVideo_link(mineObj.optString("video_link"));
                                        dataBean.setUid(mineObj.optInt("uid"));
                                        dataBean.setCollection(mineObj.optInt("collection"));
                                        dataBean.setLyrics(mineObj.optString("lyrics"));
                                        dataList.add(dataBean);
                                    }
                                    // After each page, a new HomeGridAdapter is built over the
                                    // whole list with its current size and set on the grid,
                                    // instead of notifying the old one.
                                    gridAdapter = new HomeGridAdapter(dataList,dataList.size(), MyPublishActivity.this);
                                    grid.setAdapter(gridAdapter);
                                    MainApplication.dataListSize=dataList.size();
                                    // Once rows are added, both refresh and load-more finish with
                                    // status 0.
                                    if (swip!=null){
                                        swip.refreshFinish(0);
                                        swip.loadmoreFinish(0);
                                        HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                                    }
                                }


                            }else{
                                // An empty page after an order change (isClear true) swaps in an
                                // adapter over the cleared list; after load-more the earlier rows
                                // stay. Load-more then finishes with status 1.
                                if (isClear){
                                    dataList.clear();
                                    gridAdapter = new HomeGridAdapter(dataList,dataList.size(), MyPublishActivity.this);
                                    grid.setAdapter(gridAdapter);
                                }
                                swip.refreshFinish(0);
                                swip.loadmoreFinish(1);
                                HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The empty view follows the size of dataList after every response,
                        // including one that failed to parse.
                        if (dataList.size()==0){
                            findViewById(R.id.ll_nothing).setVisibility(View.VISIBLE);
                        }else{
                            findViewById(R.id.ll_nothing).setVisibility(View.GONE);
                        }
                    }
                });
    }
    /**
     * Fetches categories for model_alias=music with a 1000 ms connect timeout; failures are
     * ignored and the category row stays as it was.
     */
    public void getTypeData() {

        OkHttpUtils.get()
                .url(HttpAdress.BASE_URL + HttpAdress.GET_MUSIC_TAG)
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("model_alias", "music")
                .build().connTimeOut(1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray data = object.optJSONArray("data");

                            List<MusicTypeBean.DataBean> list = new ArrayList<>();
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jObj = (JSONObject) data.get(i);
                                    MusicTypeBean.DataBean bean = new MusicTypeBean.DataBean();
                                    bean.setId(jObj.optInt("id"));
                                    bean.setTitle(jObj.optString("title"));
                                    bean.setImgpic(jObj.optString("imgpic"));
                                    bean.setImgpic_link(jObj.optString("imgpic_link"));
                                    list.add(bean);
                                    // Titles are inserted at index i as they are parsed, which
                                    // matches the order of musicTypeList set just below.
                                    ll_add_music_attr.insert(i, bean.getTitle());
                                }
                                // The list is replaced only when data is an array, so a response
                                // without one keeps the previous categories.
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
        // The receiver listens for the "updateData" action; onDestroy unregisters this same
        // instance.
        receiverUP = new updateDataReceiver();
        filterUp = new IntentFilter("updateData");
        registerReceiver(receiverUP,filterUp);
        swip.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                dataList.clear();
                page = 1;
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // isClear is reset so an empty next page keeps the loaded rows, and the footer is
                // shown until the response hides it.
                isClear =false;
                page++;
                initData();
                findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);
            }
        });

        // A change of checked sort button resets page, sets isClear and empties dataList, but
        // sends no request; the fetch comes from onClick, which also sets order again from its own
        // toggle.
        rg_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                page = 1;
                isClear = true;
                switch (checkedId) {
                    case R.id.id_hot:
                        order = "counts-desc";
                        break;

                    case R.id.id_time:
                        order = "create_time-desc";
                        break;

                }
                dataList.clear();
                Log.e("TAG", "onCheckedChanged: "+dataList.size() );

            }


        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class updateDataReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // An "updateData" broadcast reloads from page 1, keeping the current order and
            // category.
            if (intent.getAction().equals("updateData")) {
                dataList.clear();
                page = 1;
                initData();
            }
        }
    }
    /**
     * Both are created in initEvent.
     */
    private updateDataReceiver receiverUP;
    private IntentFilter filterUp;
    @Override
    public void onClick(View v) {
        // Each press of a sort button flips its direction flag and refetches from page 1.
        // countDesc starts true, so the first press on id_hot sends counts-asc, the second
        // counts-desc, and so on; id_time does the same with create_time.
        switch (v.getId()){
            case R.id.id_hot:
                page = 1;
                id_hot.setChecked(true);
                if (!countDesc){
                    countDesc =true;
                    order="counts-desc";
                }else{
                    countDesc=false;
                    order="counts-asc";
                }
                dataList.clear();
                initData();

                break;
            case R.id.id_time:
                page = 1;
                id_time.setChecked(true);
                if (!creatTimeDesc){
                    creatTimeDesc =true;
                    order="create_time-desc";
                }else{
                    creatTimeDesc=false;
                    order="create_time-asc";
                }
                dataList.clear();
                initData();

                gridAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiverUP);

    }
}
