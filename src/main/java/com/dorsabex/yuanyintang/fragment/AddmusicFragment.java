/*
 * Shows a list of music tracks inside AddMusicActivity, fetched from one of two endpoints chosen
 * by the listType argument. Each fetch sends the stored access token with a page number and a
 * fixed row count. It parses the JSON data array into MusicListBean.DataBean rows appended to a
 * list shared with PopListAdapter, then redraws. Tapping a row stores its bean in the activity's
 * resultBean and recolors the visible rows so the chosen one stands out. The list and page counter
 * are reset and fetched again on pull-to-refresh, on resume and when the fragment is hidden while
 * resumed.
 */
package com.dorsabex.yuanyintang.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.AddMusicActivity;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加音乐的页面
 */
public class AddmusicFragment extends Fragment{

    ListView lv_playlist;
    private PullToRefreshLayout swiprefresh;
    View view;
    AddMusicActivity activity;
    /**
     * The same list instance is handed to PopListAdapter, so clearing or adding here changes what
     * the adapter shows after notifyDataSetChanged.
     */
    List<MusicListBean.DataBean> list = new ArrayList<>();
    PopListAdapter adapter;
    /**
     * Page number sent as parameter p; starts at 1 and only load-more on the liked list moves it
     * forward.
     */
    private int page=1;
    private int listType;//0是当前列表 1是喜欢列表
    private int numPerPage;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.play_list_layout, null);
        swiprefresh = (PullToRefreshLayout) view.findViewById(R.id.swiprefresh);
        // The fragment must be created with an arguments Bundle holding listType; getArguments
        // returns null otherwise and this line throws.
        listType = getArguments().getInt("listType");
        if (listType == 0){
            // With both gestures off, the current list is loaded only by onResume and by
            // setUserVisibleHint.
            swiprefresh.canPullUp = false;
            swiprefresh.canPullDown = false;
        }
        lv_playlist = (ListView) view.findViewById(R.id.lv_playlist);
        adapter = new PopListAdapter(list, getActivity());
        lv_playlist.setAdapter(adapter);
        // The host must be an AddMusicActivity or this cast throws ClassCastException.
        activity = (AddMusicActivity) getActivity();
        numPerPage = lv_playlist.getLastVisiblePosition() - lv_playlist.getFirstVisiblePosition() + 1;
        lv_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions map straight to list indices because the ListView has no header
                // views.
                activity.resultBean = list.get(position);
                for (int i=0;i<list.size();i++){
                    // getChildAt indexes only the child views on screen, so indices past the
                    // visible rows return null and are skipped by the check below.
                    LinearLayout linearLayout = (LinearLayout)parent.getChildAt(i);
                    if (null != linearLayout){
                        ((TextView)linearLayout.findViewById(R.id.tv_add_music_songname)).setTextColor(Color.parseColor("#000000"));
                        ((TextView)linearLayout.findViewById(R.id.tv_add_music_singer)).setTextColor(Color.parseColor("#333333"));
                        ((TextView)linearLayout.findViewById(R.id.tv_add_dev)).setTextColor(Color.parseColor("#333333"));
                    }

                }
                ((TextView)view.findViewById(R.id.tv_add_music_songname)).setTextColor(Color.parseColor("#f65f6c"));
                ((TextView)view.findViewById(R.id.tv_add_music_singer)).setTextColor(Color.parseColor("#f65f6c"));
                ((TextView)view.findViewById(R.id.tv_add_dev)).setTextColor(Color.parseColor("#f65f6c"));
            }
        });

        swiprefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                list.clear();
                // Refresh starts over from page 1, so the cleared list is rebuilt from the first
                // page.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (view!=null){
                    view.findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);
                }
                // Only the liked list pages. The current list ends load-more at once with status
                // FAIL.
                if (listType==1){
                    page++;
                    getData();
                }else {
                    swiprefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
        return view;
    }

    private void getData(){
        // Reads the same value as the listType field; any value other than 0 or 1 makes no
        // request.
        int type = getArguments().getInt("listType");
        String likeUrl = HttpAdress.BASE_URL + "/api/member/collection";//喜欢
        String playListUrl = HttpAdress.BASE_URL + "/api/music/playlist";//当前列表
        if (type == 0){
            getMusicData(playListUrl, page, type);
        }else if (type == 1){
            getMusicData(likeUrl, page, type);
        }
    }

    public void getMusicData(String url, int p, int listType){
        if (view!=null){
            view.findViewById(R.id.rl_loadmore_view).setVisibility(View.VISIBLE);
        }
        // The loading view is shown before every request, including refresh and the first fetch.
        OkHttpUtils.get()
                .url(url)
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", p+"")
                .addParams("row", "33")
                .build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "onError: "+e );
                        // Both indicators are finished with FAIL so neither spinner is left
                        // running after a failed request.
                        swiprefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                        swiprefresh.refreshFinish(PullToRefreshLayout.FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "onResponse: "+ response);
                        try {
                            // If the response is not valid JSON, the JSONException is only
                            // printed. The refresh and load-more states and the loading view then
                            // stay as they were.
                            JSONObject result = new JSONObject(response);

                            // A "data" value that is an empty string or missing means there is
                            // nothing more to load. Load-more finishes with FAIL and refresh with SUCCEED.
                            if (!result.optString("data").equals("")) {
                                // optJSONArray gives null when data is present but not an array,
                                // and then no row is added and nothing is finished.
                                JSONArray jsonArray = result.optJSONArray("data");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        MusicListBean.DataBean bean = new MusicListBean.DataBean();
                                        JSONObject object = (JSONObject) jsonArray.get(i);
                                        // The listType parameter shadows the field here.
                                        // Current-list rows take their id from "id" while liked
                                        // rows take it from "item_id".
                                        if (listType == 0){
                                            bean.setId(object.optInt("id"));
                                        }else {
                                            bean.setId(object.optInt("item_id"));
                                        }
                                        // Missing keys yield 0 from optInt and an empty string
                                        // from optString, so a partial row is still added.
                                        bean.setCounts(object.optInt("counts"));
                                        bean.setTitle(object.optString("title"));
                                        bean.setNickname(object.optString("nickname"));
                                        bean.setImgpic_link(object.optString("imgpic_link"));
                                        bean.setVideo_link(object.optString("video_link"));
                                        bean.setUid(object.optInt("uid"));
                                        Log.e("FABU", "=======: "+bean.toString());
                                        // Rows accumulate across pages until a refresh, a
                                        // resume or a visibility change clears the list.
                                        list.add(bean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Both indicators are finished with SUCCEED whichever gesture
                                    // started the request, which is harmless for the one not
                                    // running.
                                    swiprefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    swiprefresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    view.findViewById(R.id.rl_loadmore_view).setVisibility(View.GONE);
                                }

                            }else {
                                swiprefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                                swiprefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                                view.findViewById(R.id.rl_loadmore_view).setVisibility(View.GONE);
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
        // Every resume discards loaded pages and fetches page 1 again, so returning to the screen
        // always shows the first 33 rows only.
        list.clear();
        page=1;
        // Notifies before fetching so the emptied list is drawn while the request is pending.
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is cleared and fetched again from page 1 when the fragment stops being visible,
        // not when it becomes visible. Before the fragment first resumes, onResume does the first
        // fetch.
        if (!isVisibleToUser && isResumed()){
            list.clear();
            page=1;
            adapter.notifyDataSetChanged();
            getData();
        }
    }

    /**
     * Renders the fragment's rows as song title and singer nickname, reading the shared list
     * directly.
     */
    class PopListAdapter extends BaseAdapter {
        private Context context;
        private List<MusicListBean.DataBean> listBeen;
        private LayoutInflater inflater;

        public PopListAdapter(List<MusicListBean.DataBean> listBeen, Context context) {
            this.listBeen = listBeen;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return listBeen == null ? 0 : listBeen.size();
        }

        @Override
        public Object getItem(int i) {
            // Always null; the item click handler reads the fragment's list directly and does not
            // use getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // convertView is ignored and a new row is inflated on every call, so no view state
            // carries over between rows.
            convertView = inflater.inflate(R.layout.item_add_music_listview, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_songName = (TextView) convertView.findViewById(R.id.tv_add_music_songname);
            holder.tv_singer = (TextView) convertView.findViewById(R.id.tv_add_music_singer);
            holder.ll_addmusic = (LinearLayout) convertView.findViewById(R.id.ll_addmusic);
            convertView.setTag(holder);
            holder.tv_singer.setText(listBeen.get(i).getNickname());
            holder.tv_songName.setText(listBeen.get(i).getTitle());
            // This second setTag replaces the holder set above, so the row view ends up tagged
            // with its Integer position.
            convertView.setTag(i);
            return convertView;
        }

        /**
         * Lives only for the duration of one getView call, since the holder tag is replaced before
         * return.
         */
        class ViewHolder {
            TextView tv_songName;
            TextView tv_singer;
            LinearLayout ll_addmusic;
        }
    }
}
