/*
 * Shows a paged feed of circle posts below an image banner, inside a pull-to-refresh layout.
 * onCreateView builds the list, then initView binds the views, initData fetches the banner and
 * page 1 when the network is up, and initEvent registers a broadcast receiver and the refresh and
 * load-more listener. Pull-down resets pageLoad to 1 and reloads, while pull-up raises pageLoad
 * and appends the next 20-row page to shuoshuoBeanList. The publish button or an "autorefresh"
 * broadcast sets needRefresh, and onResume then reloads once. The receiver registered in initEvent
 * is unregistered in onDestroy.
 */
package com.dorsabex.yuanyintang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.PublishActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.activity.WebViewActivity;
import com.dorsabex.yuanyintang.adapter.RecyclerCircleAdapter;
import com.dorsabex.yuanyintang.bean.BannerBean;
import com.dorsabex.yuanyintang.bean.Bean_shuoshuo;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.GlideImageLoader;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.NetConnectedUtils;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.yyydjk.library.BannerLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCircle extends Fragment {

    /**
     * Inflated root of the fragment; initView looks up every child view from it, so it must be
     * assigned before initView runs.
     */
    View view;
    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private DataUpdateReceiver dataUpdateReceiver;
    private IntentFilter filterBroadcast;
    private ImageView ll_fabuquanzi;
    private PullToRefreshLayout swip_refresh;

    /**
     * The same list object is handed to the adapter in onCreateView and is only cleared and
     * appended in place, never reassigned, so adapter.notifyDataSetChanged sees each change.
     */
    private List<Bean_shuoshuo.DataBean> shuoshuoBeanList = new ArrayList<>();
    private RecyclerCircleAdapter adapter;
    private int pageLoad = 1;//设置分页默认为1，每次上拉获取下一页数据值累加
    /**
     * Set by the publish button when the user is logged in and by an "autorefresh" broadcast, and
     * consumed and cleared in onResume.
     */
    public boolean needRefresh = false;
    private BannerLayout bannerLayout;
    /**
     * Replaced as a whole on each banner response with data in it; banner click positions index
     * into this list.
     */
    private List<BannerBean.DataBean> mAdDatas = new ArrayList<>();
    /**
     * Image links built in the same order as mAdDatas, so banner item i and mAdDatas entry i
     * describe the same banner.
     */
    private ArrayList<String> Address = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_circle_recycler, container, false);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recycler.setLayoutManager(linearLayoutManager);
        // The adapter gets shuoshuoBeanList by reference, so later clear and addAll calls change
        // what it shows.
        adapter = new RecyclerCircleAdapter(shuoshuoBeanList, getActivity(), false);
        adapter.openLoadAnimation();
        recycler.setAdapter(adapter);
        recycler.setFocusable(false);
        recycler.setHasFixedSize(true);

        // initView must run first, because initData's offline branch and initEvent's listener both
        // use swip_refresh, which initView assigns.
        initView();
        initData();
        initEvent();
        return view;
    }

    /**
     * Always requests page 1, not pageLoad; the refresh listener and onResume reset pageLoad to 1
     * before calling this so the two agree. The list is cleared before the request, so it stays
     * empty until the response arrives.
     */
    private void initData() {
        if (NetConnectedUtils.isNetConnected(getActivity())) {
            initBannerData();
            shuoshuoBeanList.clear();
            initQuanziData(1);
        } else {
            Toast.makeText(getActivity(), "请检查网络连接~~~", Toast.LENGTH_SHORT).show();
            swip_refresh.refreshFinish(PullToRefreshLayout.FAIL);
        }
    }


    /**
     * Both actions are delivered to the receiver, but only "autorefresh" changes any state.
     */
    private void initEvent() {
        dataUpdateReceiver = new DataUpdateReceiver();
        filterBroadcast = new IntentFilter();
        filterBroadcast.addAction("circleDataUpdate");
        filterBroadcast.addAction("autorefresh");
        getActivity().registerReceiver(dataUpdateReceiver, filterBroadcast);


        swip_refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                pageLoad = 1;
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: after a refresh pageLoad is 1, so the first pull-up makes it 2 and
                // requests p=2, whose rows are appended after the first 20.
                pageLoad++;
                Log.e("LDM", "onLoadMore: " + pageLoad);
                initQuanziData(pageLoad);
            }
        });


    }

    /**
     * Sets the banner's image loader, image links and click listener again on each banner
     * response.
     */
    private void setPager() {
        if (Address != null) {
            bannerLayout.setImageLoader(new GlideImageLoader());
            bannerLayout.setViewUrls(Address);
            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // The analytics event is sent on every banner click, even when the item has an
                    // empty link and nothing opens.
                    MobclickAgent.onEvent(getActivity(), "circlebanner");
                    // Only items with a non-empty app_url open anything: type 1 opens the link in
                    // a web view, type 2 opens a music detail and type 3 a user page, and any
                    // other type does nothing.
                    if (mAdDatas.get(position).getApp_url().length() > 0) {
                        Log.e("TAG", "onClick: " + mAdDatas.get(position).getApp_url());
                        if (mAdDatas.get(position).getApp_type() == 1) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", mAdDatas.get(position).getApp_url());
                            getActivity().startActivity(intent);

                        } else if (mAdDatas.get(position).getApp_type() == 2) {
                            Intent intent = new Intent(getActivity(), MusicDetialActivity.class);
                            // For types 2 and 3, app_url must hold a decimal integer, since it
                            // goes through Integer.parseInt.
                            intent.putExtra("id", Integer.parseInt(mAdDatas.get(position).getApp_url()));
                            getActivity().startActivity(intent);
                        } else if (mAdDatas.get(position).getApp_type() == 3) {
                            Intent intent = new Intent(getActivity(), SelfDetialActivity.class);
                            intent.putExtra("uid", Integer.parseInt(mAdDatas.get(position).getApp_url()));
                            Log.e("RNM", "UID: " + mAdDatas.get(position).getApp_url());
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
        }
    }


    /**
     * The publish button reads the "isLogined" flag from the user preferences; a logged-in user
     * goes to the publish screen with needRefresh set, so the feed reloads from page 1 on return,
     * while others go to the sign-in screen without it.
     */
    private void initView() {
        bannerLayout = (BannerLayout) view.findViewById(R.id.banner);

        swip_refresh = (PullToRefreshLayout) view.findViewById(R.id.swip_refresh);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        ll_fabuquanzi = (ImageView) view.findViewById(R.id.ll_fabuquanzi);
        ll_fabuquanzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    needRefresh = true;
                    startActivity(new Intent(getActivity(), PublishActivity.class));
                    getActivity().overridePendingTransition(0,0);    ///界面切换无动画效果
                } else {
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    getActivity().overridePendingTransition(0,0);    ///界面切换无动画效果
                }
            }
        });
    }

    /**
     * Sends a GET to /api/circle with the stored token as the accesstoken header (a single space
     * when none is stored), page number p, 20 rows and a 3000 ms connect timeout, and appends the
     * returned rows.
     */
    private void initQuanziData(int page) {
        OkHttpUtils.get()
                .url(HttpAdress.BASE_URL + "/api/circle")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", "" + page)
                .addParams("row", "20")
                .build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Load-more is finished with FAIL on a failed request and on an empty page,
                        // and with SUCCEED on a successful one. A failed request also ends a refresh.
                        swip_refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                        swip_refresh.refreshFinish(PullToRefreshLayout.FAIL);
                        Log.e("QZ", "onError:" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Both finish calls are made before parsing, so the refresh or load-more
                        // indicator stops even if the body later fails to parse.
                        swip_refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        swip_refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                        Log.e("LDM", "=========" + response);
                        // The same Gson setup, with numeric type adapters for the boxed and
                        // primitive int, double and long types, is built again in initBannerData.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())    //自动解析空字符
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())    //自动解析空字符
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();
                        try {
                            JSONObject object = new JSONObject(response);
                            // The server sends "data" as an empty string when there are no rows.
                            // Only then, or when "data" is missing, is the list parse skipped and
                            // load-more finished with FAIL; any other value is parsed as a
                            // Bean_shuoshuo list.
                            if (!object.optString("data").equals("")) {

                                // Rows are appended rather than replacing the list; page 1 shows
                                // only fresh rows because initData cleared the list before the
                                // request.
                                Bean_shuoshuo bean_shuoshuo = gson.fromJson(response, Bean_shuoshuo.class);
                                List<Bean_shuoshuo.DataBean> data = bean_shuoshuo.getData();
                                shuoshuoBeanList.addAll(data);
                                // Publishes the total number of loaded rows to the application
                                // class after every successful page.
                                MainApplication.dataListSize = shuoshuoBeanList.size();
                                adapter.notifyDataSetChanged();
                            } else {
                                swip_refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Requests the circle banners with place=circle and type=1 through HandleResponseUtils; a
     * failure calls doError, which does nothing and leaves the current banner in place.
     */
    private void initBannerData() {
        HttpParams params = new HttpParams();
        params.put("place", "circle");
        params.put("type", "1");

        HandleResponseUtils.handleResponse("get", getContext(), HttpAdress.BASE_URL + "/api/com/banner", params, new HandleResponseUtils.DoNext() {
            @Override
            public void doNext(String response, final Headers headers) {

                // Both this banner callback and the list response end the refresh, so the
                // indicator stops at whichever response comes back first.
                if (swip_refresh != null) {
                    swip_refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                Log.e("BAN", "onResponse: " + response);
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())    //自动解析空字符
                        .registerTypeAdapter(int.class, new IntegerDefault0Adapter())    //自动解析空字符
                        .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                        .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                        .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                        .registerTypeAdapter(long.class, new LongDefault0Adapter())
                        .create();

                try {
                    JSONObject object = new JSONObject(response);
                    // An empty or missing "data" value leaves the previous banner items and image
                    // links untouched.
                    if (!object.optString("data").equals("")) {
                        BannerBean bannerBean = gson.fromJson(response, BannerBean.class);
                        mAdDatas = bannerBean.getData();
                        // Address is cleared before the rebuild, so after a refresh it holds only
                        // the new links and stays aligned with mAdDatas.
                        Address.clear();
                        for (int i = 0; i < mAdDatas.size(); i++) {
                            String address = mAdDatas.get(i).getImgpic_link();
                            Address.add(address);
                            Log.e("BANNER", "onResponse: " + address);
                        }
                        setPager();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doError() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The view is made focusable again here after onCreateView set it to false.
        recycler.setFocusable(true);
        // The reload runs once per request, from page 1, and the flag is cleared so later resumes
        // do not fetch again.
        if (needRefresh) {
            pageLoad = 1;
            initData();
            needRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Undoes the registration made in initEvent on the same activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(dataUpdateReceiver);
        if (adapter != null) {
            // The adapter registered its receiver on this activity and it is unregistered here.
            // IllegalArgumentException, which Android throws for a receiver that is not
            // registered, is ignored, and any other error propagates.
            if (adapter.dataUpdateReceiver != null) {
                try {
                    getActivity().unregisterReceiver(adapter.dataUpdateReceiver);
                } catch (IllegalArgumentException e) {
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Receives both actions registered in initEvent; the reload is not run here but waits for the
     * next onResume, which checks needRefresh.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            intent.getExtras();
            // The action is never null here, because the filter only delivers the two named
            // actions.
            if (action.equals("autorefresh")) {
                needRefresh = true;
            }
        }
    }
}
