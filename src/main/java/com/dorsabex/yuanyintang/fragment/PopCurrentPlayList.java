/*
 * Shows the player's current queue, loaded through RadioPlayService.getCurrList, and starts
 * playback from a tapped row. A tap copies the shown rows into RadioPlayService's static list and
 * shuffle order before sending a play intent, so the service and this view share one song order. A
 * broadcast receiver switches edit mode, moves the now-playing mark and clears the collection flag
 * on a song. It is live only between onResume and onPause. MainApplication.playList set to 0 marks
 * this list as the one being played, and the now-playing mark is applied only while it holds 0.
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
import android.widget.ListView;

import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.PopListAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.database.DBManager;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopCurrentPlayList extends Fragment {
    private List<MusicListBean.DataBean> list = new ArrayList<>();
    EditReceiver receiver;
    private PullToRefreshLayout swiprefresh;
    private DBManager dbManager;
    ListView lv_playlist;
    View view;
    IntentFilter filter;
    private int page = 1;
    public PopListAdapter adapter;
    /**
     * Passed to each new PopListAdapter at construction, so a change of mode needs a new adapter
     * rather than a refresh.
     */
    private boolean isEditing = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10086) {
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //查询最近播放所有记录
        view = inflater.inflate(R.layout.play_list_layout, null);
        swiprefresh = view.findViewById(R.id.swiprefresh);
        swiprefresh.canPullDown = false;
        getData();
        lv_playlist = view.findViewById(R.id.lv_playlist);
        // The adapter holds the same list object that getData fills, so later edits show after
        // notifyDataSetChanged without a new adapter.
        adapter = new PopListAdapter(list, getActivity(), isEditing, 0);
        lv_playlist.setAdapter(adapter);

        // The filter is built here but registered only in onResume, so broadcasts sent while the
        // fragment is paused are not seen.
        receiver = new EditReceiver();
        filter = new IntentFilter();
        filter.addAction("editPlayList");
        filter.addAction("currentPlaying");
        filter.addAction("uncollect");
        swiprefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                list.clear();
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // No further pages are fetched for this list; the load-more footer is shown and
                // both refresh and load-more finish as failed.
                if (view != null) {
                    view.findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);
                }
                swiprefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                swiprefresh.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
        lv_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 0 records that playback now follows this list, which the now-playing checks in
                // getData and EditReceiver test for.
                MainApplication.playList = 0;
                RadioPlayService.list.clear();
                RadioPlayService.list.addAll(list);
                RadioPlayService.currentposition = position;
                // Rebuilt as the indices 0 to size-1 in random order; with three songs, [0,1,2]
                // may become [2,0,1].
                RadioPlayService.shuffleOrder.clear();
                for (int i = 0; i < list.size(); i++) {
                    RadioPlayService.shuffleOrder.add(i);
                }
                Collections.shuffle(RadioPlayService.shuffleOrder);
                // The tapped bean travels in the intent as a Serializable with action "play",
                // while RadioPlayService.currentposition already points at the same row.
                Intent intent = new Intent(getActivity(), RadioPlayService.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("musicListBean", list.get(position));
                bundle.putString("action", "play");
                intent.putExtras(bundle);
                getActivity().startService(intent);

            }
        });
        return view;

    }

    /**
     * Empties the rows and asks RadioPlayService for its current list. The callback appends them,
     * ends the refresh as succeeded, and, when playList is 0, marks and scrolls to the row whose
     * id equals MainApplication.bean's id.
     */
    private void getData() {
        list.clear();
        Log.e("TAG", MainApplication.sp_token.getBoolean("isLogined", false) + "");
        RadioPlayService.getCurrList(new RadioPlayService.addAllToListCallback() {
            @Override
            public void addAllToList(ArrayList<MusicListBean.DataBean> listForAdd) {
                swiprefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                list.addAll(listForAdd);
                if (MainApplication.bean != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (MainApplication.playList == 0&&list.get(i).getId() == MainApplication.bean.getId()) {
                            list.get(i).isCurrentPlaying = true;
                            scrollToCurrMusic(i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posting to the ListView queues the scroll behind pending layout work, so it runs after the
     * adapter change has been applied.
     */
    private void scrollToCurrMusic(final int i) {
        lv_playlist.post(new Runnable() {
            @Override
            public void run() {
                lv_playlist.smoothScrollToPosition(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver bound only while the
        // fragment is in the foreground; the two calls must stay paired.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Handles the three actions in the filter. Each one edits list in place, or swaps the adapter,
     * and then refreshes the view.
     */
    class EditReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("editPlayList")) {
                Log.e("REC", "收到广播");
                isEditing = intent.getBooleanExtra("isEdit", false);
                // PopListAdapter takes the edit flag when built, so a new adapter over the same
                // list is set to switch modes.
                adapter = new PopListAdapter(list, getContext(), isEditing, 0);
                lv_playlist.setAdapter(adapter);
            } else if (intent.getAction().equals("currentPlaying")) {
                Log.e("REC", "收到广播当前播放");
                // A missing playid reads as 0; when playList is not 0 the loop changes no row, yet
                // the adapter still refreshes.
                int playId = intent.getIntExtra("playid", 0);
                for (int i = 0; i < list.size(); i++) {
                    if (MainApplication.playList == 0) {
                        if (playId == list.get(i).getId()) {
                            list.get(i).isCurrentPlaying = true;
                            scrollToCurrMusic(i);
                        } else {
                            list.get(i).isCurrentPlaying = false;
                        }
                    }
                }
                adapter.notifyDataSetChanged();

            } else if (intent.getAction().equals("uncollect")){

                for (int i = 0; i < list.size(); i++) {
                    // Every row whose id equals the "id" extra has its collection flag set to 0; a
                    // missing extra reads as -1.
                    if (list.get(i).getId() == intent.getIntExtra("id",-1)) {
                        list.get(i).setCollection(0);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
