/*
 * Lists the signed-in user's liked songs, paged from the /api/member/collection endpoint, and
 * makes a tapped song the player's current one. Each page is fetched with OkHttpUtils using the
 * saved token. Page 1 replaces the rows, later pages append, and every row is marked as collected.
 * A tap copies the rows into RadioPlayService's static list and shuffle order, sets
 * MainApplication.bean and playList to 1, then broadcasts "myposition". Two receivers, registered
 * in onCreateView and removed in onDestroyView, handle edit mode, the now-playing mark and likes
 * added or removed elsewhere, and the list reloads from page 1 on every onResume.
 */
package com.dorsabex.yuanyintang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.PopLikeAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.HideBotomViewDelayed;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopLikePlayList extends Fragment {
    PullableListView lv_playlist;
    View view;
    List<MusicListBean.DataBean> list = new ArrayList<>();
    /**
     * 1-based page number sent as parameter p; refresh resets it to 1 and load-more raises it
     * before fetching.
     */
    private int page = 1;
    public PopLikeAdapter adapter;
    EditReceiver receiver;
    IntentFilter filter;
    private PullToRefreshLayout swiprefresh;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10086) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    private AddBeanReceiver receiverAdd;
    private IntentFilter filterAdd;
    private boolean isEditing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.play_list_layout, null);
        lv_playlist = (PullableListView) view.findViewById(R.id.lv_playlist);
        swiprefresh = view.findViewById(R.id.swiprefresh);
        adapter = new PopLikeAdapter(list, getActivity(), isEditing);
        lv_playlist.setAdapter(adapter);

        // Registered for the whole view lifetime rather than only while resumed, so likes changed
        // on other screens still update this list while it is paused.
        receiverAdd = new AddBeanReceiver();
        filterAdd = new IntentFilter();
        filterAdd.addAction("addLike");
        filterAdd.addAction("removeLike");
        getActivity().registerReceiver(receiverAdd, filterAdd);

        receiver = new EditReceiver();
        filter = new IntentFilter();
        filter.addAction("editPlayList");
        filter.addAction("currentPlaying");
        getActivity().registerReceiver(receiver, filter);
        //查询喜欢的
        swiprefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                list.clear();
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the request, so onResponse sees a value above 1 and appends
                // instead of clearing.
                page++;
                getData();
            }
        });
        lv_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 1 marks the liked list as the one being played; this fragment's now-playing
                // checks apply only while it holds 1.
                MainApplication.playList = 1;
                RadioPlayService.list.clear();
                RadioPlayService.list.addAll(list);
                RadioPlayService.currentposition = position;
                RadioPlayService.shuffleOrder.clear();
                for (int i = 0; i < list.size(); i++) {
                    RadioPlayService.shuffleOrder.add(i);
                }
                Collections.shuffle(RadioPlayService.shuffleOrder);
                // The chosen bean is stored globally and "myposition" is broadcast; no play intent
                // is sent from here.
                MainApplication.bean = list.get(position);
                Log.e("CCCC", "onItemClick: " + MainApplication.bean.getCollection());
                getActivity().sendBroadcast(new Intent("myposition"));
            }
        });
        return view;
    }

    /**
     * Shows the load-more footer, then requests the page held in page with the saved access token,
     * sending a single space when no token is stored. On success the rows are parsed and appended;
     * on error both the refresh and load-more indicators end as failed.
     */
    private void getData() {
        view.findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);
        String url = HttpAdress.BASE_URL + "/api/member/collection";
        OkHttpUtils.get().url(url)
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", page + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("LIKE", "onError: " + e);
                swiprefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                swiprefresh.refreshFinish(PullToRefreshLayout.FAIL);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("LIKE", "onResponse: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    // A first page replaces the rows, so a reload never shows a song twice.
                    if (page == 1) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty-string or missing "data" means there are no more pages. Load-more
                    // reports FAIL while refresh still reports SUCCEED, so an empty first page is
                    // not shown as a failed refresh.
                    if (!result.optString("data").equals("")) {
                        // optJSONArray returns null when "data" is present but not an array; then
                        // no row is added.
                        JSONArray jsonArray = result.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MusicListBean.DataBean bean = new MusicListBean.DataBean();
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                // Row ids come from item_id; the now-playing checks and the
                                // "currentPlaying" broadcast compare against this value.
                                bean.setId(object.optInt("item_id"));
                                bean.setCounts(object.optInt("counts"));
                                bean.setTitle(object.optString("title"));
                                bean.setNickname(object.optString("nickname"));
                                bean.setImgpic_link(object.optString("imgpic_link"));
                                bean.setVideo_link(object.optString("video_link"));
                                bean.setLyrics(object.optString("lyrics"));
                                // Every song from this endpoint is one the user collected, so the
                                // flag is set to 1 rather than read from the JSON.
                                bean.setCollection(1);
                                bean.setUid(object.optInt("uid"));
                                Log.e("FABU", "=======: " + bean.toString());
                                if (MainApplication.playList == 1&& MainApplication.bean!=null&&bean.getId() == MainApplication.bean.getId()) {
                                    bean.isCurrentPlaying = true;
                                    // the bean is appended next, so its row is the current list size
                                    scrollToCurrMusic(list.size());
                                }
                                list.add(bean);
                                // Updated after each append; a page of 10 rows on top of 20 leaves
                                // it at 30.
                                MainApplication.dataListSize = list.size();
                            }
                            adapter.notifyDataSetChanged();
                            swiprefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                            swiprefresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            view.findViewById(R.id.rl_loadmore_view).setVisibility(View.GONE);
                        }
                    } else {
                        swiprefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                        swiprefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                        // The footer is hidden through HideBotomViewDelayed here, rather than set
                        // to GONE at once as on success.
                        HideBotomViewDelayed.hideView(view.findViewById(R.id.rl_loadmore_view));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing and reloading page 1 on each resume drops rows from load-more pages whenever
        // the fragment returns to the foreground.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers were registered in onCreateView, so removing them here keeps each
        // registration paired with one removal per view.
        getActivity().unregisterReceiver(receiverAdd);
        getActivity().unregisterReceiver(receiver);

    }
    /**
     * Posting queues the scroll behind pending layout, so it runs after the adapter update.
     */
    private void scrollToCurrMusic(final int i) {
        lv_playlist.post(new Runnable() {
            @Override
            public void run() {
                lv_playlist.smoothScrollToPosition(i);
            }
        });
    }

    class EditReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("editPlayList")) {
                Log.e("REC", "收到广播" );
                isEditing = intent.getBooleanExtra("isEdit",false);
                // PopLikeAdapter takes the edit flag when built, so a new adapter over the same
                // list is set to switch modes.
                adapter=new PopLikeAdapter(list,getContext(),isEditing);
                lv_playlist.setAdapter(adapter);
            }else if (intent.getAction().equals("currentPlaying")) {
                Log.e("REC", "收到广播当前播放");
                int playId = intent.getIntExtra("playid",0);
                for (int i = 0; i <list.size() ; i++) {
                    // Marks change only while the liked list is the one playing; otherwise rows
                    // keep their marks but the adapter still refreshes.
                    if (MainApplication.playList == 1) {
                        if (playId == list.get(i).getId()) {
                            list.get(i).isCurrentPlaying = true;
                            scrollToCurrMusic(i);
                        } else {
                            list.get(i).isCurrentPlaying = false;
                        }
                    }

                }
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Keeps the rows in step with likes changed elsewhere. While this list is the one playing,
     * rows are copied from RadioPlayService.list or removed by position, so both keep the same
     * order; otherwise page 1 is fetched again and onResponse clears the old rows.
     */
    class AddBeanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("addLike")) {
                if (MainApplication.playList == 1) {
                    list.clear();
                    // With playList at 1 the player's queue was built from this list, so copying
                    // it back keeps row positions matching the queue.
                    list.addAll(RadioPlayService.list);
                    adapter.notifyDataSetChanged();
                } else {
                    page = 1;
                    getData();
                }
            } else if (action.equals("removeLike")) {
                if (MainApplication.playList == 1) {
                    int position = intent.getIntExtra("position", -1);
                    // A missing position reads -1 and is skipped, as is one at or past the end:
                    // with 3 rows, position 3 is ignored and 2 removes the last.
                    if (position != -1 && list.size() > position) {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    page = 1;
                    getData();
                }
            }
        }
    }
}
