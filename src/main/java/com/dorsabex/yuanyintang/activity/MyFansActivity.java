/*
 * Shows a paged list of users that is either the signed-in user's follows or their fans, chosen by
 * the "type" intent extra, which is also shown as the title. initView reads the header count from
 * the static SelfZoneActivity.userInfoBean. initData fetches page number page with 20 rows into
 * dataList, and initEvent binds AdapterMyFans to that same list. initEvent also wires refresh,
 * load-more and item click, plus long-press unfollow in follow mode only. dataList is shared by
 * the adapter and every callback, so each reload clears it and resets page to 1 before calling
 * initData, while load-more only increments page so rows are appended.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.AdapterMyFans;
import com.dorsabex.yuanyintang.bean.MyFansBean;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.dorsabex.yuanyintang.view.NoScrollListview;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFansActivity extends BaseActivity{

    /**
     * Every branch compares type with the two title strings using equals, so the "type" extra must
     * be present.
     */
    private String type;
    private TextView tv_guanzhu;
    private PullToRefreshLayout swip;
    private NoScrollListview lv_myfans;
    /**
     * The single backing list handed to AdapterMyFans; rows are added to it in place, and the
     * adapter shows them after notifyDataSetChanged.
     */
    private List<MyFansBean.DataBean> dataList = new ArrayList<>();
    private AdapterMyFans adapterFans;
    /**
     * Sent as "p", starting at 1 and reset to 1 on every reload; load-more increments it, so after
     * two load-mores p=3 is requested with row=20.
     */
    private int page = 1;
    private CommonDialog commonDialog;
    /**
     * Set to 0 for follows and 1 for fans once initData matches type, and left at -1 if type
     * matches neither; initEvent passes whatever value it holds at that moment to AdapterMyFans.
     */
    private int typeInt=-1;
    /**
     * Stays true until the first onPause, which keeps the first onResume from sending a request.
     */
    private boolean isFirst = true;
    private TextView tv_num_guanzhu;
    private LinearLayout fanhui;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_fans;
    }

    @Override
    protected void initView() {
        type = getIntent().getStringExtra("type");
        tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        swip = (PullToRefreshLayout) findViewById(R.id.swip);
        tv_num_guanzhu = (TextView) findViewById(R.id.tv_num_guanzhu);
        lv_myfans = (NoScrollListview) findViewById(R.id.lv_myfans);
        tv_guanzhu.setText(type);
        fanhui = (LinearLayout) findViewById(R.id.fanhui);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The bracketed count comes from the cached profile in SelfZoneActivity, not from this
        // list; if that profile or its data is null, the count view is left unset.
        if (type.equals("我的关注")){
            if (SelfZoneActivity.userInfoBean!=null&&SelfZoneActivity.userInfoBean.getData()!=null){
                tv_num_guanzhu.setText("("+SelfZoneActivity.userInfoBean.getData().getAttention_num()+")");
            }
        }else if (type.equals("我的粉丝")){
            if (SelfZoneActivity.userInfoBean!=null&&SelfZoneActivity.userInfoBean.getData()!=null){
                tv_num_guanzhu.setText("("+SelfZoneActivity.userInfoBean.getData().getFans_num()+")");
            }
        }
    }

    @Override
    protected void initData() {
        // url stays empty when type matches neither title, and typeInt then keeps -1.
        String url = "";
        if (type.equals("我的关注")) {
            url = HttpAdress.BASE_URL + HttpAdress.MY_FOLLOW;
            typeInt=0;
        } else if (type.equals("我的粉丝")) {
            url = HttpAdress.BASE_URL + HttpAdress.MY_FANS;
            typeInt=1;
        }
        // The saved token is sent as the accesstoken header, falling back to the default given
        // here when none is stored.
        GetBuilder builder = OkHttpUtils.get()
                .url(url)
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", "" + page)
                .addParams("row", "20");
        // Connect timeout is 3000 ms; on error both pull states are finished with status 1 and
        // dataList is left unchanged.
        builder.build().connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "onERROR: " + e);

                        swip.loadmoreFinish(1);
                        swip.refreshFinish(1);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);

                            // A "data" value equal to the empty string, or none at all, means this
                            // page has no rows. Load-more is then finished with status 1 and
                            // nothing is appended.
                            if (!object.optString("data").equals("")) {

                                // Integer, Double and Long fields, boxed and primitive alike, go
                                // through the matching Default0 adapter when the response is
                                // mapped onto MyFansBean.
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                        .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                        .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                        .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                        .create();

                                MyFansBean myFansBean = gson.fromJson(response, MyFansBean.class);
                                List<MyFansBean.DataBean> data = myFansBean.getData();
                                // The new page is appended rather than replacing earlier pages; a
                                // refresh depends on onRefresh having already cleared dataList.
                                dataList.addAll(data);
                                // The loaded count is also stored in the static
                                // MainApplication.dataListSize.
                                MainApplication.dataListSize=dataList.size();
                                swip.refreshFinish(0);
                                swip.loadmoreFinish(0);
                                // adapterFans is created in initEvent and notified here after each
                                // appended page.
                                adapterFans.notifyDataSetChanged();
                                findViewById(R.id.rl_loadmore_view).setVisibility(View.GONE);
                            } else {
                                swip.loadmoreFinish(1);
                                swip.refreshFinish(0);
                                findViewById(R.id.rl_loadmore_view).setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A malformed response is only printed; the empty-state check below
                            // still runs on whatever dataList already holds.
                            e.printStackTrace();
                        }
                        // The empty view replaces the list only when no rows at all are loaded, so
                        // an empty later page keeps the earlier rows on screen.
                        if (dataList.size()==0){
                            findViewById(R.id.ll_nothing).setVisibility(View.VISIBLE);
                            lv_myfans.setVisibility(View.GONE);
                        }else{
                            findViewById(R.id.ll_nothing).setVisibility(View.GONE);
                            lv_myfans.setVisibility(View.VISIBLE);
                        }
                    }

                });


    }

    @Override
    protected void initEvent() {
        adapterFans = new AdapterMyFans(this, dataList,typeInt);
        lv_myfans.setAdapter(adapterFans);
        if (type.equals("我的关注")) {
            // Only follow mode offers unfollow; the fans list has no long-press action.
            lv_myfans.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                    commonDialog = new CommonDialog(MyFansActivity.this, "提示", "取消关注", "退出", "确定", new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void btnokClick(View V) {
                            // The POST to FOLLOW sends the pressed row's id as to_id, read through
                            // the final position captured when the dialog was built.
                            OkHttpUtils.post()
                                    .url(HttpAdress.BASE_URL + HttpAdress.FOLLOW)
                                    .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                                    .addParams("to_id", "" + dataList.get(position).getId())
                                    .build().connTimeOut(3000)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.e("GZ", "onResponse: "+e );
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            Log.e("GZ", "onResponse: "+response );
                                            JSONObject object = null;
                                            try {
                                                object = new JSONObject(response);
                                                int code = object.optInt("code");
                                                // The row is dropped only when the server answers
                                                // code 200. The header then shows the size of the
                                                // loaded list.
                                                if (code == 200) {
                                                    dataList.remove(position);
                                                }
                                                // The dialog is dismissed once any parseable answer
                                                // arrives, whatever its code.
                                                commonDialog.dismiss();
                                                adapterFans.notifyDataSetChanged();
                                                tv_num_guanzhu.setText("(" + dataList.size() + ")");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    });
                    commonDialog.show();
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
        }

        lv_myfans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent = new Intent(getApplicationContext(), SelfDetialActivity.class);
                // When the list is empty a tap opens nothing; otherwise the row's id is passed as
                // "uid" to SelfDetialActivity.
                if (dataList.size() > 0) {
                    intent.putExtra("uid", dataList.get(i).getId());
                    startActivity(intent);
                }
            }
        });
        swip.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh discards all loaded rows and starts again at page 1.
                dataList.clear();
                page = 1;
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more asks for the next page, whose rows initData appends to the existing
                // list.
                page++;
                initData();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFirst turns false after the first pause. Every later onResume then clears the list and
        // refetches from page 1.
        isFirst=false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is notified on every resume, including the first, when isFirst is still true
        // and no request is sent.
        adapterFans.notifyDataSetChanged();
        if (!isFirst){
            dataList.clear();
            page = 1;
            initData();
        }
    }


}
